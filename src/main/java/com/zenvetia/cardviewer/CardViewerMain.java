/*
 * Shows the front and back images of one stored card, one pager page per entry of the CardCount
 * list passed in through CardViewerPref, and lets the user rotate, replace, add, image-process or
 * delete the shown side. Each entry's mWhichShow (0 none, 1 front file, 2 back file) and the four
 * mIsCan flags, which checkCardStatus derives from which image files exist, decide which file each
 * action reads or writes. File work runs in AsyncTasks that show a shared loading dialog, and
 * their results reach the UI through mCardViewerHandler, which rebuilds the pager and the status
 * flags. Camera, file-explorer and image-process screens return through onActivityResult, which
 * updates sync and rect-field data for the card. Most successful changes send an update broadcast
 * carrying the card ID, and leaving the screen returns the list as the activity result.
 */
package com.zenvetia.cardviewer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CardViewerMain extends FragmentActivity{

	/**
	 * Replaced by a new instance on every resetViewPager and onConfigurationChanged, always built
	 * over the same mCardCount list.
	 */
	private PagesViewItemAdapter mAdapter;
	
	private ActionBar mActionBar = null;
	
	private LinearLayout mLinearLayoutTurnLeft;
	private LinearLayout mLinearLayoutTurnRight;
	private LinearLayout mLinearLayoutReplace;
	private LinearLayout mLinearLayoutMore;
	
	/**
	 * Pager that shows mCardCount, one page per entry; its settled page becomes
	 * mUserSelectPosition.
	 */
	private CustomViewpager mPagesViewPager;
	
	/**
	 * pop windows 
	 */
	private PopupWindow mAddPopWindow;
	/**
	 * Content of the add popup, which offers the file-explorer load button and the camera button.
	 */
	private View mAddPopWindowLayout;
	private LinearLayout mLoadBtn;
	private LinearLayout mCameraBtn;
	
	/**
	 * Second popup, offering image processing and deletion of the shown side; shares its size
	 * dimensions with the add popup.
	 */
	private PopupWindow mMorePopWindow;
	private View mMorePopWindowLayout;
	private LinearLayout mImageProcessBtn;
	private LinearLayout mDeleteBtn;
	
	/**
	 * True when the add popup was opened from the action-bar button to add a missing side, false
	 * when opened from the replace button; the camera, copy and result steps read it to choose
	 * between filling an empty side and overwriting the shown side.
	 */
	private boolean mIsActionBarMoreSetting= false;
	
	/**
	 * Built by the image-process button from the shown side's path; if mWhichShow is neither 1 nor
	 * 2 it keeps whatever an earlier click set, null at first.
	 */
	private ImageProcessPref mImageProcessPref;
    
	/**
	 * Intent extra key under which callers pass the card ID to this activity.
	 */
	public static final String INTENT_ID_CARD_ID = "card_id";
	
	/**
	 * File Explorer Function 
	 */
	private FEResult mFEResult;
	/**
	 * Used both as the file-explorer request code in onActivityResult and as a value inside the
	 * FEPref handed to the explorer.
	 */
	private final int mYourResultCode = 2000;
	
	/**
	 * Action-bar button whose click either adds a missing side or toggles between front and back.
	 */
	private LinearLayout mActionBarMore;
	/**
	 * Icon inside the action-bar button; resetAllStatus and the toggle set its image to reflect
	 * the current side state.
	 */
	private ImageView mActionBarMoreSetting;
	
	/**
	 * Entries come from the intent's CardViewerPref; the adapter reads the same list, so changes
	 * to paths or mWhichShow appear after the next resetViewPager.
	 */
	private ArrayList<CardCount> mCardCount = null;
		
	/**
	 * Last settled page index, paired with mPrevTime by the page listener to notice repeated rests
	 * on the first or last page.
	 */
	private int mPrevIndex = -1;
	private long mPrevTime = 0;
		
	/**
	 * Set only by checkCardStatus (and by the reset paths for a deleted card): both files present
	 * gives the two switch flags true; only the front file gives add-negative; neither file gives
	 * both add flags true.
	 */
	private boolean mIsCanAddCardNegative = false;
	private boolean mIsCanAddCardPositive = false;
	private boolean mIsCanSwitchPositive = false;
	private boolean mIsCanSwitchNegative = false;

	/**
	 * Index into mCardCount for every action; updated only when the pager becomes idle.
	 */
	private int mUserSelectPosition = 0;
	
	/**
	 * Database ID of the card, used for every Card, Sync and CardModelManager call and in every
	 * broadcast.
	 */
	private String mCardID = null;
	
	/**
	 * Confirmation before deleting the shown side; only the OK button starts DeleteCardAsyncTask,
	 * and Cancel leaves everything as it was.
	 */
	protected void dialogForDeletePages() {
		AlertDialog.Builder	dlg = new AlertDialog.Builder(this, R.style.WCSF_DialogStyle);
    	dlg.setMessage(R.string.Tip_DeleteImage).
    		setPositiveButton(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DeleteCardAsyncTask().execute();					
				}
			}).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

	/**
	 * Wires views, popups and listeners; it indexes mCardCount through resetAllStatus, so it must
	 * run after onCreate has set mCardCount, mLoadingDialog and mCardViewerHandler.
	 */
	private void init(){
		mPagesViewPager = (CustomViewpager)findViewById(R.id.viewpager_pages_view);
		
		mLinearLayoutTurnLeft = (LinearLayout)findViewById(R.id.linearLayout_turn_left);
		mLinearLayoutTurnRight = (LinearLayout)findViewById(R.id.linearLayout_turn_right);
		mLinearLayoutReplace = (LinearLayout)findViewById(R.id.linearLayout_replease); 
		mLinearLayoutMore = (LinearLayout)findViewById(R.id.linearLayout_more);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		/**
		 * Add and More pop windows
		 */
		mAddPopWindowLayout = inflater.inflate(R.layout.cardviewer_add_pop_layout, null);
		mMorePopWindowLayout = inflater.inflate(R.layout.cardviewer_more_pop_layout, null);
		
		// Both popups get the same width and height from the add-popup dimensions.
		mAddPopWindow = new PopupWindow(mAddPopWindowLayout, (int)getResources().getDimension(R.dimen.pop_add_width), (int)getResources().getDimension(R.dimen.pop_add_height));
		mMorePopWindow = new PopupWindow(mMorePopWindowLayout, (int)getResources().getDimension(R.dimen.pop_add_width), (int)getResources().getDimension(R.dimen.pop_add_height));
		
		dismissProDialog();
		
		// Makes both popups focusable and outside-touchable with a transparent background, so a
		// tap outside closes them.
		setPopWindowsWidthAndHeight(getScrOrientation(), 0);
		
		mLoadBtn = (LinearLayout)mAddPopWindowLayout.findViewById(R.id.btn_load);
		mCameraBtn = (LinearLayout)mAddPopWindowLayout.findViewById(R.id.btn_camera);

        mLoadBtn.measure(0,0);
        mCameraBtn.measure(0,0);
		
		mImageProcessBtn = (LinearLayout)mMorePopWindowLayout.findViewById(R.id.btn_image_process);
		mDeleteBtn = (LinearLayout)mMorePopWindowLayout.findViewById(R.id.btn_delete);

        mImageProcessBtn.measure(0,0);
        mDeleteBtn.measure(0,0);
		
		mLinearLayoutTurnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // mWhichShow 0 means the entry has no image to act on, so rotation is refused with
                // a toast instead of starting a task.
                if(mCardCount.get(mUserSelectPosition).mWhichShow == 0){
                    Toast.makeText(CardViewerMain.this, getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
                }else{
                    // Read by RotateCardAsyncTask: false selects a 270 degree rotation, true
                    // selects 90.
                    mIsTurnRight = false;
                    new RotateCardAsyncTask().execute();
                }
			}
		});
		
		mLinearLayoutTurnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(mCardCount.get(mUserSelectPosition).mWhichShow == 0){
                    Toast.makeText(CardViewerMain.this, getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
                }else{
                    mIsTurnRight = true;
                    new RotateCardAsyncTask().execute();
                }
			}
		});
		
		mLoadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                dismissProDialog();
				
				// The card may have been deleted elsewhere while this screen was open, so the
				// explorer opens only while the database still holds it.
				if(Card.queryCardExist(mCardID, 1)){
					callFileExplorer();
				}else{
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mCameraBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name of the file the camera will write under FileManager.IMAGES_PATH; if no
				// branch below matches it stays empty.
				String outputFilename = "";
				boolean rotateCameraFrame = false;
				
				// Replace mode: overwrite the side being shown, e.g. card ID "abc" showing the
				// front (1) gives "abcFront.jpg".
				if(!mIsActionBarMoreSetting){
					switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
					case 1:
						outputFilename = mCardID + "Front.jpg";
						rotateCameraFrame = false;
						break;
					case 2:
						outputFilename = mCardID + "Back.jpg";
						rotateCameraFrame = true;
						break;
					default:
						break;
					}
				}else{
					// Add mode: only a front exists, so the new picture becomes the back; neither
					// exists, so it becomes the front.
					if(mIsCanAddCardNegative && !mIsCanAddCardPositive){
						outputFilename = mCardID + "Back.jpg";
						rotateCameraFrame = true;
					}else if(mIsCanAddCardNegative && mIsCanAddCardPositive){
						outputFilename = mCardID + "Front.jpg";
						rotateCameraFrame = false;
					}
				}
				
				// The app's recognition language kernel IDs, passed to the camera together with
				// their matching resource IDs.
				ArrayList<Byte> locales = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(CardViewerMain.this);
				
				CameraPref cameraPref= new CameraPref(FileManager.IMAGES_PATH, new String[]{
						outputFilename}, 
						CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(locales), 
						locales, 
						(byte)0, 
						CardModelManager.getResIDFromKernelID((byte)0),
						3, rotateCameraFrame);
				
				// The camera reads its settings from the "CAMERA_PREF" extra.
				Bundle extras = new Bundle();
				extras.putSerializable("CAMERA_PREF", cameraPref);
				Intent i = new Intent();
				i.putExtras(extras);
				
				i.setClass(CardViewerMain.this, Camera.class);
				
				dismissProDialog();
				
				if(Card.queryCardExist(mCardID, 1)){
					// Request code 2003 is handled by the camera branch of onActivityResult.
					startActivityForResult(i, 2003);
				}else{
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mImageProcessBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shown side's path is added twice and passed with index 0 to
				// ImageProcessPref.
				ArrayList<String> files = new ArrayList<String>();
				
				switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
				case 1:
					files.add(mCardCount.get(mUserSelectPosition).mPositiveCard);
					files.add(mCardCount.get(mUserSelectPosition).mPositiveCard);
					mImageProcessPref = new ImageProcessPref(files, 0, null);
					break;
				case 2:
					files.add(mCardCount.get(mUserSelectPosition).mNegativeCard);
					files.add(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mImageProcessPref = new ImageProcessPref(files, 0, null);
					break;
				default:
					break;
				}
				
				dismissProDialog();
				
				Intent i = new Intent();
				
				Bundle extras = new Bundle();	
				extras.putSerializable("ImageProcessPref", mImageProcessPref);
				
				i.putExtras(extras);
				i.setClass(CardViewerMain.this, ImageProcessMain.class);
				if(Card.queryCardExist(mCardID, 1)){
					// Request code 1000 is handled by the image-process branch of
					// onActivityResult.
					startActivityForResult(i, 1000);
				}else{
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mDeleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				dismissProDialog();
				// Deletion always goes through the confirmation dialog first.
				dialogForDeletePages();
			}
		});
		
		mLinearLayoutMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(mCardCount.get(mUserSelectPosition).mWhichShow == 0){
                    Toast.makeText(CardViewerMain.this, getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
                }else{
                    // Type 1 toggles the popup with the image-process and delete buttons.
                    showPopWindow(1);
                }
			}
		});
		
		mLinearLayoutReplace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(mCardCount.get(mUserSelectPosition).mWhichShow == 0){
                    Toast.makeText(CardViewerMain.this, getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
                }else{
                    // Clearing the flag puts the camera and copy steps in replace mode, so they
                    // overwrite the side now shown.
                    mIsActionBarMoreSetting = false;
                    showPopWindow(0);
                }
			}
		});

		// Must come before resetAllStatus, which sets images on mActionBarMoreSetting and would
		// fail if setActionbar had not yet assigned it.
		setActionbar();
		resetAllStatus();
		
		// Posted to the pager so the first adapter is attached after init returns, once the pager
		// can process queued work.
		mPagesViewPager.post(new Runnable() {
			public void run() {
				resetViewPager();	
			}
		});
	}
	
	/**
	 * Call file explorer, you can open file explorer by this method. 
	 */
	private void callFileExplorer(){
		// The explorer starts in the public DCIM folder and filters for "jpg" files.
		String bootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
		FEPref FilePref = new FEPref(1, 0, 999, 
				bootPath, "jpg", com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
				0, 0, 
				R.drawable.cardviewer_sort_selector, 0, 0, 0,
				R.drawable.file_explorer_select_all,
				R.drawable.file_explorer_un_select_all, 
				R.drawable.zoom_view_selector, 
				R.drawable.zoom_view_open_selector, new ArrayList<Integer>(), new ArrayList<Byte>(),
				R.string.Lang_B5, 
				(byte)0, 
				false,
				mYourResultCode,
				false,
				true);
		
		Intent i = new Intent();
		
		Bundle b = new Bundle();
		b.putSerializable("FILE_EXPLORER_PREF", FilePref);
		
		i.putExtras(b);
		i.setClass(this, FileExplorerMainActivity.class);
		 
		// The chosen file comes back as an FEResult in the mYourResultCode branch of
		// onActivityResult.
		startActivityForResult(i, mYourResultCode);
	}
	
	/**
	 * Type 0 is the add popup, type 1 the other popup; each call toggles, showing a hidden popup
	 * below its anchor and dismissing one already shown.
	 */
	private void showPopWindow(int type){
		switch (type) {
		case 0:
			if(mAddPopWindow != null && !mAddPopWindow.isShowing()){
				// Vertical offset from the pop_process_view_height dimension, shared by every
				// showAsDropDown call in this class.
				int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
				if (mIsActionBarMoreSetting) {
					// When opened from the action bar the popup hangs below the action-bar icon,
					// shifted right by the value CommonUtility.getActionBarHeight returns.
					mAddPopWindow.showAsDropDown(mActionBarMoreSetting, CommonUtility.getActionBarHeight(this), y);
				}else{
					mAddPopWindow.showAsDropDown(mLinearLayoutMore, 0, y);
				}
			}else if(mAddPopWindow != null && mAddPopWindow.isShowing()){
				mAddPopWindow.dismiss();
			}
			break;
		case 1:
			if(mMorePopWindow != null && !mMorePopWindow.isShowing()){
				int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
				mMorePopWindow.showAsDropDown(mLinearLayoutMore, 0, y);
			}else if(mMorePopWindow != null && mMorePopWindow.isShowing()){
				mMorePopWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Installs a custom action-bar layout whose back area runs the same returnFunction as the
	 * hardware back key.
	 */
	private void setActionbar() {
		mActionBar = getActionBar();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.pages_action_bar, null);
		
		FrameLayout frameLayout = (FrameLayout)layout.findViewById(R.id.frameLayout_BackButton);
		frameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnFunction();
			}
		});
		
		mActionBarMore = (LinearLayout)layout.findViewById(R.id.LinearLayout_more);
		mActionBarMoreSetting = (ImageView)layout.findViewById(R.id.imageView_more);
		
		mActionBarMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // mIsCanAddCardNegative is true when the back file is missing (with or without a
                // front), so the button opens the add popup in add mode; otherwise both sides
                // exist and it flips the shown side.
                if(mIsCanAddCardNegative){
                    mIsActionBarMoreSetting = true;
                    showPopWindow(0);
                }else{
                    // Toggle case: showing 1 switches to 2 and the icon becomes the "positive"
                    // image offering a way back; showing anything else switches to 1.
                    if(Card.queryCardExist(mCardID, 1)){
                        if(mCardCount.get(mUserSelectPosition).mWhichShow == 1){
                            mCardCount.get(mUserSelectPosition).mWhichShow = 2;
                            mActionBarMoreSetting.setImageResource(R.drawable.positive);
                        } else {
                            mCardCount.get(mUserSelectPosition).mWhichShow = 1;
                            mActionBarMoreSetting.setImageResource(R.drawable.negative);
                        }

                        resetViewPager();
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                    }
                }
			}
		});
		
		// getActionBar can return null, in which case the custom layout is built but never shown.
		if(mActionBar != null){
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
	
	/**
	 * Copies the file chosen in the explorer over the card's side image, then posts load_image or
	 * replace_fail to mCardViewerHandler for the UI update.
	 */
	class CopyCardAsyncTask extends AsyncTask<Void, Integer, String>{

		@Override
		protected String doInBackground(Void... arg0) {		
			// Chooses the destination mTempPath with the same rule the camera uses; in add mode
			// the entry still holds a path string for the missing side, since checkCardStatus
			// tests only whether the file exists.
			if(!mIsActionBarMoreSetting){
				switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
				case 1:					
					mTempPath = mCardCount.get(mUserSelectPosition).mPositiveCard;
					break;
				case 2:
					mTempPath = mCardCount.get(mUserSelectPosition).mNegativeCard;
					break;
				default:
					break;
				}
			}else{
				if(mIsCanAddCardNegative && !mIsCanAddCardPositive){
					mTempPath = mCardCount.get(mUserSelectPosition).mNegativeCard;
				}else if(mIsCanAddCardNegative && mIsCanAddCardPositive){
					mTempPath = mCardCount.get(mUserSelectPosition).mPositiveCard;
				}
			}
			
			// The old file is removed first because copyFile opens the destination in append mode;
			// without the delete the new bytes would be appended to the old image.
			deleteTheFile(mTempPath);
			
			// Only the first selected explorer path is used.
			if(copyFile(mFEResult.mAllPath[0], mTempPath)){	
				return "ok";
			}else{
				return "fail";
			}
		}
		
		@Override
		protected void onPreExecute() {
			
			// Shared non-cancelable dialog; onPostExecute dismisses it.
			mLoadingDialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String status) {
			if(status.equals("ok")){
				
				// The card may have vanished during the copy; in that case the entry is marked
				// empty instead of updating sync data.
				if(Card.queryCardExist(mCardID, 1)){
					// Replace mode also clears the rect fields of the overwritten side; add mode
					// only flags the sync image for the new side.
					if(!mIsActionBarMoreSetting){
						switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
						case 1:
							Sync.updateSyncContactImage(mCardID, true);
							CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
							break;
						case 2:
							Sync.updateSyncContactImage(mCardID, false);
							CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
							break;
						default:
							break;
						}
					}else{
						if(mIsCanAddCardNegative && !mIsCanAddCardPositive){
							Sync.updateSyncContactImage(mCardID, false);
						}else if(mIsCanAddCardNegative && mIsCanAddCardPositive){
							Sync.updateSyncContactImage(mCardID, true);
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;
				}
				
				// The handler, on load_image, records the new path and side for add mode and
				// rebuilds the pager.
				Message message = mCardViewerHandler.obtainMessage();
				message.what = R.id.load_image;
				mCardViewerHandler.sendMessage(message);
				
				String[] s = new String[1];
                s[0] = mCardID;

                Intent intent = new Intent();
                // Other components learn of the change through this broadcast, keyed
                // "card_modified" with a one-element array holding the card ID.
                intent.setAction("com.zenvetia.update");
                intent.putExtra("card_modified", s);
                try {
                    sendBroadcast(intent);
                } catch (Exception e) {
                    PPLog.debugLog("20190402", e.getMessage(), e);
                }
				
			}else if(status.equals("fail")){
				// replace_fail lets the handler lower mWhichShow when the destination file was
				// removed and nothing replaced it.
				Message message = mCardViewerHandler.obtainMessage();
				message.what = R.id.replace_fail;
				mCardViewerHandler.sendMessage(message);
			}
			
			if(mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Null or empty paths are ignored; the result of delete is not checked.
	 */
	private void deleteTheFile(String filePath){
		if(filePath != null && filePath.length() > 0){
			File file = new File(filePath);
			if(file.exists()) file.delete();
		}	
	}
	
	/**
	 * Small images are copied byte for byte; larger ones go through the native resize. Returns
	 * false only on a failed or impossible stream copy.
	 */
	private boolean copyFile(String strSourcePath, String strDestinationPath) {
		int sampleSize = 1;
		int maxTargetWidth = 1600;
		int maxTargetHeight = 1200;
		
		BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(strSourcePath);
		
		sampleSize = BitmapUtil.computeSampleSize(
				sizeOptions.outWidth, sizeOptions.outHeight, maxTargetWidth, maxTargetHeight);
		boolean Flag = false;
		// Byte copy only when no downsampling is needed and the image has at most 2,000,000
		// pixels, e.g. a 1920×1080 source has 2,073,600 pixels and always takes the resize branch.
		if( sampleSize <= 1 && sizeOptions.outWidth*sizeOptions.outHeight <= 2000000){		
			try {
				mSourceFile = new FileInputStream(strSourcePath);
				if(mSourceFile != null){ 
					// Append mode; the caller deletes the destination first so the copy starts
					// from an empty file.
					mDestinationFile = new FileOutputStream(strDestinationPath, true);
					
					if(mDestinationFile != null){
						Flag = CommonUtility.copyFile(mSourceFile, mDestinationFile);
						if(!Flag){
							mDestinationFile.close();
							mSourceFile.close();
							return false;
						}
						mDestinationFile.close();
					} else {
						if(mDestinationFile != null)mDestinationFile.close();
						mSourceFile.close();
						return false;
					}
					mSourceFile.close();
				}else{
					return false;
				}
			} catch (FileNotFoundException e) {
				try {
					if(mSourceFile != null) mSourceFile.close();
					if(mDestinationFile != null)mDestinationFile.close();
					return false;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}else{			
			// Resizes with the computed sample size and the 1600-pixel width limit; this branch
			// reports success once the native call returns.
			JNISDK.JpegFileResize(
					strSourcePath.getBytes(),
					sampleSize, maxTargetWidth,
					strDestinationPath.getBytes());	
		}
		return true;
	}
	
	/**
	 * Stream fields rather than locals so the FileNotFoundException handler can close whichever
	 * stream was opened.
	 */
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// File-explorer result: starts the copy only while the card exists and the first returned
		// path is non-empty.
		case mYourResultCode:
			
			if (Card.queryCardExist(mCardID, 1)) {
				// A null Intent means the explorer returned nothing, so nothing is copied.
				if (data == null) break;
				mFEResult = (FEResult)data.getSerializableExtra("FERESULT");
				if(mFEResult.mAllPath != null && !mFEResult.mAllPath[0].equals("")){	
					new CopyCardAsyncTask().execute();
				}
			}else{
				// Card was deleted elsewhere: both image files are removed and the entry is reset
				// to the empty state (add-front allowed, no switching) before rebuilding.
				Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();	
				FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
				FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
				
				mCardCount.get(mUserSelectPosition).mWhichShow = 0;
				
				mIsCanAddCardNegative = false;
				mIsCanAddCardPositive = true;
				mIsCanSwitchPositive = false;
				mIsCanSwitchNegative = false;
				
				resetViewPager();
				resetAllStatus();
			}
			break;
		// Camera result; only JUDGE_CODE_ID 0 is acted on, any other code or a missing extra
		// leaves the screen as it was.
		case 2003:
			if(data != null && data.hasExtra("JUDGE_CODE_ID")){
				Bundle extras = data.getExtras();
				int nCardVieweResultCode = extras.getInt("JUDGE_CODE_ID");
	
				/**
				 * Intent success 
				 */
				if (nCardVieweResultCode == 0) {
					if (Card.queryCardExist(mCardID, 1)) {
						// Add mode marks the newly captured side as shown; replace mode keeps
						// mWhichShow and clears the rect fields of the overwritten side.
						if(mIsActionBarMoreSetting){
							if(mIsCanAddCardNegative && !mIsCanAddCardPositive){
								mCardCount.get(mUserSelectPosition).mWhichShow = 2;
	                            Sync.updateSyncContactImage(mCardID, false);
							}else if(mIsCanAddCardNegative && mIsCanAddCardPositive){
								mCardCount.get(mUserSelectPosition).mWhichShow = 1;
	                            Sync.updateSyncContactImage(mCardID, true);
							}
						}else{
							switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
							case 1:
	                            Sync.updateSyncContactImage(mCardID, true);
								CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
								break;
							case 2:
	                            Sync.updateSyncContactImage(mCardID, false);
								CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
								break;
							default:
								break;
							}
						}
	
						// Rebuilding re-runs checkCardStatus, so the new file on disk updates the
						// flags and icon.
						resetViewPager();
						resetAllStatus();
						
						String[] s = new String[1];
	                    s[0] = mCardID;
		                    
	                    Intent intent = new Intent();
	                    intent.setAction("com.zenvetia.update");
	                    intent.putExtra("card_modified", s);
	                    try {
	                        sendBroadcast(intent);
	                    } catch (Exception e) {
	                        PPLog.debugLog("20190402", e.getMessage(), e);
	                    }
					} else {
						// Card deleted during capture: both images removed and the entry reset
						// like the explorer branch.
						FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
						FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
						
						mCardCount.get(mUserSelectPosition).mWhichShow = 0;
						
						mIsCanAddCardNegative = false;
						mIsCanAddCardPositive = true;
						mIsCanSwitchPositive = false;
						mIsCanSwitchNegative = false;
						
						resetViewPager();
						resetAllStatus();
						
						Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					}
				}	
			}
			break;
		// Image-process result; JUDGE_CODE_ID 0 means success, and codes 1, 2, 4 and 5 map to
		// toasts.
		case 1000:
			if (Card.queryCardExist(mCardID, 1)) {
				if (data == null) break;
				Bundle extras = data.getExtras();				
				int nImageProcessResultCode = extras.getInt("JUDGE_CODE_ID");
				switch (nImageProcessResultCode) {
				case 0:
					// Status is refreshed before the flags are read below, so they reflect the
					// processed files on disk.
					resetViewPager();
					resetAllStatus();
					// Only types 2 and 3 clear the rect fields; other types just mark the image
					// for sync.
					int type = data.getExtras().getInt("IMAGE_PROCESS_TYPE", 0);
					
					// With both sides present the processed side follows mWhichShow; with only one
					// side it is always treated as the front.
					if(mIsCanSwitchPositive && mIsCanSwitchNegative){
						if(mCardCount.get(mUserSelectPosition).mWhichShow == 1){
							if (type == 2 || type == 3) {
								CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
							}
                            Sync.updateSyncContactImage(mCardID, true);
						}else{
							if (type == 2 || type == 3) {
								CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
							}
                            Sync.updateSyncContactImage(mCardID, false);
						}
					}else{
						if (type == 2 || type == 3) {
							CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
						}
                        Sync.updateSyncContactImage(mCardID, true);
					}
					
					String[] s = new String[1];
                    s[0] = mCardID;
	                    
                    Intent intent = new Intent();
                    intent.setAction("com.zenvetia.update");
                    intent.putExtra("card_modified", s);
                    try {
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        PPLog.debugLog("20190402", e.getMessage(), e);
                    }
					break;
				case 1:
					Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(this, getResources().getString(R.string.Tip_image_process_fail), Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}else{
				FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
				FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
				
				mCardCount.get(mUserSelectPosition).mWhichShow = 0;

				mIsCanAddCardNegative = false;
				mIsCanAddCardPositive = true;
				mIsCanSwitchPositive = false;
				mIsCanSwitchNegative = false;
				
				resetViewPager();
				resetAllStatus();
				
				Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Created once in onCreate; every task shows it in onPreExecute, and it is dismissed in
	 * onPostExecute for copy and rotate and by the delete_card message for delete.
	 */
	private ProgressDialog mLoadingDialog = null;
	
	/**
	 * JPEG bytes of the side being rotated, filled in the background thread and consumed by the
	 * native rotation.
	 */
	private byte[] mRawImage;
	private boolean mIsTurnRight = false;
	/**
	 * Destination path chosen by CopyCardAsyncTask; the handler reads it later for load_image and
	 * replace_fail.
	 */
	private String mTempPath;
	
	/**
	 * Rotates the shown side's JPEG in place and clears its rect fields, then asks the handler to
	 * rebuild the pager.
	 */
	class RotateCardAsyncTask extends AsyncTask<Void, Integer, String>{
		
		@Override
		protected String doInBackground(Void... arg0) {
			int who = 0;
			
			// Leaves who at mUserSelectPosition when that index is in range, otherwise at 0.
			for (int i = 0; i < mCardCount.size(); i++) {
				if(mUserSelectPosition == i){
					who = i;
				}
			}
			
			String jpgname = "";
			switch (mCardCount.get(who).mWhichShow) {
				case 1:
					mRawImage = CommonUtility.getJpegBuffer(mCardCount.get(who).mPositiveCard);
					jpgname = mCardCount.get(who).mPositiveCard;
					break;
				case 2:
					mRawImage = CommonUtility.getJpegBuffer(mCardCount.get(who).mNegativeCard);
					jpgname = mCardCount.get(who).mNegativeCard;
					break;
				default:
					break;
			}

			// The rotated image is written back under the same file name it was read from.
			if(mIsTurnRight){
				JNISDK.JpegBufferRotation(mRawImage, 90, jpgname.getBytes());
			}else{
				JNISDK.JpegBufferRotation(mRawImage, 270, jpgname.getBytes());
			}
			
			//call remove field method remove high light image
			if(Card.queryCardExist(mCardID, 1)){
				switch (mCardCount.get(who).mWhichShow) {
				case 1:
					CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
					break;
				case 2:
					CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
					break;
				default:
					break;
				}
			}else{
				mCardCount.get(mUserSelectPosition).mWhichShow = 0;
			}
			
			return "ok";
		}
		
		@Override
		protected void onPreExecute() {
			
			mLoadingDialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String status) {

			if(status.equals("ok")){
				if(!Card.queryCardExist(mCardID, 1)){
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
				
				Message message = mCardViewerHandler.obtainMessage();
				message.what = R.id.get_all_path;
				mCardViewerHandler.sendMessage(message);
				
				// Skips dismissing while the activity is finishing.
				if(mLoadingDialog.isShowing() && !isFinishing()){
					mLoadingDialog.dismiss();
				}
			}
			
			// Sent regardless of the status value.
			String[] s = new String[1];
            s[0] = mCardID;
            
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_modified", s);
            try {
                sendBroadcast(intent);
            } catch (Exception e) {
                PPLog.debugLog("20190402", e.getMessage(), e);
            }
		}
			
	}
	
	/**
	 * Deletes the shown side's image; deleting the front promotes an existing back to the front,
	 * so a card never keeps a back without a front.
	 */
	class DeleteCardAsyncTask extends AsyncTask<Void, Integer, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			
			// The loop only acts at mUserSelectPosition, but the broadcast below sits inside the
			// loop, so it is sent once per entry, e.g. three entries give three identical
			// broadcasts.
			for (int i = 0; i < mCardCount.size(); i++) {
				if(mUserSelectPosition == i){

					switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
					case 1:
						deleteTheFile(mCardCount.get(mUserSelectPosition).mPositiveCard);

						Batch.deleteBatchCardField(mCardID);
						
						// The back file is renamed onto the front path, the entry shows side 1,
						// and the former rear recognized language is passed as the first language
						// argument.
						if(checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)){
		    				File ber = new File(mCardCount.get(mUserSelectPosition).mNegativeCard);
		    				File bef = new File(mCardCount.get(mUserSelectPosition).mPositiveCard);    				
		    				ber.renameTo(bef);
		    				mCardCount.get(mUserSelectPosition).mWhichShow = 1;
		    				
							//set card status. 
		    				CardModel mSimpleCard = Card.querySimpleCard(CardViewerMain.this, mCardID);
		    				
		    				Card.updateCardRecognizedLang(mCardID,
		    						mSimpleCard.mRearRecognizedLang,
		    						String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true)));
		    				
		    			}else{
		    				// No back remains, so the entry has no image and both language
		    				// arguments fall back to the app preferences.
		    				mCardCount.get(mUserSelectPosition).mWhichShow = 0;
		    				
		    				Card.updateCardRecognizedLang(mCardID,
		    						String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, false)),
		    						String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true)));
		    			}
						break;
					case 2:
						// Back deletion clears the back's rect fields, removes the file and passes
						// null as the first language argument.
						CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
						deleteTheFile(mCardCount.get(mUserSelectPosition).mNegativeCard);

						mCardCount.get(mUserSelectPosition).mWhichShow = 1;
						
						//set card status. 
	    				Card.updateCardRecognizedLang(mCardID,
	    						null,
	    						String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true)));
						
						break;
					default:
						break;
					}
				}
				
				String[] s = new String[1];
                s[0] = mCardID;

                Intent intent = new Intent();
                intent.setAction("com.zenvetia.update");
                intent.putExtra("card_modified", s);
                try {
                    sendBroadcast(intent);
                } catch (Exception e) {
                    PPLog.debugLog("20190402", e.getMessage(), e);
                }
			}	

			return "ok";
		}
		
		@Override
		protected void onPreExecute() {
			
			mLoadingDialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String status) {
			// The delete_card message rebuilds the pager and status and dismisses the loading
			// dialog.
			if(status.equals("ok")){
				if(!Card.queryCardExist(mCardID, 1)){
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;
				}
				
				Message message = mCardViewerHandler.obtainMessage();
				message.what = R.id.delete_card;
				mCardViewerHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Attaches a fresh adapter, which rebuilds every page from mCardCount; the page listener is
	 * set again each time.
	 */
	private void resetViewPager(){
		mAdapter = new PagesViewItemAdapter(getSupportFragmentManager(), mCardCount);
        mPagesViewPager.setAdapter(mAdapter);
        mPagesViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        
        // Out-of-range selections fall back to page 0, e.g. 3 entries with mUserSelectPosition 5
        // show page 0.
        if(mUserSelectPosition < mCardCount.size()){
        	mPagesViewPager.setCurrentItem(mUserSelectPosition);
        }else{
        	mPagesViewPager.setCurrentItem(0);
        }
        
		mPagesViewPager.invalidate();
	}
	
    /**
     * Reacts only when scrolling stops, so mUserSelectPosition and the status flags change once
     * per settled page.
     */
    class GuidePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        	if(state == ViewPager.SCROLL_STATE_IDLE){
	        	long nowTime = System.currentTimeMillis();
	        	int curIndex = mPagesViewPager.getCurrentItem();
				// Resting again on the first page, or on the last, updates mPrevTime only if more
				// than 1000 ms passed since the recorded time.
				if (curIndex == 0 && mPrevIndex == 0) {
					if (nowTime - mPrevTime > 1000) {
						if (mPagesViewPager.getCurrentItem() == 0)
							mPrevTime = nowTime;
					}
				}else if(curIndex == mPrevIndex
						&& curIndex == mCardCount.size() - 1) {
					if (nowTime - mPrevTime > 1000) {
						mPrevTime = nowTime;
					}
				}
				
	            mUserSelectPosition = curIndex;
	            
	            mPrevIndex = curIndex;
	            
	            // Status is recomputed for the new page so buttons and the action-bar icon match
	            // its files.
	            resetAllStatus();
        	}
        }
        
        @Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
    }

	/**
	 * Reattaches a new adapter at the current selection and re-shows any open popup after
	 * reconfiguration; super is called last.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		mAdapter = new PagesViewItemAdapter(getSupportFragmentManager(), mCardCount);
        mPagesViewPager.setAdapter(mAdapter);
        mPagesViewPager.setCurrentItem(mUserSelectPosition);
        
		boolean isAddPopWindowsShow = false;
		boolean isMorePopWindowsShow = false;

		// Both orientations record which popup was open, dismiss both, reapply popup settings and
		// reopen the same popup 300 ms later; other orientation values reopen nothing.
		switch (getScrOrientation()) {
		case Configuration.ORIENTATION_PORTRAIT:
			if(mAddPopWindow != null && mAddPopWindow.isShowing()){
				isAddPopWindowsShow = true;
			}
			if(mMorePopWindow != null && mMorePopWindow.isShowing()){
				isMorePopWindowsShow = true;
			}
			
			dismissProDialog();
			
			setPopWindowsWidthAndHeight(Configuration.ORIENTATION_PORTRAIT, 0);
			
			if(isAddPopWindowsShow){
				if (mIsActionBarMoreSetting) {
					mPopHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							// Unlike showPopWindow, the reopened action-bar popup uses a
							// horizontal offset of 0.
							mAddPopWindow.showAsDropDown(mActionBarMoreSetting, 0, y);
						}
					}, 300);
				}else{
					mPopHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mLinearLayoutMore, 0, y);
						}
					}, 300);
				}
			}
			
			if(isMorePopWindowsShow){
				mPopHandler.postDelayed(new Runnable() {						
					@Override
					public void run() {
						int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
						mMorePopWindow.showAsDropDown(mLinearLayoutMore, 0, y);
					}
				}, 300);
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if(mAddPopWindow != null && mAddPopWindow.isShowing()){
				isAddPopWindowsShow = true;
			}
			if(mMorePopWindow != null && mMorePopWindow.isShowing()){
				isMorePopWindowsShow = true;
			}
			
			dismissProDialog();
			
			setPopWindowsWidthAndHeight(Configuration.ORIENTATION_LANDSCAPE, 0);
			
			if(isAddPopWindowsShow){
				if (mIsActionBarMoreSetting) {
					mPopHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mActionBarMoreSetting, 0, y);
						}
					}, 300);
				}else{
					mPopHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mLinearLayoutMore, 0, y);
						}
					}, 300);
				}
			}
			
			if(isMorePopWindowsShow){
				mPopHandler.postDelayed(new Runnable() {						
					@Override
					public void run() {
						int y = (int) getResources().getDimension(R.dimen.pop_process_view_height);
						mMorePopWindow.showAsDropDown(mLinearLayoutMore, 0, y);
					}
				}, 300);
			}
			break;

		default:
			break;
		}

		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Created during activity construction on the main thread, so the delayed popup runnables run
	 * there.
	 */
	private Handler mPopHandler = new Handler();
	
	/**
	 * Created in onCreate; the AsyncTasks post to it so their UI updates run on the main thread.
	 */
	private Handler mCardViewerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_card_viewer_main);
	
		mCardID = null;
		mFEResult = null;
		// A fresh start reads the card ID from the intent; a recreated activity restores the ID
		// and the last explorer result from saved state.
		if(savedInstanceState == null){
			/**
			 * Get the card id from the intent 
			 */
			if (getIntent() != null) {
				mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
			}	
		}else{
			/**
			 * Get the card id from saved instance state
			 */
			mCardID = savedInstanceState.getString("mCardID", mCardID);
			mFEResult = (FEResult) savedInstanceState.getSerializable("mFEResult");
		}

		// The list is read from the launching intent even after recreation; if pref.mPath is null,
		// mCardCount stays null.
		CardViewerPref pref = (CardViewerPref) getIntent().getSerializableExtra("CARDVIEWER");
		
		if(pref.mPath != null){
			mCardCount = pref.mPath;
		}
		
		if(mLoadingDialog == null) 
		{
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}
		
		mCardViewerHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// Every message first checks that the card still exists; if not, both images are
				// removed and the entry is reset to the empty state.
				if(!Card.queryCardExist(mCardID, 1)){	
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
					
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;

					mIsCanAddCardNegative = false;
					mIsCanAddCardPositive = true;
					mIsCanSwitchPositive = false;
					mIsCanSwitchNegative = false;
					
					resetViewPager();
					resetAllStatus();
				}
				
				if(msg.what == R.id.get_all_path){
					resetViewPager();
				}else if(msg.what == R.id.load_image){
					// Add mode only: the copied file becomes the entry's path for the new side,
					// which is then shown.
					if(mIsActionBarMoreSetting){
						if(mIsCanAddCardNegative && !mIsCanAddCardPositive){
							mCardCount.get(mUserSelectPosition).mNegativeCard = mTempPath;
							mCardCount.get(mUserSelectPosition).mWhichShow = 2;
						}else if(mIsCanAddCardNegative && mIsCanAddCardPositive){
							mCardCount.get(mUserSelectPosition).mPositiveCard = mTempPath;
							mCardCount.get(mUserSelectPosition).mWhichShow = 1;
						}
					}

					resetViewPager();
					resetAllStatus();
				}else if(msg.what == R.id.delete_card){	
					resetViewPager();
					resetAllStatus();
					
					if(mLoadingDialog != null && mLoadingDialog.isShowing()){
						mLoadingDialog.dismiss();
					}
				}else if(msg.what == R.id.replace_fail){
					// Replace mode when the explorer file equals mTempPath: CopyCardAsyncTask
					// deleted that file before copying, so the copy failed and the side is gone;
					// side 1 drops to 0 and side 2 drops to 1.
					if(!mIsActionBarMoreSetting){
						if(mFEResult.mAllPath[0].equals(mTempPath)){
							switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
							case 1:					
								mCardCount.get(mUserSelectPosition).mWhichShow = 0;
								break;
							case 2:
								mCardCount.get(mUserSelectPosition).mWhichShow = 1;
								break;
							default:
								break;
							}
						}
					}
				}
				
				super.handleMessage(msg);
			}
		};
		
		// Called last so the handler and loading dialog exist before any listener or task can use
		// them.
		init();
	}

	private boolean mIsFinish = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mIsFinish is set only by the non-empty path of returnFunction; then each entry's virtual
		// card file is removed.
		if(mIsFinish){
			for (CardCount c : mCardCount) {
				if (c.mVirtualCard != null && c.mVirtualCard.length() > 0) {
					File f = new File(c.mVirtualCard);
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// mCardCount is not saved; it is read from the intent again in onCreate.
		outState.putString("mCardID", mCardID);
		outState.putSerializable("mFEResult", mFEResult);
	}

	/**
	 * Falls back to comparing the display's width and height when the configuration gives no
	 * orientation, e.g. 800×1280 gives portrait and equal sides give square.
	 */
	private int getScrOrientation(){
		int orientation = getResources().getConfiguration().orientation;
		if ( orientation == Configuration.ORIENTATION_UNDEFINED) {
			Display getOrient = getWindowManager().getDefaultDisplay();
			// 画面幅
			int width         = getOrient.getWidth();
			int height        = getOrient.getHeight();
			if (width == height) {
				orientation = Configuration.ORIENTATION_SQUARE;
			} else { 
				if (width < height) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else { 
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			 }
			}	
		}
		return orientation;	
	}
	
	/**
	 * Closes whichever of the two popups is showing; the loading dialog is untouched.
	 */
	private void dismissProDialog(){
		if(mAddPopWindow != null && mAddPopWindow.isShowing())mAddPopWindow.dismiss();
		if(mMorePopWindow != null && mMorePopWindow.isShowing())mMorePopWindow.dismiss();
	}
	
	private void setPopWindowsWidthAndHeight(int type, int num){
		
		mAddPopWindow.setFocusable(true);
		mAddPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mAddPopWindow.setOutsideTouchable(true);
		
		mMorePopWindow.setFocusable(true);
		mMorePopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mMorePopWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Applies the same background color to the four bottom buttons and enables them.
	 */
	private void setUI(){
		mLinearLayoutTurnLeft.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutTurnRight.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutReplace.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutMore.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		
		mLinearLayoutMore.setEnabled(true);
		mLinearLayoutReplace.setEnabled(true);
		mLinearLayoutTurnLeft.setEnabled(true);
		mLinearLayoutTurnRight.setEnabled(true);
	}
	
	/**
	 * Recomputes the flags from the files on disk, then sets the bottom bar and the action-bar
	 * icon.
	 */
	private void resetAllStatus(){
		checkCardStatus();
		
		//change the status right - left
		if(mIsCanSwitchPositive && mIsCanSwitchNegative){
			setUI();
			
			// With both sides present, the icon shows the side not currently displayed.
			if(mCardCount.get(mUserSelectPosition).mWhichShow == 1){
				mActionBarMoreSetting.setImageResource(R.drawable.negative);
			}else{
				mActionBarMoreSetting.setImageResource(R.drawable.positive);
			}
		}else if(mIsCanAddCardNegative && mIsCanAddCardPositive){
			// No files at all forces the entry to show nothing and turns the icon into the
			// add-front control.
			mCardCount.get(mUserSelectPosition).mWhichShow = 0;
			mActionBarMoreSetting.setImageResource(R.drawable.cardviewer_add_font_card_selector);
		}else if(mIsCanAddCardNegative && !mIsCanAddCardPositive){
			setUI();
			mActionBarMoreSetting.setImageResource(R.drawable.add);
		}
	}

	/**
	 * A back file with no front file matches none of the branches, so the four flags keep their
	 * previous values.
	 */
	private void checkCardStatus(){
		if(checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard) && checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)){
			mIsCanSwitchPositive = true;
			mIsCanSwitchNegative = true;
			
			mIsCanAddCardNegative = false;
			mIsCanAddCardPositive = false;
		}else if(!checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard) && checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard)){
			mIsCanSwitchPositive = false;
			mIsCanSwitchNegative = false;
			
			mIsCanAddCardNegative = true;
			mIsCanAddCardPositive = false;
		}else if(!checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard) && !checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard)){
			mIsCanSwitchPositive = false;
			mIsCanSwitchNegative = false;
			
			mIsCanAddCardNegative = true;
			mIsCanAddCardPositive = true;
		}
	}
	
	/**
	 * Paths StringUtil.isValid rejects count as missing, as do paths whose file does not exist.
	 */
	private boolean checkFileExist(String path){
		boolean rsp = false;
		
		if(StringUtil.isValid(path)){
			File file = new File(path);
			rsp = file.exists();
		}
		
		return rsp;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed here so leaving goes through returnFunction and its result
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnFunction();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decides on leaving whether the card is empty; an empty card (or one the database no longer
	 * returns) prompts for deletion, otherwise the list is returned and the activity finishes.
	 */
	private void returnFunction(){
		//error protection
		boolean isEmpty = true;
		CardModel mCardBase = Card.queryCompletedCard(this, mCardID);
		if(mCardBase != null){
			isEmpty = CardModelManager.isEmptyCard(mCardID, mCardBase.mNormalizedFields);
		}

		// The thumbnail is removed before the decision, on both paths.
		ImageManager.deleteThumbnail(mCardID);
			
		if(isEmpty){
			// Non-cancelable, so the user must pick Delete or Cancel.
			AlertDialog.Builder	dlg = new AlertDialog.Builder(this, R.style.WCSF_DialogStyle);
			dlg.setCancelable(false)
	    		.setMessage(R.string.Tip_AskDeleteCardOrNot)
	    		.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the card record, its sync contact and all its images, then
						// broadcasts "card_deleted" with the ID.
						Card.deleteCompletedCard(mCardID);
						Sync.deleteSyncContact(mCardID);						
						ImageManager.deleteCardAllImage(mCardID);
						
						String[] s = new String[1];
	                    s[0] = mCardID;
			                    
	                    Intent intent = new Intent();
	                    intent.setAction("com.zenvetia.update");
	                    intent.putExtra("card_deleted", s);
	                    try {
	                        sendBroadcast(intent);
	                    } catch (Exception e) {
	                        PPLog.debugLog("20190402", e.getMessage(), e);
	                    }
						
						Intent i = new Intent();
						
						Bundle extras = new Bundle();
						// JUDGE_CODE_ID 3 with the current list is the result on both exit paths.
						extras.putInt("JUDGE_CODE_ID", 3);
						extras.putSerializable("CARDVIEWER", new CardViewerPref(mCardCount));
						i.putExtras(extras);
						setResult(RESULT_OK, i);
						
						finish();
					}
				}).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel keeps the screen open, but removes the images and warns if the
						// card was already deleted elsewhere.
						if (!Card.queryCardExist(mCardID, 1)) {
							ImageManager.deleteCardAllImage(mCardID);
							Toast.makeText(CardViewerMain.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
					}
				}).show();
		}else{
			Intent i = new Intent();
			
			Bundle extras = new Bundle();
			extras.putInt("JUDGE_CODE_ID", 3);
			extras.putSerializable("CARDVIEWER", new CardViewerPref(mCardCount));
			i.putExtras(extras);
			setResult(RESULT_OK, i);
			
			finish();
			
			// finish() only schedules destruction, so setting the flag afterwards still takes
			// effect before onDestroy reads it.
			mIsFinish = true;
		}
	}	
}
