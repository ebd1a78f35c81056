/*
 * Keeps the Android context and activity the SDK works with and detects which network link is
 * active. checkNetwork asks ConnectivityManager about Wi-Fi first, then mobile. It records the
 * result in static fields shared by every instance: the current Const.Network, whether Wi-Fi is in
 * use and whether the cmwap proxy is needed. A per-instance flag caches a successful check, and
 * initialize clears it so the next checkNetwork probes again.
 */
package cn.telvebex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.sdk.network.NetworkChangeReceiver;

public class GameBase {

	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Static, like mUseWiFi and mCurrentNetwork, so a check on one instance changes what every
	 * instance and static getter reports.
	 */
	protected static boolean mUseProxy = false;
	protected Handler mMainThreadHandler;

	// 是否检查过网络
	protected boolean mHasCheckedNetwork = false;

	// 是否使用 WiFi
	protected static boolean mUseWiFi = false;

	/**
	 * Null until setCurrentNetwork or the first checkNetwork runs.
	 */
	protected static Const.Network mCurrentNetwork;

	protected NetworkChangeReceiver mNetworkReceiver;

	/**
	 * Leaves mActivity null; getAppActivity returns null until setAppActivity or initialize is
	 * called.
	 */
	public GameBase(Context context) {

		this.mContext = context;
	}

	public GameBase(Activity act) {

		this.mContext = act;
		this.mActivity = act;
	}

	/**
	 * Uses the activity as both activity and context, passes it to GameInterface's
	 * setFirstActivity, then clears the checked flag so the next checkNetwork reads the device
	 * again.
	 */
	public void initialize(Activity act) {
		this.setAppActivity(act);
		this.setAppContext(act);
		GameInterface.getInstance().setFirstActivity(act);
		this.setHasCheckedNetwork(false);
	}

	/**
	 * Returns true when a link is active, and false when there is no context, no mobile info or no
	 * active link. After a successful check, later calls return true without reading the device
	 * until the checked flag is cleared.
	 */
	public synchronized boolean checkNetwork() {

		if (mContext == null) {
			return false;
		}

		// 已经检测过网络，不再检测
		if (this.hasCheckedNetwork()) {
			return true;
		}

		// Reset before probing, so every false return below leaves NONE with both flags off.
		setCurrentNetwork(Const.Network.NONE);

		Const.Network newNetwork = Const.Network.NONE;
		mUseProxy = false;
		mUseWiFi = false;

		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State wifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// Wi-Fi wins over mobile and never uses the proxy. mUseWiFi is cleared above, so it is true
		// only while Wi-Fi is the network in use.
		if (Util.activeNetwork(wifi)) {
			Util.log("Network", "Network.APType=Wi-Fi");
			newNetwork = Const.Network.WIFI;
			mUseWiFi = true;
			setCurrentNetwork(newNetwork);
			this.setHasCheckedNetwork(true);
			return true;
		}

		NetworkInfo mobileNetwork = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile radio has no mobile network info.
		if (mobileNetwork == null) {
			return false;
		}
		NetworkInfo.State mobile = mobileNetwork.getState();

		Util.log("Network", "Network.APType=" + mobileNetwork.getExtraInfo());

		if (Util.activeNetwork(mobile)) {
			// Example: an active mobile link whose extra info is "cmwap" gives CMWAP with the
			// proxy flag on; "cmnet" or any other value gives CMNET without it.
			if (Const.ANDROID_NETWORK_CMWAP.equals(mobileNetwork
					.getExtraInfo())) {
				mUseProxy = true;
				newNetwork = Const.Network.CMWAP;
			} else {
				mUseProxy = false;
				newNetwork = Const.Network.CMNET;
			}
			setCurrentNetwork(newNetwork);
			this.setHasCheckedNetwork(true);
			return true;
		}
		// Leaving the flag off makes the next call probe again instead of returning a cached true.
		this.setHasCheckedNetwork(false);
		return false;
	}

	// 设置是否使用 WiFi
	public static void setUseWiFi(boolean useWiFi) {

		mUseWiFi = useWiFi;
	}

	// 是否使用 WiFi
	public static boolean isUseWiFi() {

		return mUseWiFi;
	}

	public static boolean isUseProxy() {

		return mUseProxy;
	}

	public static void setUseProxy(boolean newUseProxy) {

		mUseProxy = newUseProxy;
	}

	public void setHasCheckedNetwork(boolean newHasCheckedNetwork) {

		this.mHasCheckedNetwork = newHasCheckedNetwork;
	}

	public boolean hasCheckedNetwork() {

		return mHasCheckedNetwork;
	}

	/**
	 * 设置当前使用的网络
	 *
	 * @param newCurrentNetwork
	 */
	public static void setCurrentNetwork(Const.Network newCurrentNetwork) {

		mCurrentNetwork = newCurrentNetwork;
	}

	/**
	 * 获取当前使用的网络
	 *
	 * @return 当前使用的网络
	 */
	public static Const.Network getCurrentNetwork() {
		return mCurrentNetwork;
	}

	public Context getContext() {

		return this.mContext;
	}

	public void setAppContext(Context appContext) {

		this.mContext = appContext;
	}

	public Activity getAppActivity() {

		return this.mActivity;
	}

	public void setAppActivity(Activity appActivity) {

		this.mActivity = appActivity;
	}

	public void setMainThreadHandler(Handler mainThreadHandler) {

		this.mMainThreadHandler = mainThreadHandler;
	}

	public Handler getMainThreadHandler() {

		return this.mMainThreadHandler;
	}

	public void setNetworkReceiver(NetworkChangeReceiver networkReceiver) {
		this.mNetworkReceiver = networkReceiver;
	}

	public NetworkChangeReceiver getNetworkReceiver() {
		return this.mNetworkReceiver;
	}
}
