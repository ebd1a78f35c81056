package cn.telvebex.sdk.network;

import android.os.Handler;

import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread that makes one HTTP request. When a handler is set, it gets WHAT_NETWORK_OK with the
 * body, or WHAT_NETWORK_ERROR with the reason; without one the result is dropped.
 */
public class NetThread extends Thread {

    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    private final String mUrl;

    private String mRequestMethod = Const.METHOD_GET;

    private byte[] mContent;

    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    private Handler mHandler;

    public NetThread(String url) {
        mUrl = url;
    }

    public void setRequestMethod(String requestMethod) {
        mRequestMethod = requestMethod;
    }

    public void setContent(byte[] content) {
        mContent = content;
    }

    public void setRequestHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(mRequestMethod);
            // Headers must be set before the body is written, because opening the output stream
            // connects.
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only a request given content (POST from Client) sends a body. GET goes out without
            // one.
            if (mContent != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(mContent);
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success. Any other code, other 2xx codes included, becomes an
            // error such as "HTTP 204".
            if (code != HttpURLConnection.HTTP_OK) {
                deliver(Const.WHAT_NETWORK_ERROR, "HTTP " + code);
                return;
            }
            deliver(Const.WHAT_NETWORK_OK, Util.readText(conn.getInputStream()));
        } catch (IOException e) {
            deliver(Const.WHAT_NETWORK_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(int what, String obj) {
        // The message goes to the handler's own looper, which is the main thread for Client.
        if (mHandler != null) {
            mHandler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
