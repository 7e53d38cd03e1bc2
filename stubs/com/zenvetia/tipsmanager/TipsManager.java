/*
 * Stand-in for the maker's tips module (com.zenvetia.tipsmanager), which can't be had: shows the
 * added tips one after another and, when the last one is dismissed, sends one message with what =
 * R.id.click_tips to the handler given.
 */
package com.zenvetia.tipsmanager;

import android.os.Handler;

import java.util.ArrayList;

public class TipsManager {
    private final Handler mHandler;
    private final ArrayList<TipsWindow> mWindows = new ArrayList<>();

    public TipsManager(Handler handler) {
        mHandler = handler;
    }

    public void add(TipsWindow window) {
        mWindows.add(window);
    }

    public void play() {
        showFrom(0);
    }

    private void showFrom(final int index) {
        if (index >= mWindows.size()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(R.id.click_tips);
            }
            return;
        }
        mWindows.get(index).show(new Runnable() {
            @Override
            public void run() {
                showFrom(index + 1);
            }
        });
    }
}
