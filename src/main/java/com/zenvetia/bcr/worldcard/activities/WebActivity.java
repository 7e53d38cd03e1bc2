/*
 * Shows a remote manual page in a WebView that is created in code and added to a frame container
 * from the help layout. onCreate picks the page from the app version and system language reported
 * by VersionManager and from the use type extra. It then shows a cancelable loading dialog and
 * starts the load. The WebViewClient and WebChromeClient callbacks close that dialog when loading
 * ends or fails, and a failure shows a warning dialog with the error text. onDestroy closes both
 * dialogs and tears down the WebView, and Back ends the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.salesforce.R;

/**
 * Show the Web View
 */
public class WebActivity extends Activity {

    /**
     * Intent extra key read in onCreate; a missing extra or a null intent falls back to HELP_TYPE.
     */
    public static final String USE_TYPE = "USE_TYPE";
    // use type
    public static final int HELP_TYPE = 1;
    public static final int PRIVACY_TYPE = 2;
    private FrameLayout mWebContainer = null;
    /**
     * Built with the application context rather than the activity, and set to null in onDestroy
     * once it is destroyed.
     */
    private WebView mHelpWebView = null;
    /**
     * Shared by onCreate and three callbacks; each closer checks isShowing first, so repeated
     * finish signals dismiss it only once.
     */
    private ProgressDialog mProgressBar;
    /**
     * Kept so onDestroy can close the error dialog if it is still open when the activity goes
     * away.
     */
    private AlertDialog mWarningDialog;

    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        Intent intent = getIntent();
        int useType = HELP_TYPE;
        if (intent != null) {
            useType = intent.getIntExtra(USE_TYPE, HELP_TYPE);
        }
        setContentView(R.layout.help);
        if (mWebContainer == null) {
            mWebContainer = (FrameLayout) findViewById(R.id.web_container);
        }
        if (mHelpWebView == null) {
        	mHelpWebView = new WebView(getApplicationContext());
        }
        // The WebView is not declared in the layout; adding it here is what puts it on screen
        // inside the container.
        mWebContainer.addView(mHelpWebView);
        String url = null;
        // appVersion 1 switches on language values 0 and 2 with a default, and versions 2 and 3
        // each test one language value. Any other version takes the last branch. For example,
        // appVersion 2 with language 15 takes the first page of that branch, and any other
        // language takes the second.
        int appVersion = VersionManager.getAppVersion(this);
        if (appVersion == 1) {
        	int systemLang = VersionManager.getSystemLang(this);
    		switch (systemLang) {
    		case 0:
    			if (useType == PRIVACY_TYPE) {
    				url = "http://manuals.example/public/Download/manual/WCM/WCM_CHT_v520a.htm";
    			} else {
    				url = "http://manuals.example/public/Download/manual/WCM/WCM_CHT_v520a.htm";
    			}
    			break;
    		case 2:
    			if (useType == PRIVACY_TYPE) {
    				url = "http://manuals.example/public/Download/manual/WCM/WCM_CHS_v520a.htm";
    			} else {
    				url = "http://manuals.example/public/Download/manual/WCM/WCM_CHS_v520a.htm";
    			}
    			break;
    		default:
    			if (useType == PRIVACY_TYPE) {
    				url = "http://manuals.example/public/Download/manual/WCM/WCM_CHT_EN_v520a.htm";
    			} else {
    				url = "http://manuals.example/public/Download/manual/WCM/WCM_CHT_EN_v520a.htm";
    			}
    			break;
    		}
        	
        } else if (appVersion == 2) {
        	int systemLang = VersionManager.getSystemLang(this);
        	if (systemLang == 15) {
        		if (useType == PRIVACY_TYPE) {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_JPN_v520a.htm";
        		} else {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_JPN_v520a.htm";
        		}
        	} else {
        		if (useType == PRIVACY_TYPE) {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_JPN_EN_v520a.htm";
        		} else {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_JPN_EN_v520a.htm";
        		}
        	}
        } else if (appVersion == 3) {
        	int systemLang = VersionManager.getSystemLang(this);
        	if (systemLang == 16) {
        		if (useType == PRIVACY_TYPE) {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_KOR_v520a.htm";
        		} else {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_KOR_v520a.htm";
        		}
        	} else {
        		if (useType == PRIVACY_TYPE) {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_KOR_EN_v520a.htm";
        		} else {
        			url = "http://manuals.example/public/Download/manual/WCM/WCM_KOR_EN_v520a.htm";
        		}
        	}
        } else {
        	if (useType == PRIVACY_TYPE) {
    			url = "http://manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
    		} else {
    			url = "http://manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
    		}
        }
        
        // Empty title; cancelable so the user can close it if the page never reports finishing.
        mProgressBar = ProgressDialog.show(this, "", getResources().getString(R.string.Tip_network_loading_data));
        mProgressBar.setCancelable(true);
        // Created once with no message or button. onReceivedError fills both on each error, so
        // repeated errors reuse and update this one dialog.
        final android.app.AlertDialog getWarningDialog = new android.app.AlertDialog.Builder(WebActivity.this, R.style.WCSF_DialogStyle).create();
        mWarningDialog = getWarningDialog;
        mHelpWebView.getSettings().setJavaScriptEnabled(true);  
        // setDisplayZoomControls exists only from Honeycomb on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mHelpWebView.getSettings().setDisplayZoomControls(true); 
        }
        mHelpWebView.setWebViewClient(new WebViewClient() {
        	// Keeps link navigation inside this WebView by loading the new URL itself and
        	// returning true to mark it handled.
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }
        	
        	public void onPageFinished(WebView view, String url) {
        		if (mProgressBar != null && mProgressBar.isShowing()) {
                	mProgressBar.dismiss();
                }
        	}
        	
			// Closes the loading dialog first so it does not sit over the warning, then shows the
			// error description with an OK button that only dismisses.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mProgressBar != null && mProgressBar.isShowing()) {
                	mProgressBar.dismiss();
                }
				getWarningDialog.setMessage(description);

				getWarningDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
						.getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK),

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				getWarningDialog.show();
			}
        });  
        mHelpWebView.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int newProgress) {
        		// A second close path: progress reaching 100 may be reported before
        		// onPageFinished.
        		if (newProgress == 100 && mProgressBar != null && mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                }
        	}
        });
        if (mHelpWebView != null) {
        	mHelpWebView.loadUrl(url);
        }
	}
	
	/**
	 * Dialogs are dismissed before super.onDestroy so they do not outlive the activity window. The
	 * WebView is detached from its container, destroyed, then nulled so no later code reaches a
	 * destroyed view.
	 */
	protected void onDestroy() {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.dismiss();
		}
		super.onDestroy();
        if (mWebContainer != null) {
        	mWebContainer.removeAllViews();
        }
        if (mHelpWebView != null) {
        	mHelpWebView.removeAllViews();
        	mHelpWebView.destroy();
        	mHelpWebView = null;
        }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)   
    {   
        // Back finishes the activity instead of stepping back through pages visited in the
        // WebView; the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	finish();
        } 
        return super.onKeyDown(keyCode, event); 	
    }  
}
