/*
 * Holds one process-wide instance, created by initializeApp from an Activity, which keeps that
 * Activity as its context along with a flag set when either of two system property files exists.
 * initializeApp must run before the other static calls, because exit and openUrl read that
 * instance. It also passes the game and billing data on to BillingView.initializeApp. exit stores
 * the caller's callback on the instance and starts GameExitActivity. openUrl sends a VIEW intent
 * to one of two fixed browser components chosen by the flag, and getBillingView builds and
 * configures a BillingView for one purchase.
 */
package cn.telvebex.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.telvebex.gamebilling.BillingInfo;
import cn.telvebex.gamebilling.BillingView;
import cn.telvebex.ui.GameExitActivity;

import java.io.File;

/**
 * 游戏对外全局类
 *
 */
public class GameInterface {

    private Activity mActivity;
    private Context mContext;

    /**
     * Set only by initialize, so it stays null until initializeApp has run, and each later call
     * replaces it with a new instance.
     */
    private static GameInterface sInstance;

    //是否是oms系统
    private boolean mIsOMS = false;

    public static final String G_10086_CN_START = "http://games-portal.example/a/?utm=pl1";
    public static final String G_10086_CN_EXIT = "http://games-portal.example/a/?utm=pl2";
    /**
     * Opened by viewMoreGames through openUrl, so it follows the same browser selection.
     */
    public static final String G_10086_CN_MORE = "http://games-portal.example/a/?utm=pl3";
    //代替R类文件，由于适用SDK，不建议使用
    public static final class ResourceType{
        public static final String DRAWABLE = "drawable";
        public static final String LAYOUT = "layout";
        public static final String ID = "id";
        public static final String STRING = "string";
        public static final String RAW = "raw";
        public static final String ANIM = "anim";
        public static final String STYLE = "style";
        public static final String DIMEN = "dimen";
        public static final String ARRAY = "array";
        public static final String COLOR = "color";
        public static final String MENU = "menu";
        public static final String PLURALS = "plurals";
    }

    public interface GameExitCallback{
        public void onConfirmExit();
        public void onCancelExit();
    }

    /**
     * Written by exit before the exit screen starts, so a later exit call replaces the callback
     * passed to an earlier one.
     */
    private GameExitCallback mExitCallback ;

    public void setExitCallback(GameExitCallback sExitCallback) {
        this.mExitCallback = sExitCallback;
    }

    public GameExitCallback getExitCallback() {
        return mExitCallback;
    }

    /**
     *  游戏退出方法
     * @param callback 游戏退出后作为回调的对象
     */
    public static void exit(GameExitCallback callback){
        // When the stored context is null, this returns without storing the callback and without
        // starting anything.
        if(getInstance().getContext()==null){
            return;
        }
        // The callback is stored first, so it is already on the instance when the exit activity is
        // launched and getExitCallback can return it.
        getInstance().setExitCallback(callback);
        getInstance().getContext().startActivity(new Intent(getInstance().getContext(), GameExitActivity.class));
    }

    public static GameInterface getInstance() {
        return sInstance;
    }

    public void setIsOMS(boolean isOMS) {
        mIsOMS = isOMS;
    }

    public boolean isOMS() {
        return mIsOMS;
    }

    /**
     * The same Activity serves as both activity and context; setContext can later point the
     * context elsewhere without touching the activity.
     */
    public GameInterface(Activity activity){
        setActivity(activity);
        setContext(activity);
    }

