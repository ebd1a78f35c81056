/*
 * Acts as a process-wide singleton entry point for in-game payment. initializeApp builds the
 * instance from a DES-encrypted charge file and a plain consume-code list, registers a
 * connectivity receiver and records a first-install flag. It then checks the network on a
 * background thread and asks a main-thread handler to upload device info. Billing calls turn
 * charge-point indexes (the last three characters of consumer codes) and a billing type into an
 * Intent for BillingActivity, or into an embedded BillingView. Activation and install flags live
 * in the "game_active" preferences keyed by device ID, while in-memory maps hold pending results
 * and last-billing times; forceExit clears this state and drops the singleton.
 */
package cn.telvebex.gamebilling.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.activity.GameExitActivity;
import cn.telvebex.gamebilling.request.BaseRequest;
import cn.telvebex.gamebilling.request.Client;
import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.gamebilling.response.ChargePointListResponse;
import cn.telvebex.gamebilling.view.BillingView;
import cn.telvebex.gamebilling.view.OpeningAnimation;
import cn.telvebex.sdk.network.NetThread;
import cn.telvebex.sdk.network.NetworkChangeReceiver;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ServerException;
import cn.telvebex.sdk.sms.TelephonyMgr;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.DESEncode;
import cn.telvebex.sdk.util.DESUtils;
import cn.telvebex.sdk.util.GameBase;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

public class GameInterface extends GameBase {

    /**
     * Passed as both constructor arguments when the request Client is created on the UI thread
     * during initializeApp.
     */
    private static final String SIGNER = "YOUR_CLIENT_SIGNER";
    /**
     * Stored DES-encrypted as the activation value; getActivateFlag treats only a decrypted match
     * of ACTIVE_YES, ignoring case, as activated.
     */
    private static final String ACTIVE_YES = "cmgc_ch";
    private static final String ACTIVE_NO = "cmgc_sh";

    /**
     * Replaced on every initializeApp call and set to null by forceExit; static entry points read
     * it through getInstance and mostly return early when it is null.
     */
    private static GameInterface sInstance;

    private GameExitCallback mExitCallback;

    private String mGameName;
    private String mCpName;
    private String mCpTel;
    private Charge mCharge;
    private List<ChargePoint> mChargePoints;
    private Client mClient;
    /**
     * Guard read by uploadDeviceInfo, which returns without posting anything while it is true.
     */
    private boolean mHasUploadDeviceInfo;
    private BillingCallback mBillingCallback;
    private Activity mFirstActivity;
    /**
     * Created by the five-argument initializeApp for a one-shot BillingTimerTask; cancelled and
     * set to null in forceExit.
     */
    private Timer mTimerForBilling;

    /**
     * Result code per billing index; getBillingResult hands an entry out once and removes it.
     */
    private Map<String, Integer> mBillingResults = new HashMap<String, Integer>();
    /**
     * Last start time in milliseconds per billing key, read by isMoreTimeBilling for its 30 second
     * throttle and cleared by removeBillingKey.
     */
    private Map<String, Long> mLastBilling = new HashMap<String, Long>();
    /**
     * Last three characters of the first charge point's consumer code; used as the index whenever
     * a caller supplies none.
     */
    private String mFirstBillingIndex;

    /**
     * Static, so the setting outlives the singleton being reset by forceExit.
     */
    private static boolean sMusicEnabled;

    public GameInterface(Activity activity) {
        super(activity);
    }

