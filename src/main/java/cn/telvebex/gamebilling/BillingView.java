/*
 * Builds the on-screen payment flow for one purchase inside a vertical layout. The static
 * initializeApp must run once first: it stores the billing options, game title, CP name and phone
 * in static fields, sets the initialized flag, and posts an encrypted device and game report on a
 * background NetThread. init then checks the index and callback and, by billing type, swaps in
 * either an SMS view or a web view. Results from both views reach the game only through the
 * BillingViewCallBack given to init, with error codes 6, 7 and 8 matching the public ERROR_
 * constants.
 */
package cn.telvebex.gamebilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telvebex.api.GameInterface;
import cn.telvebex.gamebilling.network.NetThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <h2>计费功能View</h2>
 * <font color="red">请在UI线程中使用此类的方法和变量</font><br>
 * <font color="red">需要在AndroidManifest.xml添加权限才能使用此类的计费接口：</font><br>
 *      <pre>
 *      <uses-permission android:name="android.permission.INTERNET"/>
 *      <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 *      </pre><br>
 */
public class BillingView extends LinearLayout {

    //版本
    private static final String VERSION_2 = "1.0.2";
    //短信计费模式
    public static final int SMS_BILLING_ONLY = 1;
    //网络计费模式
    public static final int WEB_BILLING_ONLY = 2;
    //短信计费失败时使用网络计费
    public static final int WEB_BILLING_ON_SMS_BILLING_FAILED = 3;
    /**短信发送失败*/
    public static final int ERROR_SMS_SEND_FAILURE =6;
    /**网络连接错误*/
    public static final int ERROR_WEB_NETWORK_ERROR = 7;
    /**CMWAP进行支付时 出错*/
    public static final int ERROR_WEB_USING_CMWAP_ON_ANDROID_ERROR = 8;
    /**
     * Sentinel index for init, allowed only with SMS_BILLING_ONLY, where it offers every entry of
     * billingInfos at once.
     */
    public static final int USE_ALL_BILLING_INFOS = -2;
    /**支付成功调用支付状态接口时 返回的 状态码 */
    private static final String Status_3012="3012";
    /**
     * Together with Status_3012, these are the only codes onActivate treats as success; any other
     * code produces no callback.
     */
    private static final String Status_PC0000X="PC0000X";
    private static final String Status_PC0000Y="PC0000Y";
    /**
     * Built by initBillingActivation and handed to CMWebView in showWebUI, so it must be set
     * before showWebUI runs.
     */
    private CMWebView.BillingActivation mBillingActivation = null;

    /**
     * The chosen entry's netBillingKey, passed to CMWebView; it stays null on the
     * USE_ALL_BILLING_INFOS path.
     */
    private String mKey = null;

    /**
     * These statics are shared by every BillingView in the process, so one initializeApp call
     * serves them all and a second call overwrites them.
     */
    private static boolean IsInitialized = false;

    private static BillingInfo[] billingInfos = null;

    private static String GameTitle = null;
    private static String CpName = null;
    private static String Tele = null;

    private GameInterface.BillingViewCallBack mCallback = null;

    public BillingView(Context context) {
        super(context);
    }

    public BillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also forwards the new context to the web view when one has been created, so both use the
     * same context.
     */
    public void setContext(Context context){
        mContext = context;
        if(mWebView != null){
            mWebView.setContext(context);
        }
    }

    public static void initializeApp(Activity act, String gameTitle, String cpName, String tele, String gameId, BillingInfo[] infos) {

        billingInfos = infos;

        // A null or empty array is rejected before the initialized flag is set, although
        // billingInfos has already been overwritten by then.
        if (billingInfos == null || billingInfos.length == 0)
            throw new RuntimeException("BillingInfo is invalid.");

        GameTitle = gameTitle;
        CpName = cpName;
        Tele = tele;

        // The flag is set before the report is built, so a failure in the report below does not
        // undo initialization.
        IsInitialized = true;

        //提交设备信息，gameId
        Display display = act.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Puts the size in portrait order; for example, 800x480 becomes width 480 and height 800.
        if (screenWidth > screenHeight) {
            screenWidth = display.getHeight();
            screenHeight = display.getWidth();
        }
        TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);

