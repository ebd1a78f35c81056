/*
 * Hosts one purchase: it reads the charge points, billing type and repeat flag from the launching
 * Intent, drops points that are already activated, and hands the rest to a BillingView built by
 * GameInterface. The view reports back through a BillingViewCallBack. Its handlers record a result
 * code per point with GameInterface.setBillingResult (1 on success, 2 on any error, 3 on a
 * confirmed cancel), close the page, and in the success, cancel and billing-failure cases notify
 * the game's billing callback when one is registered. The typed phone number or verification code
 * is kept in saved instance state.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.BillingView;
import cn.telvebex.sdk.sms.TelephonyMgr;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 计费页面
 */
public class BillingActivity extends Activity {
	/** 计费点的Key */
	public static final String KEY_INDEXS = "index";
	/** 此次计费的类型 */
	public static final String KEY_BILLING_TYPE = "billingType";
	/** 是否重复订购的定制标识 */
	public static final String KEY_REPEATED_FLAG = "isRepeated";

	/** 此次计费的所有计费点 */
	String[] mBillingIndexs;
	/** 是否是重复订购 */
	boolean mIsRepeated;
	/** 输入的手机号 */
	private String mPhoneNumber;
	/** 此次计费的类型 */
	private int mBillingType = -1;
	/** 输入的mm验证码 */
	private String mVericode;
	/** 计费View */
	private BillingView mBillingView;

	/**
	 * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState, never read from the
	 * launching Intent.
	 */
	public static final String KEY_PHONE_NUMBER = "phoneNumber";
	public static final String KEY_VERIFY_CODE = "verifyCode";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 防止程序被系统杀死后资源没有初始化
		if (GameInterface.getInstance() == null) {
			// Every later step dereferences GameInterface.getInstance(), so onCreate stops here
			// rather than run on with a null instance.
			throw new RuntimeException("May be the application has died for low memory.");
		}
		setTitle(ResourcesUtil.getString("gc_billing_title_2"));
		// Locks the orientation before any content is set.
		setOrientationSensor();

		Intent in = getIntent();
		// With no Intent, no charge data or an empty charge point list, the message is shown and
		// onCreate then throws, so no billing view is ever built.
		if (in == null || GameInterface.getInstance().getCharge() == null || GameInterface.getInstance().getChargePoints() == null
				|| GameInterface.getInstance().getChargePoints().isEmpty()) {
			Util.showMessage(this, ResourcesUtil.getString("gc_billing_no_charge"));
			throw new RuntimeException("Cannot find billing information");
		}
		// A missing extra gives a null index array, a billing type of -1 and a repeat flag of
		// false.
		mBillingIndexs = in.getStringArrayExtra(KEY_INDEXS);
		setBillingType(in.getIntExtra(KEY_BILLING_TYPE, -1));
		setIsRepeated(in.getBooleanExtra(KEY_REPEATED_FLAG, false));
		// 短信计费但SIM卡不可用时，按当前网络改用其他计费方式
		if ((getBillingType() == 0) && !TelephonyMgr.isSimcardOK(this)) {
			// Type 0 with an unusable SIM becomes 1 on CMWAP and 2 on any other network; for
			// example, type 0 with no SIM on a non-CMWAP network ends up as type 2.
			if (GameInterface.getCurrentNetwork().equals(Const.Network.CMWAP)) {
				setBillingType(1);
			} else {
				setBillingType(2);
			}
		}