    /**
     * Reads Charge.xml, DES-decrypts it and turns every '&' into "&amp;" so raw ampersands survive
     * XML parsing; returns null if any step throws or the parsed object is not a Charge.
     */
    public static Charge getDecryptCharge(Context context){
        Charge charge = null;
        String decryptCharge = Util.readFile(context, "Charge.xml");
        try {
            byte[] sourceStr = DESUtils.decryptDES(decryptCharge);
            String realStr = new String(sourceStr).replace("&", "&amp;");
            Object obj = Util.getObjectFromXml(realStr.getBytes("UTF-8"));
            if (obj instanceof Charge) {
                charge = (Charge) obj;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charge;
    }

    /**
     * Parses ConsumeCodeInfo.xml as plain XML, with no decryption, and returns the charge points
     * of a ChargePointListResponse, or null for any other parsed type.
     */
    public static List<ChargePoint> getChargePoints(Context context){
        List<ChargePoint> chargePoints = null;
        String conSumeCode = Util.readFile(context, "ConsumeCodeInfo.xml");
        try {
            Object obj = Util.getObjectFromXml(conSumeCode.getBytes("UTF-8"));
            if (obj instanceof ChargePointListResponse) {
                ChargePointListResponse respObj = (ChargePointListResponse) obj;
                chargePoints = respObj.getChargePoints();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return chargePoints;
    }

    public static void initializeApp(final Activity main, String gameName, String cpName, String cpTel) {
        // Resource types are registered before getDecryptCharge and getChargePoints parse the
        // config below.
        registerClass();
        ResourcesUtil.init(main);
        sInstance = new GameInterface(main);
        sInstance.initialize(main);
        // The DPI ratio is computed only while OpeningAnimation.sRatio is still 0, so later calls
        // reuse it.
        if(OpeningAnimation.sRatio == 0){
            new OpeningAnimation(main).getDpiRatio(Util.isLowVersion());
        }
        getInstance().registerReceiver();
        getInstance().setGameName(gameName);
        getInstance().setCpName(cpName);
        getInstance().setCpTel(cpTel);
        getInstance().setCharge(getDecryptCharge(main));
        getInstance().setChargePoints(getChargePoints(main));
        getInstance().getNetworkReceiver().setListening(true);

        // Throws when there are no charge points or the first code is shorter than three
        // characters, which aborts initialization before the install flag is written.
        getInstance().generateFirstBillingIndex();

        // An empty flag means first launch on this device ID; the random value saved here is later
        // sent as a field of the device info.
        String installFlag = getInstallFlag();
        if (TextUtils.isEmpty(installFlag)) {
            /*
             * 首次安装打开游戏，保存标志
             */
            saveInstallLog();
        }

        // Both config files must load, otherwise initialization throws; the handler and Client are
        // built on the UI thread through runOnUiThread.
        if (getInstance().getCharge() != null && getInstance().getChargePoints() != null) {
            main.runOnUiThread(new Runnable() {
                public void run() {
                    // What 0 (network available) triggers the one-time device info upload; -1 is
                    // ignored.
                    getInstance().setMainThreadHandler(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                getInstance().uploadDeviceInfo(main);
                            }
                        }
                    });
                    getInstance().setClient(new Client(SIGNER, SIGNER));
                }
            });
            // When initializeApp runs on the UI thread, runOnUiThread executes the Runnable at
            // once, so the handler exists before this thread reads it.
            Thread check = new Thread() {
                @Override
                public void run() {
                    if (getInstance().checkNetwork()) {
                        getInstance().getMainThreadHandler().sendEmptyMessage(0);
                    } else {
                        getInstance().getMainThreadHandler().sendEmptyMessage(-1);
                    }
                }
            };
            check.start();
        } else {
            throw new RuntimeException("Cannot find billing information");
        }
    }

    /**
     * Also schedules a one-shot BillingTimerTask for the first index after time4Billing
     * milliseconds, unless that index is already activated or a timer is already set.
     */
    public static void initializeApp(final Activity main, String gameName, String cpName, String cpTel, final int time4Billing) {
        initializeApp(main,gameName,cpName,cpTel);
        final String billingIndex = getInstance().getFirstBillingIndex();
        if(getActivateFlag(billingIndex)){
            return;
        }
        if(getInstance().getTimerForBilling() == null){
            getInstance().setTimerForBilling(new Timer());
            getInstance().getTimerForBilling().schedule(new BillingTimerTask(billingIndex,main), time4Billing);
        }
    }

    private void generateFirstBillingIndex() {
        List<ChargePoint> chargePoints = getInstance().getChargePoints();
        if (chargePoints != null && !chargePoints.isEmpty()) {
            final ChargePoint firstChargePoint = chargePoints.get(0);
            final String billingCode = firstChargePoint.getConsumerCode();
            if(TextUtils.isEmpty(billingCode) || billingCode.length() < 3){
                throw new RuntimeException("Cannot find available billing code.");
            }
            // For example, a consumer code ending in "601" gives first billing index "601".
            setFirstBillingIndex(billingCode.substring(billingCode.length() - 3));
        } else {
            throw new RuntimeException("Cannot find charge information, be sure that your game have add a avail config file.");
        }
    }

    private static void registerClass() {
        Resource.registerSubclass(Charge.getResourceClass());
        Resource.registerSubclass(ChargePoint.getResourceClass());
        Resource.registerSubclass(ChargePointListResponse.getResourceClass());
        Resource.registerSubclass(ServerException.getResourceClass());
    }

    /**
     * Picks the indexes as follows: with no charge points or no arguments, the first index is
     * used; a single "-2" expands to every charge point; anything else is passed through. It then
     * starts BillingActivity with the indexes, the billing type and the repeat flag.
     */
    private static void startBilling(boolean useSms, boolean isRepeated, String... billingIndexs) {
        if (getInstance() == null || getInstance().getContext() == null) {
            Util.log("GameBilling", "No available context, please confirm that you had initialize the SDK.");
            return;
        }
        Intent in = new Intent();
        if(getInstance().getChargePoints() == null || getInstance().getChargePoints().isEmpty()){
            in.putExtra(BillingActivity.KEY_INDEXS,new String[]{getInstance().getFirstBillingIndex()});
        }else{
            if(billingIndexs == null || billingIndexs.length == 0){
                in.putExtra(BillingActivity.KEY_INDEXS,new String[]{getInstance().getFirstBillingIndex()});
            }else if(billingIndexs.length == 1 && "-2".equals(billingIndexs[0])){
                String[] allIndexs = new String[getInstance().getChargePoints().size()];
                int i = 0;
                for(ChargePoint chargePoint : getInstance().getChargePoints()){
                    String code = chargePoint.getConsumerCode();
                    if(TextUtils.isEmpty(code) || code.length() < 3){
                        continue;
                    }
                    allIndexs[i++] = code.substring(code.length()-3);
                }
                in.putExtra(BillingActivity.KEY_INDEXS,allIndexs);
            }else{
                in.putExtra(BillingActivity.KEY_INDEXS,billingIndexs);
            }
        }
        // Type 0 is chosen whenever useSms is set; otherwise 1 when isUseProxy() holds and 2 in
        // all other cases.
        int billingType;
        if(useSms){
            billingType = 0;
        }else if(isUseProxy()){
            billingType = 1;
        }else{
            billingType = 2;
        }
        in.putExtra(BillingActivity.KEY_BILLING_TYPE,billingType);
        in.putExtra(BillingActivity.KEY_REPEATED_FLAG,isRepeated);
        in.setClassName(getInstance().getContext().getPackageName(), BillingActivity.class.getName());
        getInstance().getContext().startActivity(in);
    }

    /**
     * Stores the callback on the singleton before the activity starts, so BillingActivity can
     * reach it through getBillingCallback.
     */
    public static void doBilling(boolean useSms, boolean isRepeated, String billingIndex, BillingCallback callback) {
        if(getInstance() != null){
            getInstance().setBillingCallback(callback);
        }
        startBilling(useSms, isRepeated, billingIndex);
    }

    /**
     * The varargs overload always requests SMS billing (useSms true).
     */
    public static void doBilling(BillingCallback callback, boolean isRepeated, String... billingIndexs) {
        if(getInstance() != null){
            getInstance().setBillingCallback(callback);
        }
        startBilling(true, isRepeated, billingIndexs);
    }

    /**
     * Leaves whatever callback was stored earlier in place.
     */
    public static void doBilling(boolean useSms, boolean isRepeated, String billingIndex) {
        startBilling(useSms, isRepeated, billingIndex);
    }

    /**
     * Any orientation other than landscape counts as portrait. Type 0 without a usable SIM, and
     * types 1 and 2, are re-resolved from the current network: CMWAP gives 1, anything else 2.
     * Indexes follow the same "-2" expansion as startBilling.
     */
    public static BillingView getBillingView(Context ctx, int billingType, BillingViewCallBack callback, String... billingIndexs) {
        boolean isPortraitMode = ctx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if(billingType == 0 && !TelephonyMgr.isSimcardOK(ctx) ||
                billingType == 1 || billingType == 2){
            if (Const.Network.CMWAP.equals(getCurrentNetwork())) {
                billingType = 1;
            } else {
                billingType = 2;
            }
        }
        BillingView billingView = new BillingView(ctx, billingType);
        billingView.setCallback(callback);
        if(billingIndexs.length == 1 && "-2".equals(billingIndexs[0])){
            String[] allIndexs = new String[getInstance().getChargePoints().size()];
            int i = 0;
            for(ChargePoint chargePoint : getInstance().getChargePoints()){
                String code = chargePoint.getConsumerCode();
                if(TextUtils.isEmpty(code) || code.length() < 3){
                    continue;
                }
                allIndexs[i++] = code.substring(code.length()-3);
            }
            billingView.initView(isPortraitMode, allIndexs);
        }else{
            billingView.initView(isPortraitMode,billingIndexs);
        }

        billingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return billingView;
    }

    /**
     * 检查指定计费点是否已经激活过，如果结果是false再进行激活.
     * @param billingIndex
     * @return true已激活过false未激活过
     */
    public static boolean getActivateFlag(String billingIndex) {
        if(getInstance() == null || getInstance().getContext() == null){
            return false;
        }
        String result;
        TelephonyManager tm = (TelephonyManager) getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The key joins the index and device ID, e.g. "active_flag_601_" plus the ID, and is then
        // DES-encrypted to a string.
        String key = "active_flag_" + billingIndex + "_" + tm.getDeviceId();
        try {
            // If UTF-8 encoding failed, the key would stay in plain text and never match keys
            // written by setActivateFlag.
            key = DESUtils.encryptToString(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = getInstance().getContext().getSharedPreferences("game_active", Context.MODE_PRIVATE);
        result = sp.getString(key, null);
        if(TextUtils.isEmpty(result)){
            return false;
        }
        // The stored value is read as hex, converted to bytes and decrypted, mirroring the
        // encryptToString call in setActivateFlag.
        result = DESUtils.decryptToString(DESUtils.hexStringToBytes(result));
        return ACTIVE_YES.equalsIgnoreCase(result);
    }

    /**
     * 设置指定计费点激活的状态.
     * @param flag true记录已激活false记录未激活
     */
    public static void setActivateFlag(String billingIndex, boolean flag) {
        if(getInstance() == null || getInstance().getContext() == null){
            return;
        }
        TelephonyManager tm = (TelephonyManager) getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String key = "active_flag_" + billingIndex + "_" + tm.getDeviceId();
        // Both key and value are encrypted the same way getActivateFlag expects, so a stored flag
        // round-trips.
        String value = (flag ? ACTIVE_YES : ACTIVE_NO);
        try {
            key = DESUtils.encryptToString(key.getBytes("UTF-8"));
            value = DESUtils.encryptToString(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = getInstance().getContext().getSharedPreferences("game_active", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously, so a getActivateFlag call right after this sees the new
        // value.
        edit.commit();
    }

    /**
     * 记录游戏首次安装并启动.
     */
    private static void saveInstallLog() {
        if(getInstance() == null || getInstance().getContext() == null){
            return;
        }
        TelephonyManager tm = (TelephonyManager) getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike the activation keys, this key is not encrypted; it shares the "game_active" file.
        String key = "install_flag__" + tm.getDeviceId();
        SharedPreferences sp = getInstance().getContext().getSharedPreferences("game_active", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Any non-empty value marks the install, and a random six-digit string is stored here.
        edit.putString(key, getInstance().getRandomNum(6));
        edit.commit();
    }

    /**
     * 检查是否已经首次安装过.
     */
    private static String getInstallFlag() {
        if(getInstance() == null || getInstance().getContext() == null){
            return null;
        }
        TelephonyManager tm = (TelephonyManager) getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String key = "install_flag__" + tm.getDeviceId();
        SharedPreferences sp = getInstance().getContext().getSharedPreferences("game_active", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * 记录一次计费的结果
     */
    public static void setBillingResult(String billingIndex, int billingResult) {
        // With no singleton the NullPointerException is caught and the result is dropped.
        try {
            getInstance().getBillingResults().put(billingIndex, billingResult);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一次计费的结果
     */
    public static int getBillingResult(String billingIndex) {
        // Read-once: a stored code is returned and removed, so a second call for the same index
        // gives 0; 0 is also returned when nothing is stored or there is no singleton.
        try {
            int ret = 0;
            if (getInstance().getBillingResults().containsKey(billingIndex)) {
                ret = getInstance().getBillingResults().get(billingIndex);
                getInstance().getBillingResults().remove(billingIndex);
            }
            return ret;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 判断一次计费是否过于频繁
     */
    public static boolean isMoreTimeBilling(String billingKey) {
        // Returns true and shows an error when the key was started within the last 30,000 ms;
        // otherwise it records now and returns false. For example, a start at t and a call at t+20
        // s is rejected without updating the time, while a call at t+31 s passes and records t+31
        // s.
        if(getInstance() == null || getInstance().getLastBilling() == null){
            return false;
        }
        Map<String,Long> lastBillingMap = getInstance().getLastBilling();
        if (lastBillingMap.containsKey(billingKey) &&
                (System.currentTimeMillis() - lastBillingMap.get(billingKey)) <= 30 * 1000) {
            Util.showMessage(getInstance().getContext(), ResourcesUtil.getString("gc_billing_more_time_error"));
            return true;
        }
        lastBillingMap.put(billingKey, System.currentTimeMillis());
        return false;
    }

    /**
     * 恢复一次计费的可用状态，使得又可以进行计费操作.
     */
    public static void removeBillingKey(String billingKey) {
        // Removing the timestamp lets the key pass isMoreTimeBilling again at once, before its 30
        // seconds run out.
        if(getInstance() == null || getInstance().getLastBilling() == null){
            return;
        }
        Map<String,Long> lastBillingMap = getInstance().getLastBilling();
        if (lastBillingMap.containsKey(billingKey)) {
            lastBillingMap.remove(billingKey);
        }
    }

    public static void removeBillingKey(List<String> billingKeys) {
        if(getInstance() == null || getInstance().getLastBilling() == null){
            return;
        }
        Map<String,Long> lastBillingMap = getInstance().getLastBilling();
        // Keys absent from the map are skipped.
        for(String billingKey : billingKeys){
            if (lastBillingMap.containsKey(billingKey)) {
                lastBillingMap.remove(billingKey);
            }
        }
    }

    public static void viewMoreGames(Context context) {
        // Opens a fixed games page through openUrl.
        openUrl(context, "http://games.portal.example/a/?utm=pl3");
    }

    public final void makeRequest(final BaseRequest req) {
        // Public entry that runs the network pre-checks before handing the request to the Client.
        execRequest(req);
    }

    private void execRequest(BaseRequest req) {
        // The checks run in order: no connection, airplane mode, then several networks at once.
        // The first that applies reports a localized message through onResponseError, and the
        // request is not sent.
        if (!Util.isNetworkConnected(mContext)) {
            req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_billing_check_network")));
            return;
        }
        if (Util.isAirplaneModeOn(mContext)) {
            req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_billing_network_airplane")));
            return;
        }
        if (Util.isAvailableMultiNetworks(mContext)) {
            req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_billing_network_multi")));
            return;
        }

        getClient().makeRequest(req);
    }

    public static void openUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            // The Intent names the stock browser component explicitly; if that activity is
            // missing, startActivity throws, the exception is printed and nothing opens.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the exit callback, then opens GameExitActivity; isNoConfirmUI is forwarded so that
     * activity can skip its confirmation screen.
     */
    public static void exit(boolean isNoConfirmUI, GameExitCallback callback) {
        if (getInstance() != null && getInstance().getContext() != null) {
            getInstance().setExitCallback(callback);
            Intent intent = new Intent(getInstance().getContext(), GameExitActivity.class);
            intent.putExtra(GameExitActivity.KEY_EXIT_NO_CONFIRM, isNoConfirmUI);
            getInstance().getContext().startActivity(intent);
        }
    }

    public static void exit(GameExitCallback callback) {
        exit(false, callback);
    }

    public static void exit() {
        if (getInstance() == null || getInstance().getContext() == null) {
            return;
        }
        Intent in = new Intent();
        // Asks GameExitActivity to exit directly; no exit callback is set on this path.
        in.putExtra(GameExitActivity.KEY_EXIT_DIRECTLY, true);
        in.setClassName(getInstance().getContext().getPackageName(), GameExitActivity.class.getName());
        getInstance().getContext().startActivity(in);
    }

    public static void exitApp() {
        if (getInstance() != null) {
            // Only the singleton's own state is torn down; nothing happens when there is no
            // instance.
            getInstance().forceExit();
        }
    }

    /**
     * Clears both maps, cancels the timer, unregisters the receiver, finishes the first activity
     * and drops the singleton, in that order. An exception stops the remaining steps, so, for
     * example, sInstance could stay set.
     */
    private void forceExit(){
        try {
            getBillingResults().clear();
            getLastBilling().clear();
            if(getTimerForBilling() != null){
                getTimerForBilling().cancel();
                setTimerForBilling(null);
            }
            unRegisterReceiver();
            if(getFirstActivity() != null && !getFirstActivity().isFinishing()){
                getFirstActivity().finish();
                setFirstActivity(null);
            }
            sInstance = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is created on each call and registered on mActivity; unRegisterReceiver
        // releases only the latest one held in mNetworkReceiver.
        mNetworkReceiver = new NetworkChangeReceiver();
        mActivity.registerReceiver(mNetworkReceiver, filter);
    }

    public void unRegisterReceiver() {
        if (mNetworkReceiver != null) {
            mActivity.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * Posts one comma-separated record of 13 fields built from device, network, user-agent and
     * charge data. It returns early when there is no singleton, the upload flag is set or no
     * Charge is loaded.
     */
    public void uploadDeviceInfo(Activity activity) {
        if (getInstance() == null) {
            return;
        }
        if (isHasUploadDeviceInfo()) {
            return;
        }
        if (mCharge == null) {
            return;
        }
        int width = 0;
        int height = 0;
        if(activity != null){
            Display display = activity.getWindowManager().getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
            // Swaps so width is the shorter side; a 1920x1080 landscape display gives the screen
            // field "1080_1920".
            if(width > height){
                width = display.getHeight();
                height = display.getWidth();
            }
        }
        TelephonyManager tm = (TelephonyManager) getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String network = getCurrentNetwork() + "";
        // Creating a WebView needs the UI thread, which holds when this is reached from the
        // main-thread handler set in initializeApp. Base64 flag 0 (DEFAULT) wraps long output with
        // line breaks.
        String ua = Base64.encodeToString(new WebView(getInstance().getContext()).getSettings().getUserAgentString().getBytes(), 0);
        String channelId = mCharge.getOnlineGameCHID();
        String gameName = getInstance().getGameName();
        String imei = tm.getDeviceId();
        String imsi = tm.getSubscriberId();
        String screen = width + "_" + height;
        String content = "";
        // Sends the stored random install value, or null if none was saved.
        String isFirstInstalled = getInstallFlag();
        try {
            // If formatting throws, content stays "" and an empty record is still encrypted and
            // posted.
            content = Util.format("{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12}", imei, imsi, isFirstInstalled, Build.MANUFACTURER,
                    Build.MODEL, Build.VERSION.RELEASE, screen, network, ua, mCharge.getBuyUrl(),
                    channelId, gameName, mCharge.getBuySms());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startDeviceInfoThread(content);
    }

    private void startDeviceInfoThread(String content) {
        try {
            // Builds an HTTP POST with a random six-digit query value and a DES-encrypted body,
            // then starts the NetThread; no response is handled here.
            NetThread thread = new NetThread("http://log.billing.example/charging/log/accessGameLog?random=" + getRandomNum(6));
            thread.setRequestMethod("POST");
            thread.setContent(new DESEncode("YOUR_GAME_LOG_KEY").encrypt(content.getBytes()));
            thread.setRequestHeader("content-type", "text/html");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each character is an independent digit 0 to 9 and leading zeros are kept, so len 6 can give
     * "042917".
     */
    private String getRandomNum(int len) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int seed = random.nextInt(10);
            sb.append(String.valueOf(seed));
        }
        return sb.toString();
    }

    public void setExitCallback(GameExitCallback exitCallback) {
        this.mExitCallback = exitCallback;
    }

    public GameExitCallback getExitCallback() {
        return mExitCallback;
    }

    /**
     * Null before initializeApp and after a completed forceExit.
     */
    public static final GameInterface getInstance() {
        return sInstance;
    }

    public static final void setInstance(GameInterface instance) {
        sInstance = instance;
    }

    public final void setGameName(String gameName){
        mGameName = gameName;
    }

    public final String getGameName(){
        return mGameName;
    }

    public final void setCpName(String cpName){
        mCpName = cpName;
    }

    public final String getCpName(){
        return mCpName;
    }

    public final void setCpTel(String cpTel){
        mCpTel = cpTel;
    }

    public final String getCpTel(){
        return mCpTel;
    }

    public final void setCharge(Charge charge){
        mCharge = charge;
    }

    public final Charge getCharge(){
        return mCharge;
    }

    public final void setChargePoints(List<ChargePoint> chargePoints){
        mChargePoints = chargePoints;
    }

    public final List<ChargePoint> getChargePoints(){
        return mChargePoints;
    }

    public void setClient(Client client) {
        mClient = client;
    }

    public Client getClient() {
        return mClient;
    }

    public void setHasUploadDeviceInfo(boolean hasUploadDeviceInfo) {
        mHasUploadDeviceInfo = hasUploadDeviceInfo;
    }

    public boolean isHasUploadDeviceInfo() {
        return mHasUploadDeviceInfo;
    }

    public void setBillingCallback(BillingCallback billingCallback) {
        this.mBillingCallback = billingCallback;
    }

    public BillingCallback getBillingCallback() {
        return mBillingCallback;
    }

    public void setFirstActivity(Activity firstActivity) {
        this.mFirstActivity = firstActivity;
    }

    public Activity getFirstActivity() {
        return mFirstActivity;
    }

    public void setTimerForBilling(Timer timerForBilling) {
        this.mTimerForBilling = timerForBilling;
    }

    public Timer getTimerForBilling() {
        return mTimerForBilling;
    }

    public static void setMusicEnabled(boolean isMusicEnabled) {
        GameInterface.sMusicEnabled = isMusicEnabled;
    }

    public static boolean isMusicEnabled() {
        return sMusicEnabled;
    }

    /**
     * Replaces the whole map that setBillingResult and getBillingResult use.
     */
    public void setBillingResults(Map<String,Integer> billingResults){
        this.mBillingResults = billingResults;
    }

    public Map<String,Integer> getBillingResults(){
        return this.mBillingResults;
    }

    public Map<String, Long> getLastBilling() {
        return mLastBilling;
    }

    public void setLastBilling(Map<String, Long> lastBilling) {
        this.mLastBilling = lastBilling;
    }

    public void setFirstBillingIndex(String firstBillingIndex){
        mFirstBillingIndex = firstBillingIndex;
    }

    public String getFirstBillingIndex(){
        return mFirstBillingIndex;
    }

    /**
     * Stored by exit(boolean, GameExitCallback) and read back through getExitCallback.
     */
    public static interface GameExitCallback {

        void onConfirmExit();

        void onCancelExit();
    }

    /**
     * Stored by the callback-taking doBilling overloads and read back through getBillingCallback.
     */
    public static interface BillingCallback {

        void onBillingSuccess();

        void onBillingFail();

        void onUserOperCancel();
    }

    /**
     * Passed to the BillingView built in getBillingView.
     */
    public static interface BillingViewCallBack {


        void onBillingSuccess();

        void onBillingFinish();

        void onUserOperCancel();

        void onUserOperError(int errorCode);
    }

    public static interface AnimationCompleteCallback {

        public void onAnimationCompleted(boolean isSuccess);
    }
}
