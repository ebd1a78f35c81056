package cn.telvebex.gamebilling.api;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Opens billing for one charge point when the timer set by initializeApp fires.
 */
public class BillingTimerTask extends TimerTask {

    private final String mBillingIndex;

    private final Activity mActivity;

    /**
     * billingIndex is the charge point's index as passed to doBilling, for example "001".
     */
    public BillingTimerTask(String billingIndex, Activity activity) {
        mBillingIndex = billingIndex;
        mActivity = activity;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's own thread. doBilling opens billing UI, so it is moved
        // onto the activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInterface.doBilling(true, false, mBillingIndex);
            }
        });
    }
}
