package cn.telvebex.sdk.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives the "sent" report of one SMS. The report's result code decides between success and
 * failure; when no report comes within the time-out, {@link #onTimeout()} is called instead.
 */
public abstract class SmsSendCallback extends BroadcastReceiver {

    private final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mTo;

    private String mText;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            unregister();
            onTimeout();
        }
    };

    public SmsSendCallback(Context context) {
        mContext = context;
    }

    /**
     * Registers first, then arms the time-out. Whichever of report or time-out comes first
     * unregisters and cancels the other, so exactly one result is called.
     */
    void listen(String action, String to, String text, long timeoutMs) {
        mTo = to;
        mText = text;
        IntentFilter filter = new IntentFilter(action);
        // The not-exported flag exists from API 33. It keeps other apps from delivering this
        // report.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, filter);
        }
        mHandler.postDelayed(mTimeout, timeoutMs);
    }

    private void unregister() {
        mHandler.removeCallbacks(mTimeout);
        // After this a late report is no longer received, so a time-out is never followed by a
        // second result.
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        unregister();
        // Only RESULT_OK counts as sent; every other result code is a failure.
        if (getResultCode() == Activity.RESULT_OK) {
            onSendSuccess(mTo, mText);
        } else {
            onSendFailure(mTo, mText);
        }
    }

    public abstract void onSendSuccess(String to, String text);

    public abstract void onSendFailure(String to, String text);

    /**
     * No report came in time; by default that counts as a failure.
     */
    public void onTimeout() {
        // Override this to act on silence differently from a failed send.
        onSendFailure(mTo, mText);
    }
}