        String network="";
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] localNetworkInfo=connectivityManager.getAllNetworkInfo();
        // Takes the first connected network: WIFI if its type is Wi-Fi, GPRS for any other type,
        // and an empty string when none is connected.
        if (localNetworkInfo != null) {
            for(int i=0;i<localNetworkInfo.length;i++) {
                if(localNetworkInfo[i].getState()==NetworkInfo.State.CONNECTED) {
                    if(localNetworkInfo[i].getType()==ConnectivityManager.TYPE_WIFI){
                        network="WIFI";
                        break;
                    }else{
                        network="GPRS";
                        break;
                    }
                }
            }
        }

        try {
            // A null or empty gameId is sent as 0000.
            if(TextUtils.isEmpty(gameId)){
                gameId="0000";
            }
            // Comma-separated record of device id, subscriber id, a literal 0, manufacturer,
            // model, OS release, size as W_H, network, the Base64 WebView user agent, then the
            // first entry's net key, gameId, title and the first entry's SMS key. Only infos[0] is
            // reported.
            String info=telephonyManager.getDeviceId()+","+telephonyManager.getSubscriberId()+","+0+","+Build.MANUFACTURER+","+Build.MODEL+","+Build.VERSION.RELEASE+","+screenWidth+"_"+screenHeight+","+network+","+Base64.encodeToString(new WebView(act).getSettings().getUserAgentString().getBytes(), 0)+","+infos[0].netBillingKey+","+gameId+","+gameTitle+","+infos[0].smsBillingKey;
            Log.i("BillingView", "info="+info);

            // The random query parameter is six digits from getRandomNum.
            String urlTempString="http://billing-log.example/charging/log/accessGameLog?random="+getRandomNum(6);

            NetThread nt=new NetThread(urlTempString);
            nt.setRequestMethod("POST");
            // The record bytes are encrypted by DesUtils, built from a fixed string, before being
            // set as the request body.
            nt.setContent(new DesUtils("GameLog").encrypt(info.getBytes()));
            nt.setRequestHeader("content-type", "text/html");
            // The request runs on its own thread; the catch covers only exceptions thrown while
            // building or encrypting the record, and those are printed and ignored.
            nt.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns pwd_len random decimal digits, for example six digits such as 402917. Because
     * nextInt(10) gives 0 to 9, each loop pass appends one digit.
     */
    private static String getRandomNum(int pwd_len){
        final int maxNum = 10;
        int i;
        int count = 0;
        char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        StringBuffer pwd = new StringBuffer("");
        Random r = new Random();
        while(count < pwd_len){
            i = Math.abs(r.nextInt(maxNum));
            if (i >= 0 && i < str.length){
                pwd.append(String.valueOf(str[i]));
                count ++;
            }
        }
        return pwd.toString();
    }

    public void init(int billingType, int index, GameInterface.BillingViewCallBack callback) {

        if (!IsInitialized)
            throw new RuntimeException("Please invoke the InitializeApp() static method");

        // A valid index is 0 to length-1, or USE_ALL_BILLING_INFOS (-2); with 3 entries, both -1
        // and 3 throw. billingInfos is read here, so the initialized check must come first.
        if ((index < 0 && index != USE_ALL_BILLING_INFOS) || index >= billingInfos.length)
            throw new RuntimeException("BillingInfo index " + index + " is invalid");

        mCallback = callback;

        // The null check comes before any view is created, so the callbacks below can call
        // mCallback without checking it.
        if (mCallback == null)
            throw new RuntimeException("BillingViewCallBack can not be null");

        Log.i("BillingView", "Billing Version=" + VERSION_2);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

        // An unknown billingType matches no case, which leaves the view empty and sends no
        // callback.
        switch (billingType) {

            case SMS_BILLING_ONLY:

                if (index != USE_ALL_BILLING_INFOS) {

                    BillingInfo bi = billingInfos[index];

                    if (!bi.isSmsBillingValid())
                        throw new RuntimeException("The SMS billing info is invalid");

                    mKey = bi.netBillingKey;

                    // Shows a single-entry SMS screen with no web fallback.
                    showSmsUI(false, GameTitle, CpName, Tele, bi.smsBillingName, bi.smsBillingPoints, bi.smsBillingKey);

                } else {

                    showSmsUI(false, GameTitle, CpName, Tele);
                }

                break;

            case WEB_BILLING_ONLY:

                if (index == USE_ALL_BILLING_INFOS)
                    throw new RuntimeException("USE_ALL_BILLING_INFOS only support SMS_BILLING_ONLY mode");

                BillingInfo bi = billingInfos[index];

                if (!bi.isNetBillingValid())
                    throw new RuntimeException("The Net billing info is invalid");

                mKey = bi.netBillingKey;

                // Must come before showWebUI, because the web view receives mBillingActivation.
                initBillingActivation();

                showWebUI();

                break;

            case WEB_BILLING_ON_SMS_BILLING_FAILED:

                if (index == USE_ALL_BILLING_INFOS)
                    throw new RuntimeException("USE_ALL_BILLING_INFOS only support SMS_BILLING_ONLY mode");

                BillingInfo biAll = billingInfos[index];

                // Both keys are required up front because this mode may switch from SMS to web
                // billing.
                if (!biAll.isNetBillingValid())
                    throw new RuntimeException("The Net billing info is invalid");

                if (!biAll.isSmsBillingValid())
                    throw new RuntimeException("The SMS billing info is invalid");

                mKey = biAll.netBillingKey;

                // With useWebOnFail true, showSmsUI falls back to the web view when the SIM check
                // fails, or when sending fails and the user agrees.
                showSmsUI(true, GameTitle, CpName, Tele, biAll.smsBillingName, biAll.smsBillingPoints, biAll.smsBillingKey);

                break;
        }
    }

    private void initBillingActivation() {

        mBillingActivation = new CMWebView.BillingActivation() {


            @Override
            public void onActivate(String code) {

                //此处通知游戏主程序，计费成功
                //支付成功的返回值有3个：3012、PC0000X、PC0000Y
                List<String> smsBillingStatusList = new ArrayList<String>(3);
                smsBillingStatusList.add(Status_3012);
                smsBillingStatusList.add(Status_PC0000X);
                smsBillingStatusList.add(Status_PC0000Y);

                // Success is reported only for the three listed codes; every other code is ignored
                // without a callback.
                if (smsBillingStatusList.contains(code)){
                    mCallback.onBillingSuccess();
                }
            }

            @Override
            public void onFinish() {
                //此处通知游戏主程序，计费界面已关闭
                mCallback.onBillingFinish();
            }

            @Override
            public void onCancel() {
                //此处通知游戏主程序，用户手动关闭计费界面
                mCallback.onUserOperCancel();
            }

            // Passes the value of ERROR_WEB_NETWORK_ERROR as a literal.
            @Override
            public void onNetworkError() {
                //此处通知游戏主程序，计费界面因网络错误无法加载
                mCallback.onUserOperError(7);
            }

            // Passes the value of ERROR_WEB_USING_CMWAP_ON_ANDROID_ERROR as a literal.
            @Override
            public void onUsingCMWAPOnAndroid() {
                //此处通知游戏主程序，当前系统是CMWAP
                mCallback.onUserOperError(8);

            }
        };

    }

    private void showSmsUI(final boolean useWebOnFail, final String gameTitle, final String cpName, final String tele, String consumeName, int consumePoints, String consumeCode) {

        boolean isSimReady = SmsView.isSimcardAvailable(getContext());
        String imsi = SmsView.getIMSI(getContext());
        Log.i("BillingView", "Billing IMSI=" + imsi);
        // The SIM counts as usable only if the IMSI is non-empty and contains one of the three
        // listed prefixes somewhere in it; otherwise it is treated as not ready.
        if (TextUtils.isEmpty(imsi) || (imsi.indexOf("46000") <= -1 && imsi.indexOf("46002") <= -1 && imsi.indexOf("46007") <= -1)) {
            Log.i("BillingView", "Billing IMSI is not ChinaMobile");

            isSimReady = false;
        }

        // Without a usable SIM, this falls back to web billing when allowed and otherwise reports
        // ERROR_SMS_SEND_FAILURE with nothing shown.
        if (!isSimReady) {
            if (useWebOnFail) {
                initBillingActivation();
                showWebUI();
            } else {
                mCallback.onUserOperError(6);
            }
            return;
        }

        SmsWebView smsView = new SmsWebView(getContext()) {
            @Override
            public void onSmsSentFailure() {

                if (useWebOnFail) {

                    // Asks the user: yes switches this view to web billing, while no reports error
                    // 6 and then a cancel.
                    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                    b.setTitle("询问").setMessage("短信发送失败，是否使用联网计费？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    initBillingActivation();
                                    showWebUI();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onUserOperError(6);
                            mCallback.onUserOperCancel();
                        }
                    });
                    b.create().show();
                } else {

                    mCallback.onUserOperError(6);
                }

            }

            @Override
            public void onSmsSentSuccess() {

                // Success is followed by finish, so the game receives both callbacks in that
                // order.
                mCallback.onBillingSuccess();
                mCallback.onBillingFinish();

            }

            @Override
            public void onUserCanceled() {

                mCallback.onUserOperCancel();
            }
        };

        smsView.init(gameTitle, cpName, tele, consumeName, consumePoints, consumeCode);

        // Replaces whatever this layout held; a later fallback to web replaces the SMS view the
        // same way.
        removeAllViews();
        addView(smsView);
    }

    /**
     * Multi-option variant used with USE_ALL_BILLING_INFOS. It has no web fallback, so an unusable
     * SIM or a failed send ends in error 6.
     */
    private void showSmsUI(final boolean useWebOnFail, final String gameTitle, final String cpName, final String tele) {

        boolean isSimReady = SmsView.isSimcardAvailable(getContext());
        String imsi = SmsView.getIMSI(getContext());
        Log.i("BillingView", "Billing IMSI=" + imsi);
        if (TextUtils.isEmpty(imsi) || (imsi.indexOf("46000") <= -1 && imsi.indexOf("46002") <= -1 && imsi.indexOf("46007") <= -1)) {
            Log.i("BillingView", "Billing IMSI is not ChinaMobile");

            isSimReady = false;
        }

        if (!isSimReady) {
            mCallback.onUserOperError(6);
            return;
        }

        SmsWebView smsView = new SmsWebView(getContext()) {
            @Override
            public void onSmsSentFailure() {
                mCallback.onUserOperError(6);
            }

            @Override
            public void onSmsSentSuccess() {

                mCallback.onBillingSuccess();
                mCallback.onBillingFinish();

            }

            @Override
            public void onUserCanceled() {

                mCallback.onUserOperCancel();
            }
        };

        // Copies each entry into parallel arrays in the same order; entries are not checked with
        // isSmsBillingValid on this path.
        String[] consumeNames = new String[billingInfos.length];
        String[] consumeCodes = new String[billingInfos.length];
        int[] consumePoints = new int[billingInfos.length];

        int index = 0;
        for (BillingInfo bi : billingInfos) {

            consumeNames[index] = bi.smsBillingName;
            consumeCodes[index] = bi.smsBillingKey;
            consumePoints[index] = bi.smsBillingPoints;
            index++;
        }

        smsView.init(gameTitle, cpName, tele, consumeNames, consumePoints, consumeCodes);

        removeAllViews();
        addView(smsView);
    }

    /**
     * Kept so setContext can reach the current web view; it is null until showWebUI runs.
     */
    CMWebView mWebView = null;

    private void showWebUI() {
        // A new web view is created on each call and initialized with the activation callbacks and
        // key set earlier.
        mWebView = new CMWebView(getContext());
        mWebView.initialize(mBillingActivation, mKey);
        removeAllViews();
        addView(mWebView);
    }

}