    public void setContext(Context context){
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 弹出更多游戏链接
     */
    public static void viewMoreGames(Context context) {
        openUrl(context, G_10086_CN_MORE);
    }

    /**
     * 打开浏览器
     * @param url 要浏览的资源地址
     */
    public static void openUrl(Context context, String url) {
        // A null context makes this call a silent no-op.
        if(context==null){
            return;
        }
        Intent intent = null;

        try {
            // The flag comes from initialize. On API level 8 or higher with the flag set, the
            // intent targets the oms.browser component with the LAUNCHER category; in every other
            // case it targets com.android.browser with the BROWSABLE category.
            if (getInstance().isOMS() && Build.VERSION.SDK_INT > 7) {
                //oms系统，且是2.2以上版本
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("oms.browser",
                        "oms.browser.BrowserActivity"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(new ComponentName("com.android.browser",
                        "com.android.browser.BrowserActivity"));
            }

            // Any failure, such as ActivityNotFoundException when the chosen component is absent,
            // is caught and only printed, so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    //ui的动画完成回调对象
    public interface AnimationCompleteCallback{
        /**
         * 动画完成后调用的方法
         * @param isCompleted 是否是自然结束展现，还是在展现过程中，点击了某个按钮，跳过了展现完成的状态
         */
        public void onAnimationCompleted(boolean isCompleted);
    }

    /**
     * Replaces any previous instance, then checks two fixed paths; if either exists, the instance
     * is flagged for the browser choice in openUrl.
     */
    private static void initialize(Activity act) {

        sInstance = new GameInterface(act);

        // 判断是否是OMS
        File filet1 = new File("/opl/etc/properties.xml");
		File filet2 = new File("/opl/etc/product_properties.xml");
		boolean isOMS = filet1.exists() || filet2.exists();
        getInstance().setIsOMS(isOMS);

    }

    /**
     * 计费结果回调
     */
    public interface BillingViewCallBack{
        /**
         * 计费成功
         */
        public void onBillingSuccess();
        /**
         * 计费界面已关闭
         * <br>
         *
         */
        public void onBillingFinish();
        /**
         * 用户手动终止计费请求
         * <br>
         */
        public void onUserOperCancel();
        /**
         * 计费出错，参数为错误码
         * <br>
         */
        public void onUserOperError(int errorCode);
    }

    /**
     * 游戏初始化，请确保在调用所有接口之前调用此接口
     * @param act 初始化的Activity
     * @param gameTitle 游戏名称
     * @param cpName CP名称
     * @param tele CP电话
     * @param gameId 游戏代码，为空时使用"0000"
     * @param infos 计费策略信息
     */

    public static void initializeApp(Activity act, String gameTitle, String cpName, String tele, String gameId,BillingInfo[] infos) {

        // The instance is created first, so it exists even if BillingView.initializeApp then
        // throws on a null or empty infos array.
        initialize(act);
        BillingView.initializeApp(act, gameTitle, cpName, tele, gameId, infos);

    }

    /**
     * <font color="red">需要在UI线程中，进行调用;
     * 在调用此方法之前，请确保已执行了initializeApp()方法，否则将抛出异常;
     * </font><br>
     * 本方法指定使用的计费模式：<br>
     * BillingView.SMS_BILLING_ONLY ：短信计费模式只使用短信计费代码;<br>
     * BillingView.WEB_BILLING_ONLY ：网络计费模式只使用网络计费代码;<br>
     * BillingView.WEB_BILLING_ON_SMS_BILLING_FAILED :短信和网络计费模式：首选支持短信计费方式，但是当短信计费失败时，提示用户使用网络计费;
     * @param billingType 指定计费的方式
     * @param index 指定使用哪一套计费代码,如果使用全部代码，请指定为BillingView.USE_ALL_BILLING_INFOS（仅支持短信计费模式）;<br>
     *              如果只使用某一套代码，请指定代码在数组中的索引，例如如果只使用BillingInfos[0]进行计费，请指定index=0;<br>
     * @param callback 计费结束后回调的对象
     * @throws RuntimeException 非法使用本类时会抛出运行时异常
     */
    public static BillingView getBillingView(Context ctx,int billingType,int index,BillingViewCallBack callback) {
        // A fresh view is built on each call. init throws RuntimeException if initializeApp has
        // not run, the index is out of range, or the callback is null.
        BillingView bv=new BillingView(ctx);
        bv.init(billingType, index, callback);
        return bv;
    }

}
