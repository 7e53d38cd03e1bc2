/*
 * Stand-in for the maker's tips module (com.zenvetia.tipsmanager), which can't be had: one tip, a
 * small window with the title, the description (and the animation icon, if any) shown over its
 * target; a tap on it dismisses it.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;

public class TipsWindow {
    private final Activity mActivity;
    private String mTitle;
    private String mDescription;
    private Target mMainTarget;
    private boolean mMainTargetVisible;
    private boolean mButtonDismiss;
    private Drawable mAnimationIcon;
    private Dialog mDialog;

    public TipsWindow(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMainTarget(Target target) {
        mMainTarget = target;
    }

    public void setMainTargetVisible(boolean visible) {
        mMainTargetVisible = visible;
    }

    public void setButtonDismiss(boolean buttonDismiss) {
        mButtonDismiss = buttonDismiss;
    }

    /** The plain tip draws no focus shape. */
    public void setDrawType(FocusRegionType type) {
    }

    public void setTranslateAnimation(Drawable icon, Target from, Target to, int repeatCount, int durationMs) {
        mAnimationIcon = icon;
    }

    /** Shows the tip; onDismiss runs once it is closed. */
    void show(final Runnable onDismiss) {
        if (mActivity.isFinishing()) {
            onDismiss.run();
            return;
        }
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC000000);
        if (mAnimationIcon != null) {
            ImageView icon = new ImageView(mActivity);
            icon.setImageDrawable(mAnimationIcon);
            content.addView(icon);
        }
        content.addView(text(mTitle, 18));
        content.addView(text(mDescription, 14));
        if (mButtonDismiss) {
            TextView ok = text(mActivity.getString(android.R.string.ok), 16);
            ok.setGravity(Gravity.END);
            content.addView(ok);
        }

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        mDialog.setCanceledOnTouchOutside(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismiss.run();
            }
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (mMainTarget != null && mMainTargetVisible) {
                // Below the target, so the target stays in sight.
                mMainTarget.refreshTarget();
                Rect rect = mMainTarget.getRect();
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = Math.max(0, rect.left);
                params.y = Math.max(0, rect.bottom);
                window.setAttributes(params);
            }
        }
        mDialog.show();
    }

    private TextView text(String text, int sizeSp) {
        TextView view = new TextView(mActivity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        return view;
    }
}
