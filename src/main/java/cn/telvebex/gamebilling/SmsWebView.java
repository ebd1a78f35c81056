/*
 * Shows a bundled billing page in a WebView and sends SMS charge codes when that page asks. One
 * init overload covers a single charge and one covers several. Either overload stores the values
 * in fields, sets up the WebView and loads the asset. When the page finishes loading,
 * BillingWebViewClient pushes those fields into the page's init or initArray function. The page
 * then calls iBilling.activate to send, or disagree to cancel, and results reach the abstract
 * callbacks.
 */
package cn.telvebex.gamebilling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.telvebex.telephony.SmsUtils;
import cn.telvebex.telephony.receiver.SmsSendCallback;

import java.util.Map;

public abstract class SmsWebView extends WebView
{
	
	public SmsWebView(Context context)
	{
		super(context);
	}
	
	public SmsWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public SmsWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public SmsWebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> init)
	{
		super(context, attrs, defStyle, init);
	}
	
	/**
	 * Fields for single-charge mode, set by the first init overload.
	 */
	private String mConsumeCode = null;
	private String mGameTitle = null;
	private String mConsumeName = null;
	private String mCpName = null;
	private String mTele = null;
	private int mConsumePoint = 0;
	
	/**
	 * Fields for multi-charge mode. onPageFinished picks multi mode when mConsumeNames is
	 * non-null, and activate picks it when mConsumeCodes is non-null.
	 */
	private String[] mConsumeNames = null;
	private String[] mConsumeCodes = null;
	private int[] mConsumePoints = null;
	
	private static final String SMS_NUMBER = "106588992";
	
	/**
	 * 显示计费服务界面（仅支持单个计费代码使用）
	 * 
	 * @param gameTitle
	 *            游戏名称
	 * @param consumeName
	 *            计费内容
	 * @param cpName
	 *            服务提供商
	 * @param tele
	 *            客服热线
	 * @param consumePoint
	 *            计费点数（需要与实际计费点数一致）
	 * @param consumeCode
	 *            计费代码
	 */
	public void init(final String gameTitle, final String cpName, final String tele, final String consumeName, final int consumePoint, final String consumeCode)
	{
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// The multi-mode arrays are left untouched, so on an instance set up earlier with the
		// array overload, onPageFinished and activate still take the multi path.
		mGameTitle = gameTitle;
		mConsumeName = consumeName;
		mCpName = cpName;
		mConsumePoint = consumePoint;
		mConsumeCode = consumeCode;
		mTele = tele;
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSaveFormData(false);
		getSettings().setSavePassword(false);
		getSettings().setSupportZoom(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		addJavascriptInterface(new BillingInterface(), "iBilling");
		setWebChromeClient(new BillingWebChromeClient());
		setWebViewClient(new BillingWebViewClient());
		
		try
		{
			loadUrl("file:///android_asset/netsms4sms.htm");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示计费服务界面（支持多个计费代码）
	 * 
	 * @param gameTitle
	 *            游戏名称
	 * @param cpName
	 *            服务提供商
	 * @param tele
	 *            客服热线
	 * @param consumeNames
	 *            计费点组内容
	 * @param consumePoints
	 *            计费点组点数
	 * @param consumeCodes
	 *            计费代码组
	 */
	public void init(final String gameTitle, final String cpName, final String tele, final String[] consumeNames, final int[] consumePoints, final String[] consumeCodes)
	{
		// The three arrays are read separately: names and points for the page, codes for sending.
		// An empty names or points array makes substring(1) in onPageFinished throw.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mGameTitle = gameTitle;
		mConsumeNames = consumeNames;
		mCpName = cpName;
		mConsumePoints = consumePoints;
		mConsumeCodes = consumeCodes;
		mTele = tele;
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSaveFormData(false);
		getSettings().setSavePassword(false);
		getSettings().setSupportZoom(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		addJavascriptInterface(new BillingInterface(), "iBilling");
		setWebChromeClient(new BillingWebChromeClient());
		setWebViewClient(new BillingWebViewClient());
		
		try
		{
			loadUrl("file:///android_asset/netsms4sms.htm");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户取消
	 */
	public abstract void onUserCanceled();
	
	/**
	 * 短信发送成功
	 */
	public abstract void onSmsSentSuccess();
	
	/**
	 * 短信发送失败
	 */
	public abstract void onSmsSentFailure();
	
	private final class BillingWebViewClient extends WebViewClient
	{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Example: names {"A","B"} join to ",A,B", and substring(1) turns that into "A,B".
			// Points {100,200} give "100,200", totalPoint 300 and 3.0 after division by 100.
			if (mConsumeNames != null)
			{
				String consumeNames = "";
				for (String consumeName : mConsumeNames)
				{
					consumeNames += ("," + consumeName);
				}
				consumeNames = consumeNames.substring(1);
				System.out.println(consumeNames);
				String consumePoints = "";
				int totalPoint = 0;
				for (int consumePoint : mConsumePoints)
				{
					consumePoints += ("," + consumePoint);
					totalPoint += consumePoint;
				}
				consumePoints = consumePoints.substring(1);
				System.out.println(consumePoints);
				// Each value is placed between single quotes in the JavaScript call just as it is.
				view.loadUrl("javascript:initArray('" + mGameTitle + "', '" + mCpName + "', '" + mTele + "', '" + consumeNames + "', '" + consumePoints + "', '" + totalPoint + "', '" + ((double) totalPoint) / 100 + "')");
			}
			else
			{
				// Example: mConsumePoint 150 is passed as '150' and '1.5'.
				view.loadUrl("javascript:init('" + mGameTitle + "','" + mCpName + "','" + mConsumeName + "','" + mConsumePoint + "', '" + ((double) mConsumePoint) / 100 + "', '" + mTele + "')");
			}
		}
	}
	
	/**
	 * Same dialog handling as in CMWebView: alerts get an OK button and confirms get yes and no.
	 */
	private final class BillingWebChromeClient extends WebChromeClient
	{
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			new AlertDialog.Builder(SmsWebView.this.getContext()).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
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
			new AlertDialog.Builder(SmsWebView.this.getContext()).setTitle("询问").setMessage(message).setPositiveButton("是", new DialogInterface.OnClickListener()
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
	
	private final class BillingInterface
	{
		
		/**
		 * The page calls this to start sending. In multi mode there is one SMS per code to
		 * SMS_NUMBER, each with a 10 * 1000 ms limit.
		 */
		public void activate()
		{
			Toast.makeText(SmsWebView.this.getContext(), "正在发送激活短信", Toast.LENGTH_SHORT).show();
			if (mConsumeCodes != null)
			{
				// 只有第一条短信带回调
				boolean usedOne = false;
				// Only the first code carries a callback, so success or failure of the later
				// messages is never reported.
				for (String consumeCode : mConsumeCodes)
				{
					if (!usedOne)
					{
						usedOne = true;
						SmsUtils.sendMessage(SmsWebView.this.getContext(), SMS_NUMBER, consumeCode, new SmsSendCallback(SmsWebView.this.getContext())
						{
							
							@Override
							public void onSendSuccess(String to, String text)
							{
								SmsWebView.this.onSmsSentSuccess();
							}
							
							@Override
							public void onSendFailure(String to, String text)
							{
								// The page's reset() runs before the subclass hears of the
								// failure.
								SmsWebView.this.loadUrl("javascript:reset()");
								SmsWebView.this.onSmsSentFailure();
							}
						}, 10 * 1000);
					}
					else
					{
						SmsUtils.sendMessage(SmsWebView.this.getContext(), SMS_NUMBER, consumeCode, null, 10 * 1000);
					}
				}
			}
			else
			{
				SmsUtils.sendMessage(SmsWebView.this.getContext(), SMS_NUMBER, mConsumeCode, new SmsSendCallback(SmsWebView.this.getContext())
				{
					
					@Override
					public void onSendSuccess(String to, String text)
					{
						SmsWebView.this.onSmsSentSuccess();
					}
					
					@Override
					public void onSendFailure(String to, String text)
					{
						SmsWebView.this.loadUrl("javascript:reset()");
						SmsWebView.this.onSmsSentFailure();
					}
				}, 10 * 1000);
			}
		}
		
		public void disagree()
		{
			SmsWebView.this.onUserCanceled();
		}
		
		/**
		 * The page reads these getters through iBilling. They return the arrays held in the
		 * fields, so they are null after a single-charge init.
		 */
		public String[] getConsumeNames()
		{
			return mConsumeNames;
		}
		
		public int[] getConsumePoints()
		{
			return mConsumePoints;
		}
		
		public double[] getConsumePointsYuan()
		{
			// Divides each point value by 100, so 250 becomes 2.5. With mConsumePoints null, as
			// after a single-charge init, this throws NullPointerException.
			double[] consumePointsYuan = new double[mConsumePoints.length];
			for (int i = 0; i < mConsumePoints.length; i++)
			{
				consumePointsYuan[i] = ((double) mConsumePoints[i]) / 100;
			}
			return consumePointsYuan;
		}
	}
	
}
