/*
 * Holds one purchase option, made of an SMS name, an SMS key, a point count and a network billing
 * key, and reports which billing modes that option can serve.
 */
package cn.telvebex.gamebilling;

import android.text.TextUtils;

/**
 * 计费包装类
 */

public class BillingInfo {

    public Integer smsBillingPoints = -1;
    public String smsBillingKey = null;
    public String smsBillingName = null;
    public String netBillingKey = null;

    public BillingInfo(String smsBillingName,String netBillingKey, String smsBillingKey, Integer smsBillingPoints){
        super();
        this.netBillingKey=netBillingKey;
        this.smsBillingName=smsBillingName;
        this.smsBillingKey=smsBillingKey;
        this.smsBillingPoints=smsBillingPoints;
    }

    /**
     * SMS billing needs a point count above zero and a non-empty name and key; for example, 0
     * points fails even when both strings are set.
     */
    public boolean isSmsBillingValid() {

        if (smsBillingPoints <= 0)
            return false;
        if (TextUtils.isEmpty(smsBillingName))
            return false;
        if (TextUtils.isEmpty(smsBillingKey))
            return false;

        return true;
    }

    /**
     * Network billing needs only a non-empty net key.
     */
    public boolean isNetBillingValid() {

        if (TextUtils.isEmpty(netBillingKey))
            return false;

        return true;
    }
}
