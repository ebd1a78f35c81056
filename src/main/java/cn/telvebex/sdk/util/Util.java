package cn.telvebex.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class Util {

    /** 中国移动号段 */
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1(3[4-9]|47|5[0-27-9]|78|8[2-478]|98)\\d{8}$");

    /**
     * 读取 assets 中的文本文件，文件不存在时返回空串
     */
    public static String readFile(Context context, String name) {
        try {
            // Only IOException is caught; readText closes the stream either way. Callers cannot
            // tell a missing file from an empty one.
            return readText(context.getAssets().open(name));
        } catch (IOException e) {
            log("Util", "Cannot read " + name + ": " + e);
            return "";
        }
    }

    /**
     * 读出流中的全部UTF-8文本并关闭流
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after the whole stream is read, so a multibyte character
            // split across two 1024-byte reads stays whole.
            return out.toString(Const.DEFAULT_CHAR_CODE);
        } finally {
            in.close();
        }
    }

    /**
     * 解析XML为已注册的资源对象，解析失败时返回null
     */
    public static Object getObjectFromXml(byte[] data) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), Const.DEFAULT_CHAR_CODE);
            // Any exception, runtime ones from the parser included, turns into a log line and
            // null.
            return new XmlResourceParser(parser).parse();
        } catch (Exception e) {
            log("Util", "Cannot parse xml: " + e);
            return null;
        }
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 依次以参数替换 {0}、{1}…，其余文字（含HTML与引号）原样保留
     */
    public static String format(String pattern, Object... args) {
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            // Replacement is literal and in argument order, so text an earlier argument brings in
            // can be replaced again. format("{0}-{1}", "{1}", "x") gives "x-x", and a null
            // argument becomes "null".
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * 点数换算为元，如400点为"4.00"
     */
    public static String getPrice(int points) {
        // Locale.US keeps the dot as separator on any device; 5 points gives "0.05".
        return String.format(Locale.US, "%.2f", points / 100.0);
    }

    public static boolean isValidChinaMobile(String phone) {
        return phone != null && CHINA_MOBILE.matcher(phone).matches();
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Activity activity, String msg, final View.OnClickListener listener) {
        showConfirmDialog(activity, msg, listener, null, false);
    }

    public static void showConfirmDialog(Activity activity, String msg, View.OnClickListener ok, View.OnClickListener cancel) {
        showConfirmDialog(activity, msg, ok, cancel, true);
    }

    private static void showConfirmDialog(Activity activity, String msg, final View.OnClickListener ok, final View.OnClickListener cancel, boolean hasCancel) {
        // Back and outside touches do not close the dialog, so it ends only through a button.
        // Without a cancel button, OK is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ok != null) {
                    // The game's listener receives the dialog's own button as its View.
                    ok.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        });
        if (hasCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancel != null) {
                        cancel.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
        builder.show();
    }

    public static void startActivity(Activity activity, String action) {
        try {
            activity.startActivity(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, meaning off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * 是否同时连接了多个网络
     */
    public static boolean isAvailableMultiNetworks(Context context) {
        int connected = 0;
        // Two connected networks, such as mobile and Wi-Fi at once, make this true.
        for (NetworkInfo info : getConnectivityManager(context).getAllNetworkInfo()) {
            if (info != null && info.isConnected()) {
                connected++;
            }
        }
        return connected > 1;
    }

    public static boolean activeNetwork(NetworkInfo.State state) {
        return state == NetworkInfo.State.CONNECTED;
    }

    public static DateFormat getDateFormat(String pattern) {
        // A new formatter on every call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /**
     * Android 2.2 以前的系统
     */
    public static boolean isLowVersion() {
        return Build.VERSION.SDK_INT < 8;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
