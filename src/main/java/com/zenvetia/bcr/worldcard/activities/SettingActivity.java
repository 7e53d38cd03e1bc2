/*
 * Shows SettingFragment under a back control and always returns RESULT_OK, whether the user taps
 * the on-screen back frame or presses the back key.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;

/**
 * 設定activity
 */
public class SettingActivity extends FragmentActivity {

	public static final int REQUEST_CODE_SETTING = 9009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		FrameLayout backButton = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		SettingFragment settingFragment = new SettingFragment();
		
		// Uses the platform getFragmentManager rather than the support manager, so SettingFragment
		// is added as an android.app fragment.
		FragmentManager settingFragmentManager = getFragmentManager();
		settingFragmentManager.beginTransaction().replace(R.id.frameLayout_SettingFragment, settingFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed here so super's default back handling does not run. The result is set first so
		// the caller receives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
