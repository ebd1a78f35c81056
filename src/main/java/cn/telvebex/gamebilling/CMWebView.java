/*
 * Hosts a remote billing activation page in a WebView and forwards that page's JavaScript calls to
 * a BillingActivation callback. initialize decides whether the device is an OMS platform from the
 * presence of two property files and builds the page URL from gKey. init then checks the SIM card,
 * Wi-Fi and mobile network: on OMS it may fall back to a wap connection through a proxy, and
 * elsewhere it rejects cmwap. Only then does it configure the WebView and load the page.
 * checkNetwork keeps a ConnectByAp helper in a field, and release disconnects it, so release
 * belongs at the end of the billing session.
 */
package cn.telvebex.gamebilling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.telvebex.gamebilling.network.ConnectByAp;
import cn.telvebex.gamebilling.network.NetThread;
import cn.telvebex.gamebilling.network.WifiAdmin;

import java.io.File;

public class CMWebView extends WebView
{
	public static final String Status_PC0000X="PC0000X";
	public static final String Status_PC0000Y="PC0000Y";
	public static final String Status_3012="3012";
	
	private Context mContext=null;
	private ConnectByAp mConnectionHelper=null;
	private WifiAdmin mWifiAdmin = null;
	
	/**
	 * Set by initialize on every call; init reads it to choose between the OMS network path and
	 * the plain Android one.
	 */
	private boolean isOMS=false;
	/**
	 * Static, so it is shared by all instances; it is set to true once the wap proxy is installed
	 * and is not cleared anywhere in this class.
	 */
	public static boolean useProxy=false;
	
	public CMWebView(Context context)
	{
		super(context);
		mContext=context;
	}
	
