/*
 * Builds a native confirmation screen for a single SMS charge: a text block filled from a fixed
 * template, plus confirm and cancel buttons. Confirm sends the consume code by SMS to a fixed
 * number, and the outcome goes to abstract callbacks that a subclass implements. init adds the
 * child views, so each call appends another text block and button row.
 */
package cn.telvebex.gamebilling;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvebex.sdk.sms.SmsUtils;
import cn.telvebex.sdk.sms.SmsSendCallback;

public abstract class SmsView extends LinearLayout
{
	
	/**
	 * Placeholders {1} to {4} are filled by init with the game title, item, provider and points.
	 */
	private static final String CONTENT = "尊敬的客户，您即将购买：\n\n游戏名称：{1}\n\n计费内容：{2}\n\n服务提供商：{3}\n\n您此次共需花费{4}点，如果您的点数帐户余额不足，系统将自动从话费帐户中补足相应金额。";
	
	public SmsView(Context context)
	{
		super(context);
	}
	
	public SmsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * 显示计费服务界面（仅支持单个计费代码使用）
	 * 
	 * @param gameTitle
	 *            游戏名称
	 * @param consumeName
	 *            计费内容
	 * @param cpName
	 *            服务提供商
	 * @param consumePoints
	 *            计费点数（需要与实际计费点数一致）
	 * @param consumeCode
	 *            计费代码
	 */
	public void init(final String gameTitle, final String consumeName, final String cpName, final String consumePoints, final String consumeCode)
	{
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		TextView tv = new TextView(this.getContext());
		tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		// String.replace swaps every occurrence, and a null argument throws NullPointerException.
		// Example: consumePoints "200" yields "您此次共需花费200点".
		String text = CONTENT.replace("{1}", gameTitle).replace("{2}", consumeName).replace("{3}", cpName).replace("{4}", consumePoints);
		tv.setText(text);
		tv.setTextSize(18);
		
		LinearLayout btnLL = new LinearLayout(this.getContext());
		final Button btnSure = new Button(this.getContext());
		btnSure.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btnSure.setText("确定");
		final Button btnCancel = new Button(this.getContext());
		btnCancel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btnCancel.setText("取消");
		
		btnSure.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View view)
			{
				// Both buttons stay disabled while the SMS is in flight, which blocks a second
				// send or a cancel. Either send callback re-enables them, and sendMessage gets a
				// 10 * 1000 ms limit.
				btnSure.setEnabled(false);
				btnCancel.setEnabled(false);
				Toast.makeText(SmsView.this.getContext(), "正在发送激活短信", Toast.LENGTH_SHORT).show();
				SmsUtils.sendMessage(SmsView.this.getContext(), "106588992", consumeCode, new SmsSendCallback(SmsView.this.getContext())
				{
					
					@Override
					public void onSendSuccess(String to, String text)
					{
						btnSure.setEnabled(true);
						btnCancel.setEnabled(true);
						SmsView.this.onSmsSentSuccess();
					}
					
					@Override
					public void onSendFailure(String to, String text)
					{
						btnSure.setEnabled(true);
						btnCancel.setEnabled(true);
						SmsView.this.onSmsSentFailure();
					}
				}, 10 * 1000);
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View view)
			{
				SmsView.this.onUserCanceled();
			}
		});
		
		// Weight 0 keeps the button row at its natural height, while the text view's weight of 1
		// takes the remaining space.
		btnLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		btnLL.setOrientation(HORIZONTAL);
		btnLL.addView(btnSure);
		btnLL.addView(btnCancel);
		
		this.setOrientation(VERTICAL);
		this.addView(tv);
		this.addView(btnLL);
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
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
			return true;
		else
			return false;
	}
	
	/**
	 * 获取IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager returns null here when the subscriber ID is unavailable.
		String imsi = tm.getSubscriberId();
		return imsi;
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
	
}
