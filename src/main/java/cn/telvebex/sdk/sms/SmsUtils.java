package cn.telvebex.sdk.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends SMS and, when asked, ties each send to its own one-shot "sent" broadcast.
 */
public class SmsUtils {

    private static final String ACTION_SMS_SENT = "cn.telvebex.sdk.sms.SENT";

    private static int sSequence;

    /**
     * Sends text to the number. With a callback, the "sent" report (or its absence after
     * timeoutMs) reaches it; with none the message is sent without a report.
     */
    public static void sendMessage(Context context, String to, String text, SmsSendCallback callback, long timeoutMs) {
        PendingIntent sentIntent = null;
        if (callback != null) {
            // Each callback gets a fresh sequence number for its action and request code, so
            // getBroadcast never hands back an earlier send's pending intent.
            int sequence = ++sSequence;
            String action = ACTION_SMS_SENT + "." + sequence;
            // setPackage limits the report broadcast to this app's own receivers.
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            sentIntent = PendingIntent.getBroadcast(context, sequence, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // The callback listens before the message goes out, so a report that comes back at
            // once is not missed.
            callback.listen(action, to, text, timeoutMs);
        }
        SmsManager.getDefault().sendTextMessage(to, null, text, sentIntent, null);
    }
}
