package cn.telvebex.gamebilling.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telvebex.sdk.network.NetThread;
import cn.telvebex.sdk.resource.ServerException;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.Util;

import java.io.UnsupportedEncodingException;

/**
 * Runs requests on a {@link NetThread} and hands the reply back to the request on the main
 * thread. A reply that parses to a {@link ServerException} is handed back as an error.
 */
public class Client {

    private final String mAppKey;

    private final String mSigner;

    public Client(String appKey, String signer) {
        mAppKey = appKey;
        mSigner = signer;
    }

    public void makeRequest(final BaseRequest req) {
        NetThread thread;
        try {
            // An encoding failure is reported at once on the caller's thread, before any thread
            // starts. Every other result arrives on the main thread.
            String params = req.getEncodedParams();
            if (Const.METHOD_GET.equals(req.getMethod())) {
                // For GET, the parameters join the URL, using '&' when it already has a query.
                // With no parameters the URL simply ends in '?' or '&'.
                thread = new NetThread(req.getUrl() + (req.getUrl().contains("?") ? "&" : "?") + params);
            } else {
                thread = new NetThread(req.getUrl());
                thread.setContent(params.getBytes(Const.DEFAULT_CHAR_CODE));
                thread.setRequestHeader(Const.HTTP_CONTENT_TYPE, "application/x-www-form-urlencoded");
            }
        } catch (UnsupportedEncodingException e) {
            req.onResponseError(e.getMessage());
            return;
        }
        thread.setRequestMethod(req.getMethod());
        thread.setRequestHeader("appKey", mAppKey);
        thread.setRequestHeader("signer", mSigner);
        // The handler is bound to the main looper, so the request's callbacks run on the main
        // thread whatever thread called makeRequest.
        thread.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String body = (String) msg.obj;
                if (msg.what != Const.WHAT_NETWORK_OK) {
                    req.onResponseError(body);
                    return;
                }
                // Only a body starting with '<' is parsed as XML. JSON and other bodies go
                // straight to onResponseBody, even when they report failure.
                Object obj = body.trim().startsWith("<") ? Util.getObjectFromXml(body.getBytes()) : null;
                if (obj instanceof ServerException) {
                    req.onResponseError(((ServerException) obj).getMessage());
                } else {
                    req.onResponseBody(body);
                }
            }
        });
        thread.start();
    }
}
