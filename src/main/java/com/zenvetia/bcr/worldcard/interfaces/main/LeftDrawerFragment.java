/*
 * Builds the navigation drawer that shows the Salesforce account, the subscription state and a
 * logout action. onCreateView binds the views, sets up the logout confirmation and fills in the
 * account texts. updateContent is the entry point for refreshing the subscription state: it reads
 * the status on the root view's thread, then SubscriptionStatusChangedUpdateUi redraws the button
 * and status texts and rereads the account names. The subscription button reads the cached
 * mBoolSubscriptionStatus, so it reflects the last updateContent call.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.license.sdk.google.SubscriptionActivity;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

import java.text.ParseException;

public class LeftDrawerFragment extends Fragment {
	private static final String TAG = "LeftDrawerFragment";

	private View mRootView;
	private Activity mActivity = null;

	private LinearLayout mLogoutButton;
	private Button mSubscriptionButton;
	private TextView mTextViewSubscriptionStatus;
	private TextView mTextViewSubscriptionLimitation;

	private TextView mAccountNameTextView, mAccountTextView;

	/**
	 * Cached result of MainActivity.CheckSubscriptionStatus; it stays false until updateContent
	 * has run once.
	 */
	private boolean mBoolSubscriptionStatus = false;

	public LeftDrawerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_cardholder_leftdrawer, container, false);
		mSubscriptionButton = (Button) mRootView.findViewById(R.id.btn_subscription_or_get_info);
		mTextViewSubscriptionStatus = (TextView) mRootView.findViewById(R.id.tv_subscription_status);
		mTextViewSubscriptionLimitation = (TextView) mRootView.findViewById(R.id.tv_subscription_limitation);

		// Every view lookup is null-checked, so layouts that omit any of these views still inflate
		// without failing here.
		if (mSubscriptionButton != null) {
			mSubscriptionButton.setOnClickListener(mSubscriptionButtonClickListener);
		}

		mLogoutButton = (LinearLayout) mRootView.findViewById(R.id.btn_logout);
		if (mLogoutButton != null) {
			mLogoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirmation dialog is shown only while the host activity is present and
					// not finishing.
					if(getActivity() != null && !getActivity().isFinishing()){
						MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null, true,
								true, getString(R.string.Com_Confirm_Logout_Salesforce),
								getString(R.string.Com_Confirm_Logout_Salesforce_Message),
								getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_Logout),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The stop call runs before the Salesforce logout; the
										// button is then disabled and the account text cleared
										// without waiting for any refresh.
										MainActivity.TryToStop(getActivity());
										SalesForceOAuthActivity.logOut(getActivity().getParent());
										mLogoutButton.setEnabled(false);
										if (mAccountTextView != null) {
											mAccountTextView.setText("");
										}
										dialog.dismiss();
									}
								}, null, null, getString(R.string.Com_Button_Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
				}
			});

			// Disable the option if user is not logged in
			if (SalesForceOAuthActivity.getSalesforceClient(getActivity()) != null) {
				// The enabled state is decided once, when the view is created, from whether a
				// Salesforce client exists.
				mLogoutButton.setEnabled(true);
			} else {
				mLogoutButton.setEnabled(false);
			}
		}

		mAccountNameTextView = (TextView) mRootView.findViewById(R.id.textView_accountName);
		mAccountTextView = (TextView) mRootView.findViewById(R.id.textView_account);

		if (mAccountTextView != null) {
			mAccountTextView.setText(SalesForceOAuthActivity.getAccountName(getActivity()));
		}
		if (mAccountNameTextView != null) {
			mAccountNameTextView.setText(SalesForceOAuthActivity.getAccountUserName(getActivity()));
		}

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Does nothing before the view exists; otherwise it queues the status check on the root view
	 * and redraws only if the fragment is still added by the time it runs.
	 */
	public void updateContent(final Context aContext) {
		if (mRootView != null) {
			mRootView.post(new Runnable() {
				@Override
				public void run() {
						// The given context is used for the status check, while the redraw later
						// uses the attached activity.
						mBoolSubscriptionStatus = MainActivity.CheckSubscriptionStatus(aContext);
					PPLog.debugLog("20190402", TAG + " 已經加入了嗎? " + isAdded());
					PPLog.debugLog("20190402", TAG + " 已經可見了嗎? " + isVisible());
					if (isAdded())
						SubscriptionStatusChangedUpdateUi();
					}
			});
		}

	}

	/**
	 * Opens the subscription screen only while connected, passing the cached paid flag as IS_PAID;
	 * without a connection it shows a network-error alert instead.
	 */
	private View.OnClickListener mSubscriptionButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PPLog.releaseLog("20190322", "即將進入訂閱方案的頁面");
			if (NetworkUtil.isConnected(getActivity())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SubscriptionActivity.class);
				int evaluateStatus = AppPreferenceManager.getEvaluationStatus(getActivity());

				// A subscribed user with a nonzero evaluation status is only logged; the intent is
				// the same either way.
				if (mBoolSubscriptionStatus && evaluateStatus != 0) {
					PPLog.releaseLog("20190316", "Subscribed! but status is " + evaluateStatus);
				}

				intent.putExtra("IS_PAID", mBoolSubscriptionStatus);
				// The request is started from the activity, not the fragment, so the result goes
				// to the activity's onActivityResult.
				getActivity().startActivityForResult(intent, 8888);
			} else {
				if(getActivity() != null && !getActivity().isFinishing()){
					MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null, true,
							true, "", getActivity().getString(R.string.Net_network_error_unavailable),
							getActivity().getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK), null, null, null, null, null);
				}
			}
		}
	};

	private void SubscriptionStatusChangedUpdateUi() {
		// If the activity or any subscription view is missing, the views are logged and the
		// subscription texts are left as they are.
		if (mActivity == null || mSubscriptionButton == null
				||mTextViewSubscriptionStatus == null || mTextViewSubscriptionLimitation == null) {
			PPLog.debugLog("20190322", "DrawerFragment widgets are not ready");
			PPLog.debugLog("20190322", "mSubscriptionButton = " + mSubscriptionButton);
			PPLog.debugLog("20190322", "mTextViewSubscriptionStatus = " + mTextViewSubscriptionStatus);
			PPLog.debugLog("20190322", "mTextViewSubscriptionLimitation = " + mTextViewSubscriptionLimitation);
		} else {
			// The redraw is queued on the button's thread, so it runs after the account texts
			// below have already been set.
			mSubscriptionButton.post(new Runnable() {
				@Override
				public void run() {

					if (mBoolSubscriptionStatus) {
						mSubscriptionButton.setText(mActivity.getString(R.string.Com_Check_Subscription_Info));
						mTextViewSubscriptionStatus.setTextColor(mActivity.getColor(R.color.Subscripted_User_Color));
						mTextViewSubscriptionStatus.setText(mActivity.getString(R.string.Com_Subscription_Activated));
						try {
							String CN_DATE_PARSER = "yyyy-MM-dd'T'HH:mm:ss";
							String EN_DATE_PARSER = "yyyy/MM/dd";
							String sourceDate = AppPreferenceManager.getExpiredDate(mActivity);
							// Rewrites the stored expiry date from the year-month-day T time
							// pattern into a year/month/day form; if parsing fails, the limitation
							// text keeps its previous value.
							String expiredDate = DateTimeUtil.changeDateFormat(sourceDate, CN_DATE_PARSER, EN_DATE_PARSER);
							boolean autoRenew = AppPreferenceManager.getAutoRenewalStatus(mActivity);
							// An auto-renewing subscription shows the renewal-date message;
							// otherwise the expiry-date message is shown.
							if (autoRenew) {
								mTextViewSubscriptionLimitation.setText(String.format(mActivity.getString(R.string.Com_AutoScription_Date), expiredDate));
							} else {
								mTextViewSubscriptionLimitation.setText(String.format(mActivity.getString(R.string.Com_SubscriptionExpireDate), expiredDate));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					} else {
						mSubscriptionButton.setText(mActivity.getString(R.string.Com_Get_Subscription_Now));
						mTextViewSubscriptionStatus.setTextColor(mActivity.getColor(R.color.red));
						mTextViewSubscriptionStatus.setText(mActivity.getString(R.string.Com_Subscription_Not_Activated));
						// Unsubscribed users see how many cards they have left, from
						// MainActivity.getLeftCardCount, filled into the limitation message.
						mTextViewSubscriptionLimitation.setText(String.format(mActivity.getString(R.string.Com_Not_Subscription_Limitation), Integer.toString(MainActivity.getLeftCardCount(mActivity))));
					}

				}
			});
		}

		// The account texts are refreshed whether or not the subscription views were ready.
		if (mAccountTextView != null) {
			mAccountTextView.setText(SalesForceOAuthActivity.getAccountName(getActivity()));
		}
		if (mAccountNameTextView != null) {
			mAccountNameTextView.setText(SalesForceOAuthActivity.getAccountUserName(getActivity()));
		}
	}
}
