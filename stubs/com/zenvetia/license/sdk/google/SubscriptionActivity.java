/*
 * Stand-in for the licence module's Google Play subscription screen, which can't be had: no
 * billing, so it shows the state it is given ("IS_PAID") and answers RESULT_CANCELED (unpaid).
 * Only tests can give it a purchase token (sPurchaseToken); it is then recorded with the licence
 * server, and RESULT_OK comes only when that server accepts it.
 */
package com.zenvetia.license.sdk.google;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.license.sdk.pp.CreateInfoResponse;
import com.zenvetia.license.sdk.pp.SubscriptionCreateTask;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

public class SubscriptionActivity extends Activity {
    /** Purchase token of the subscription bought through billing; without billing, none. */
    static String sPurchaseToken;

    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView status = mStatus = new TextView(this);
        status.setText(getIntent().getBooleanExtra("IS_PAID", false)
                ? com.zenvetia.license.sdk.R.string.Com_Subscription_Activated
                : com.zenvetia.license.sdk.R.string.Com_Subscription_Not_Activated);
        layout.addView(status);
        Button close = new Button(this);
        close.setId(android.R.id.button1);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);

        if (sPurchaseToken != null) {
            SubscriptionCreateTask task = new SubscriptionCreateTask();
            task.setHandler(mHandler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SalesForceOAuthActivity.getUserIdentity(this),
                    SalesForceOAuthActivity.getAuthToken(this), SalesForceOAuthActivity.getAccountName(this),
                    sPurchaseToken);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SubscriptionCreateTask.SUBSCRIPTION_CREATE_MSG && msg.arg1 == 0 && msg.obj != null
                    && TextUtils.isEmpty(((CreateInfoResponse) msg.obj).message)) {
                setResult(RESULT_OK);
                mStatus.setText(com.zenvetia.license.sdk.R.string.Com_Subscription_Activated);
            }
        }
    };
}
