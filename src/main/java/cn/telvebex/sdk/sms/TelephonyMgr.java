package cn.telvebex.sdk.sms;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyMgr {

    /** 中国移动的IMSI前缀 */
    private static final String[] CHINA_MOBILE_IMSI = {"46000", "46002", "46007"};

    /**
     * SIM卡就绪且为中国移动卡时返回true
     */
    public static boolean isSimcardOK(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        // A null IMSI counts as not OK instead of reaching the prefix check.
        String imsi = tm.getSubscriberId();
        if (imsi == null) {
            return false;
        }
        // Only the leading digits are compared: "460001234567890" passes on its first prefix.
        for (String prefix : CHINA_MOBILE_IMSI) {
            if (imsi.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