	public CMWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext=context;
	}
	
	public CMWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext=context;
	}
	
	/**
	 * 设置Context
	 * 
	 * @param context
	 */
	public void setContext(Context context)
	{
		mContext=context;
	}
	
	/**
	 * 显示计费服务界面，并加载url指向的激活页面
	 * 
	 * @param ba
	 *            计费接口参数
	 */
	public void initialize(BillingActivation ba,String gKey)
	{
		File file=new File("/opl/etc/properties.xml");
		File file2=new File("/opl/etc/product_properties.xml");
		// Either file being present is enough to mark the device as OMS.
		if(file.exists()||file2.exists())
		{
			isOMS=true;
		}
		else
		{
			isOMS=false;
		}
		
		// gKey goes in as the gkey query parameter exactly as passed.
		String _url="http://omsjf.cmgame.com/charging/index?gkey="+gKey;
		
		init(ba,_url);
	}
	
	/**
	 * Each failure branch reports through ba and returns before any WebView setup, so nothing is
	 * loaded after onNetworkError or onUsingCMWAPOnAndroid.
	 */
	private void init(final BillingActivation ba, final String url)
	{
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// The null check runs only after the layout params are set, so a null ba still changes the
		// layout before the exception.
		if (ba == null)
			throw new RuntimeException("BillingActivation interface is not set correctly");
		
		mWifiAdmin = new WifiAdmin(this.getContext());
		
		// 无SIM卡且WiFi未连接时无法激活
		if (!isSimcardAvailable(this.getContext()) && !(mWifiAdmin.isWifiEnabled() && (mWifiAdmin.getNetworkId() >= 0)))
		{
			ba.onNetworkError();
			return;
		}
		
		Toast.makeText(CMWebView.this.getContext(), "正在连接激活服务器，请稍候", Toast.LENGTH_SHORT).show();
		if(isOMS){
			// On OMS, when no connected network reports ap type "internet", it tries to bring up
			// "wap" through checkNetwork with a 10000 ms limit. If that fails, activation ends
			// with onNetworkError.
			if (!isNetworkAvailable(this.getContext(),"internet"))
			{
				if(checkNetwork(this.getContext())){
					useProxy=true;
					// Routes the WebView's traffic through the fixed proxy host on port 80 for the
					// rest of this session.
					WebSettings.setProxy(this.getContext(), "10.0.0.172", 80);
					Log.v("CMGameBilling", "Access service through cmwap");
				}else{
					Log.v("CMGameBilling", "OMS cmwap is not available");
					ba.onNetworkError();
					return;
				}
			}
		}else{
			// The type comes from getAvailableNetwork, which takes the first connected entry and
			// returns null when nothing is connected.
			String network = getAvailableNetwork(this.getContext());
			if (network == null)
			{
				Log.v("CMGameBilling", "Android network is not available");
				ba.onNetworkError();
				return;
			}
			else if (network.toLowerCase().trim().equals("cmwap"))
			{
				Log.v("CMGameBilling", "Android is using cmwap");
				ba.onUsingCMWAPOnAndroid();
				return;
			}
		}
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSaveFormData(false);
		getSettings().setSavePassword(false);
		getSettings().setSupportZoom(true);
		// With caching disabled, each load fetches the billing page again.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// The page reaches BillingInterface's methods through the global JavaScript object
		// "iBilling".
		addJavascriptInterface(new BillingInterface(ba), "iBilling");
		setWebChromeClient(new BillingWebChromeClient());
		setWebViewClient(new BillingWebViewClient());
		
		// On connected Wi-Fi, a NetThread probe must succeed before the page loads. The Handler
		// binds to the looper of the thread that runs init, so its replies arrive there, and
		// message codes other than the three handled are ignored.
		if(mWifiAdmin.isWifiEnabled()&&mWifiAdmin.getNetworkId()>-1){
			String testurl="http://www.baidu.com";
			NetThread netThread=new NetThread(testurl);
			netThread.setHandler(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// 4100: 连通成功；4112/4113: 连通失败
					if(msg.what==4100){
						loadUrl(url);
					}else if(msg.what==4112||msg.what==4113){
						ba.onNetworkError();
						return;
					}
				}
				
			});
			netThread.start();
		}else{
			// Without connected Wi-Fi, the mobile checks above already passed, so the page loads
			// right away.
			loadUrl(url);
		}
		
	}
	
	/**
	 * 判断是否有SIM卡可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSimcardAvailable(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY){
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 判断当前是否有网络可用
	 * 
	 * @param context
	 * @return
	 */
	public static String getAvailableNetwork(Context context)
	{
		// Returns the ap type of the first CONNECTED entry in getAllNetworkInfo order. It returns
		// null when the manager is missing, the array is null or no entry is connected.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			Log.w("CMGameBilling", "couldn't get connectivity manager");
		}
		else
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						Log.v("CMGameBilling", "network is available");
						return getAPType(info[i]);
					}
				}
			}
		}
		Log.v("CMGameBilling", "network is not available");
		return null;
	}
	
	public static String getAPType(NetworkInfo networkInfo)
	{
		if(networkInfo!=null&&!"".equals(networkInfo)){
			String network = networkInfo.toString();//搜索extra：type:mobile
				// Example: for a toString containing "... extra: cmwap, roaming: false", idx
				// points at "extra". idx + 7 skips "extra: ", the end is the first comma after
				// idx, and the result is "cmwap". Without an "extra" field the result is null.
				int idx = network.toLowerCase().indexOf("extra");
				if(idx==-1){
					return null;
				}
				String apType = network.substring(idx + 7, idx + network.substring(idx).indexOf(","));
				return apType.trim();
		}
		return null;
	}
	
	/**
	 * True only when some connected entry's getApType equals apType exactly. TextUtils.equals also
	 * treats two nulls as equal.
	 */
	private static boolean isNetworkAvailable(Context context,String apType)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			Log.w("CMGameBilling", "couldn't get connectivity manager");
		}
		else
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						Log.v("CMGameBilling", "network " + info[i].getApType() + " is available");
						if (TextUtils.equals(apType, info[i].getApType()))
						{
							Log.v("CMGameBilling", "current network " + apType + " is available");
							return true;
						}
					}
				}
			}
		}
		Log.v("CMGameBilling", "network " + apType + " is not available");
		return false;
	}
	
	/**
	 * Stores the helper in mConnectionHelper so release can disconnect it later. The result is
	 * whatever connect returns for "wap" within 10000 ms.
	 */
	private synchronized boolean checkNetwork(Context context){
		if (context == null){
			return false;
		}
		mConnectionHelper = new ConnectByAp(context);
		
		if (mConnectionHelper != null){
			boolean result=mConnectionHelper.connect("wap",10000L);
			return result;
		}
		return false;
	}
	
	/**
	 * 计费激活过程接口
	 * 
	 */
	public static interface BillingActivation
	{
		/**
		 * 激活结果
		 * 
		 * @param status
		 *            激活状态码
		 */
		public void onActivate(String status);
		
		/**
		 * 无网络或网络异常
		 */
		public void onNetworkError();
		
		/**
		 * （移动Android手机）用户使用cmwap接入方式，不予激活
		 */
		public void onUsingCMWAPOnAndroid();
		
		/**
		 * 用户不同意
		 */
		public void onCancel();
		
		/**
		 * 计费页面结束
		 */
		public void onFinish();
	}
	
	/**
	 * Returning false lets the WebView itself load every link the page follows.
	 */
	private final class BillingWebViewClient extends WebViewClient
	{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
	}
	
	private final class BillingWebChromeClient extends WebChromeClient
	{
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			// Shows a JavaScript alert as a native dialog and confirms the JsResult on OK.
			// Returning true tells the WebView the alert has been handled.
			new AlertDialog.Builder(CMWebView.this.getContext()).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			}).show();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			// The yes button confirms and the no button cancels, which gives the page's confirm()
			// its true or false.
			new AlertDialog.Builder(CMWebView.this.getContext()).setTitle("询问").setMessage(message).setPositiveButton("是", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					result.cancel();
				}
			}).show();
			return true;
		}
	}
	
	/**
	 * Instances are exposed to the page as "iBilling". Each action method checks for a callback
	 * and forwards to it.
	 */
	private final class BillingInterface
	{
		
		private BillingActivation billingActivation = null;
		
		public BillingInterface(BillingActivation billingActivation)
		{
			this.billingActivation = billingActivation;
		}
		
		public String getDeviceId()
		{
			TelephonyManager tm = (TelephonyManager) CMWebView.this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String hello=tm.getDeviceId();
			return hello;
		}
		
		/**
		 * Decrypts the page's status with DesUtils. If decryption throws, onActivate receives "-1"
		 * instead.
		 */
		public void activate(String enCode)
		{
			if (billingActivation == null) throw new RuntimeException("BillingActivation interface is not set correctly");
			String code="-1";
			try {
				code=DesUtils.decryptRspStatus(enCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			billingActivation.onActivate(code);
		}
		
		public String getRandomCode(String code) {
			// Returns the MD5 that SecurityUtil computes over the fixed prefix followed by code.
			return SecurityUtil.getMD5String("userTyping"+code);
		}
		
		public void disagree()
		{
			if (billingActivation == null) throw new RuntimeException("BillingActivation interface is not set correctly");
			billingActivation.onCancel();
		}
		
		public void finish()
		{
			if (billingActivation == null) throw new RuntimeException("BillingActivation interface is not set correctly");
			billingActivation.onFinish();
		}
	}
	
	/**
	 * 断开并释放网络连接
	 */
	public void release()
	{
		// Disconnects and drops the helper created by checkNetwork. It does nothing when
		// checkNetwork was never called or release already ran.
		if (mConnectionHelper != null)
		{
			Log.v("CMGameBilling", "connectionHelper disconnected");
			mConnectionHelper.disconnect();
			mConnectionHelper = null;
		}
	}
	
}
