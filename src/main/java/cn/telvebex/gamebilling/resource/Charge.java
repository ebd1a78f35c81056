package cn.telvebex.gamebilling.resource;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.request.BaseRequest;
import cn.telvebex.sdk.attribute.StringAttribute;
import cn.telvebex.sdk.callback.IHttpRsp;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.HttpRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 计费配置，由 assets 中加密的 Charge.xml 读出。
 */
public class Charge extends Resource {

    private String buyUrl;

    private String buySms;

    private String buySmsCode;

    private String onlineGameCHID;

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getBuySms() {
        return buySms;
    }

    public String getBuySmsCode() {
        return buySmsCode;
    }

    public String getOnlineGameCHID() {
        return onlineGameCHID;
    }

    /**
     * Posts one billing request to url; phone and verifyCode are left out when null. The reply is
     * JSON whose hRet is "0" on success; the callback runs on the main thread.
     */
    public static void charge(String url, String consumerCode, String phone, String verifyCode, final ChargeCallback callback) {
        // LinkedHashMap keeps the posted order: code, then phone, then verify code.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put(HttpRequestParams.BILLING_CODE, consumerCode);
        // With a null phone or verify code the field is left out entirely, not sent empty. This is
        // how the first step is posted without a phone number and before any code exists.
        if (phone != null) {
            params.put(HttpRequestParams.BILLING_PHONE_NUMBER, phone);
        }
        if (verifyCode != null) {
            params.put(HttpRequestParams.BILLING_VERIFY_CODE, verifyCode);
        }
        // Goes through GameInterface's client, so its appKey and signer headers are added and
        // callbacks come back on the main thread.
        GameInterface.getInstance().makeRequest(new BaseRequest(url, Const.METHOD_POST, params, new IHttpRsp() {

            @Override
            public void onSuccess(Object body) {
                try {
                    // body is the raw reply text from BaseRequest.onResponseBody. A reply that is
                    // not JSON reports the parser's message as the failure.
                    JSONObject result = new JSONObject((String) body);
                    // A missing result field counts as failure. optString then gives "", and a
                    // missing status field likewise makes the failure message "".
                    if ("0".equals(result.optString(Const.HTTP_RESULT))) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(result.optString(Const.HTTP_RESULT_STATUS));
                    }
                } catch (JSONException e) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        }));
    }

    public static ResourceClass getResourceClass() {
        // Registered as "Charge". Attribute keys are lower case because the parser looks them up
        // that way.
        ResourceClass resClass = new ResourceClass(Charge.class, "Charge") {

            @Override
            public Resource factory() {
                return new Charge();
            }
        };
        resClass.getAttributes().put("buyurl", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((Charge) obj).buyUrl = val;
            }

            @Override
            public String get(Resource obj) {
                return ((Charge) obj).buyUrl;
            }
        });
        resClass.getAttributes().put("buysms", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((Charge) obj).buySms = val;
            }

            @Override
            public String get(Resource obj) {
                return ((Charge) obj).buySms;
            }
        });
        resClass.getAttributes().put("buysmscode", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((Charge) obj).buySmsCode = val;
            }

            @Override
            public String get(Resource obj) {
                return ((Charge) obj).buySmsCode;
            }
        });
        resClass.getAttributes().put("onlinegamechid", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((Charge) obj).onlineGameCHID = val;
            }

            @Override
            public String get(Resource obj) {
                return ((Charge) obj).onlineGameCHID;
            }
        });
        return resClass;
    }

    /**
     * Results of one charge request, delivered on the main thread.
     */
    public static interface ChargeCallback {

        void onSuccess();

        /**
         * exceptionMessage may be the server's status, an HTTP or I/O error text, a JSON parse
         * message, or "".
         */
        void onFailure(String exceptionMessage);
    }
}