		initContent();
	}

	/**
	 * Filters mBillingIndexs down to the points whose activate flag is false and builds the view
	 * only for those; for example, indexes {a, b, c} with b already activated give indexs {a, c}.
	 */
	private void initContent() {
		// 这里mBillingIndexs保存了所有的计费点
		List<String> notActivatedIndexs = new ArrayList<String>();
		for (String idx : mBillingIndexs) {
			boolean activate = GameInterface.getActivateFlag(idx);
			if (!activate) {
				notActivatedIndexs.add(idx);
			}
		}
		// Copied into a final array so the anonymous callback below captures exactly the points
		// this view bills.
		final String[] indexs = new String[notActivatedIndexs.size()];
		for (int i = 0; i < notActivatedIndexs.size(); i++) {
			indexs[i] = notActivatedIndexs.get(i);
		}

		// 排除已订购功能点
		if (notActivatedIndexs.isEmpty()) {
			Util.showMessage(this, ResourcesUtil.getString("gc_billing_ok_history"));
			// The return keeps the view from being built for a page that is already finishing.
			finish();
			return;
		}

		GameInterface.BillingViewCallBack callback = new GameInterface.BillingViewCallBack() {
			@Override
			public void onBillingFinish() {
				finish();
			}

			@Override
			public void onBillingSuccess() {
				Util.showMessage(BillingActivity.this, ResourcesUtil.getString("gc_billing_ok"));
				// finish only schedules the close, so the result recording and the game callback
				// below still run afterwards.
				onBillingFinish();
				// 订购结果回调
				if (mBillingIndexs != null && mBillingIndexs.length > 0) {
					for (String idx : mBillingIndexs) {
						// Result 1 is recorded for every requested index, including those filtered
						// out as already activated, while the activate flag below touches only the
						// filtered indexs.
						GameInterface.setBillingResult(idx, 1);
					}
				}
				// 只有非重复订购才将激活标识设置为true
				if (!mIsRepeated) {
					if (indexs != null && indexs.length > 0) {
						for (String idx : indexs) {
							GameInterface.setActivateFlag(idx, true);
						}
					}
				}
				if (GameInterface.getInstance().getBillingCallback() != null) {
					GameInterface.getInstance().getBillingCallback().onBillingSuccess();
				}
			}

			@Override
			public void onUserOperCancel() {
				cancelBilling();
			}

			@Override
			public void onUserOperError(int errCode) {
				// 订购结果回调
				if (mBillingIndexs != null && mBillingIndexs.length > 0) {
					for (String idx : mBillingIndexs) {
						// Result 2 is recorded for every requested index before the error-specific
						// dialog or message is shown.
						GameInterface.setBillingResult(idx, 2);
					}
				}
				switch (errCode) {
				case BillingView.ERROR_SMS_SEND_FAILURE:
					// 无卡
					Util.showAlertDialog(BillingActivity.this, ResourcesUtil.getRString("gc_billing_no_simcard"), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBillingFinish();
						}
					});
					break;
				case BillingView.ERROR_WEB_NETWORK_ERROR:
					// 网络不可用
					Util.showConfirmDialog(BillingActivity.this, ResourcesUtil.getRString("gc_billing_check_network"), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.startActivity(BillingActivity.this, android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						}
					}, null);
					break;
				// Only ERROR_BILLING_FAILURE forwards a failure to the game's billing callback; the default case
				// closes the page without notifying it.
				case BillingView.ERROR_BILLING_FAILURE:
					Util.showMessage(BillingActivity.this, ResourcesUtil.getString("gc_billing_fail"));
					onBillingFinish();
					if (GameInterface.getInstance().getBillingCallback() != null) {
						GameInterface.getInstance().getBillingCallback().onBillingFail();
					}
					break;
				default:
					Util.showMessage(BillingActivity.this, ResourcesUtil.getString("gc_billing_fail"));
					onBillingFinish();
					break;
				}
			}
		};

		mBillingView = GameInterface.getBillingView(this, getBillingType(), callback, indexs);
		setContentView(mBillingView);
	}

	/**
	 * 询问用户是否取消计费
	 */
	final void cancelBilling() {
		// Nothing is recorded until the user confirms; on confirm, result 3 goes to every
		// requested index, the page closes, and the game's onUserOperCancel runs if a billing
		// callback exists.
		String msg = ResourcesUtil.getRString("gc_billing_require");
		Util.showConfirmDialog(BillingActivity.this, msg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 订购结果回调
				if (mBillingIndexs != null && mBillingIndexs.length > 0) {
					for (String idx : mBillingIndexs) {
						GameInterface.setBillingResult(idx, 3);
					}
				}
				finish();
				if (GameInterface.getInstance().getBillingCallback() != null) {
					GameInterface.getInstance().getBillingCallback().onUserOperCancel();
				}
			}
		}, null);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_BILLING_TYPE, mBillingType);
		outState.putBoolean(KEY_REPEATED_FLAG, mIsRepeated);
		// The stored number is written first; the branch below may overwrite the same key with the
		// phone field's current text.
		outState.putString(KEY_PHONE_NUMBER, mPhoneNumber);

		// For billing type -3 the view's verification code field is saved, and for any other type
		// its phone field is, each only when the view exposes that field; a null text is saved as
		// an empty string.
		if (-3 == mBillingType) {
			if (mBillingView.getEdtVericode() != null) {
				mVericode = mBillingView.getEdtVericode().getText() == null ? "" : mBillingView.getEdtVericode().getText().toString();
				outState.putString(KEY_VERIFY_CODE, mVericode);
			}
		} else {
			if (mBillingView.getEdtPhone() != null) {
				mPhoneNumber = mBillingView.getEdtPhone().getText() == null ? "" : mBillingView.getEdtPhone().getText().toString();
				outState.putString(KEY_PHONE_NUMBER, mPhoneNumber);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mBillingType = savedInstanceState.getInt(KEY_BILLING_TYPE);
		mIsRepeated = savedInstanceState.getBoolean(KEY_REPEATED_FLAG);
		mPhoneNumber = savedInstanceState.getString(KEY_PHONE_NUMBER);
		if (-3 == mBillingType) {
			// The code is restored only for type -3 and only when it is non-empty, so an empty
			// saved code leaves mVericode unchanged.
			if (!TextUtils.isEmpty(savedInstanceState.getString(KEY_VERIFY_CODE))) {
				mVericode = savedInstanceState.getString(KEY_VERIFY_CODE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks to cancel and consumes the key when no view exists or the view is not billing;
		// while billing is in progress it returns false without asking and without calling
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBillingView == null) {
				cancelBilling();
				return true;
			} else if (!mBillingView.isDoBilling()) {
				cancelBilling();
				return true;
			} else {
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Requests whichever of portrait or landscape the device is in now, which stops the page from
	 * rotating; any other orientation re-requests the current setting unchanged.
	 */
	public void setOrientationSensor() {
		int orientation = this.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(this.getRequestedOrientation());
		}
	}

	public void setPhoneNumber(final String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setVericode(final String vericode) {
		this.mVericode = vericode;
	}

	public String getVericode() {
		return mVericode;
	}

	public void setBillingType(final int billingType) {
		this.mBillingType = billingType;
	}

	public int getBillingType() {
		return mBillingType;
	}

	public BillingView getBillingView() {
		return mBillingView;
	}

	public void setBillingView(final BillingView billingView) {
		this.mBillingView = billingView;
	}

	public void setIsRepeated(final boolean isRepeated) {
		this.mIsRepeated = isRepeated;
	}

	public boolean isRepeated() {
		return mIsRepeated;
	}
}
