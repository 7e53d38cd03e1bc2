/*
 * Stand-in for the Salesforce Mobile SDK's SalesforceActivity (com.salesforce.androidsdk.ui),
 * which can't be had: when nobody is signed in it shows a plain sign-in screen (a user name field
 * and a "Log in" button, built in code); once a user is signed in it hands the activity a
 * RestClient through onResume(RestClient), as the SDK does.
 */
package com.salesforce.androidsdk.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;

public abstract class SalesforceActivity extends Activity {

    public abstract void onResume(RestClient client);

    @Override
    public void onResume() {
        super.onResume();
        RestClient client = SalesforceSDKManager.getInstance().getRestClient();
        if (client != null) {
            onResume(client);
        } else {
            setContentView(buildLoginView());
        }
    }

    private View buildLoginView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Salesforce");
        title.setTextSize(24);
        layout.addView(title);

        final EditText user = new EditText(this);
        user.setId(android.R.id.edit);
        user.setHint("User name");
        user.setSingleLine(true);
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(user);

        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("Log in");
        login.setOnClickListener(v -> {
            String name = user.getText().toString().trim();
            if (name.isEmpty()) {
                user.setError("Enter a user name");
                return;
            }
            onResume(SalesforceSDKManager.getInstance().login(name));
        });
        layout.addView(login);
        return layout;
    }
}
