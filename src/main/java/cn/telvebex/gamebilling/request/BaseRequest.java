package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.callback.IHttpRsp;
import cn.telvebex.sdk.util.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the billing server: its URL, method and parameters, and the callback that gets
 * the reply body or the error.
 */
public class BaseRequest {

    private final String mUrl;

    private final String mMethod;

    private final Map<String, String> mParams;

    private final IHttpRsp mCallback;

    public BaseRequest(String url, String method, Map<String, String> params, IHttpRsp callback) {
        mUrl = url;
        mMethod = method;
        mParams = params;
        mCallback = callback;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    /**
     * The parameters as an application/x-www-form-urlencoded string.
     */
    public String getEncodedParams() throws UnsupportedEncodingException {
        // Pairs are joined with '&' in the map's iteration order. An empty map gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are both encoded in Const.DEFAULT_CHAR_CODE. A null value is not
            // allowed here, which is why Charge.charge leaves out null fields.
            sb.append(URLEncoder.encode(entry.getKey(), Const.DEFAULT_CHAR_CODE)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), Const.DEFAULT_CHAR_CODE));
        }
        return sb.toString();
    }

    /**
     * Called on the main thread by Client with the raw reply body.
     */
    public void onResponseBody(String body) {
        mCallback.onSuccess(body);
    }

    public void onResponseError(String message) {
        mCallback.onFailure(message);
    }
}
