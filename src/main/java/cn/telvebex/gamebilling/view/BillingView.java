/*
 * Builds the white billing confirmation screen, which lays itself out by billing type and sends
 * the charge when OK is pressed. Construct it with the type, call setCallback, then call initView
 * once: OK and Cancel both report through the callback. OK goes to charge(), which picks a flow.
 * Type 0 sends an SMS and falls back to WAP or the phone-number view if it fails. Type 1 posts to
 * the buy URL. Type 2 asks for a verify code with the phone number and then swaps in a type -3
 * view, which submits the code. Duplicate charges are blocked by a key registered in GameInterface
 * and released on completion, and the phone number passes between views through a static field.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.sdk.sms.SmsSendCallback;
import cn.telvebex.sdk.sms.SmsUtils;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain LinearLayout with no children until initView runs; every builder adds to this instance,
 * so calling initView twice appends a second layout.
 */
public class BillingView extends LinearLayout {

	/**
	 * 短信发送失败且无法转为联网计费时触发此错误码
	 */
	public static final int ERROR_SMS_SEND_FAILURE = 6;
	/**
	 * 计费过程中直接返回失败时触发此错误码
	 */
	public static final int ERROR_BILLING_FAILURE = 8;
	/**
	 * WAP/WEB计费过程中网络出现异常时触发
	 */
	public static final int ERROR_WEB_NETWORK_ERROR = 7;

	private Context mContext;
	/**
	 * Scaled once in init(); later builders read only the scaled values.
	 */
	private int mDimenMid = DIMEN;
	private int mDimenBig = 10;
	private int mDimenXb = 2 * mDimenBig;
	/**
	 * Must be set before the user can tap a button: Cancel and every charge flow call it without a
	 * null check.
	 */
	private GameInterface.BillingViewCallBack mCallback;
	/**
	 * Set only by the SMS-layout builders; chargeBySms iterates it and treats a length above one
	 * as a multi-point purchase.
	 */
	private String[] mBillingIndexs;
	/**
	 * Stays 0 (SMS) unless the two-argument type constructor is used.
	 */
	private int mBillingType;
	private Button mBtnOK, mBtnCancel;
	private EditText mEdtPhone, mEdtVericode;
	/**
	 * Tracks whether the progress dialog is up for an in-flight charge; read by callers through
	 * isDoBilling().
	 */
	private boolean mIsDoBilling;
	private ProgressDialog mDialog;
	/**
	 * The single charge point index used by the WAP and network flows and by the SMS failure
	 * fallback; for SMS it is the first of mBillingIndexs.
	 */
	private String mBillingIndex;

	/**
	 * The only constructor that picks a billing type; the other two always produce an SMS view.
	 */
	public BillingView(Context context, int billingType) {
		super(context);
		this.mContext = context;
		this.mBillingType = billingType;
		init();
	}

	public BillingView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public BillingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Scales the base sizes by the opening-animation ratio and truncates: with a ratio of 1.5, big
	 * goes 10 to 15, mid 5 to 7 (7.5 cut down) and xb 20 to 30.
	 */
	private void init() {
		mDimenBig = (int) (mDimenBig * OpeningAnimation.sRatio);
		mDimenMid = (int) (mDimenMid * OpeningAnimation.sRatio);
		mDimenXb = (int) (mDimenXb * OpeningAnimation.sRatio);
		mDialog = new ProgressDialog(this.mContext);
		mDialog.setMessage(ResourcesUtil.getRString("gc_billing_dialog_charging"));
		// Not cancelable, so the user cannot dismiss it while a charge is pending; only
		// closeDialog hides it.
		mDialog.setCancelable(false);
	}

	/**
	 * Chooses a portrait or landscape builder by billing type. Types 1, 2 and -3 use only the
	 * first index, so at least one must be passed; type 0 uses all of them. Any other type builds
	 * nothing.
	 */
	public void initView(boolean isPortraitMode, String... billingIndexs) {
		switch (mBillingType) {
		case 0:
			if (isPortraitMode) {
				initSmsView(billingIndexs);
			} else {
				initSmsViewLand(billingIndexs);
			}
			break;
		case 1:
			if (isPortraitMode) {
				initWapView(billingIndexs[0]);
			} else {
				initWapViewLand(billingIndexs[0]);
			}
			break;
		case 2:
			if (isPortraitMode) {
				initNetView(billingIndexs[0]);
			} else {
				initNetViewLand(billingIndexs[0]);
			}
			break;
		case CHARGE_CMNET_BILLING:
			if (isPortraitMode) {
				initVerifyCodeView(billingIndexs[0]);
			} else {
				initVerifyCodeViewLand(billingIndexs[0]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Portrait SMS layout: logo on top, scrollable charge text in the middle, OK/Cancel row at the
	 * bottom.
	 */
	private void initSmsView(String... billingIndexs) {
		mBillingIndexs = billingIndexs;
		mBillingIndex = billingIndexs[0];
		// Self
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(mDimenMid, mDimenMid, mDimenMid, 0);
		LinearLayout layoutMain = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpMain = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 makes the text area take the leftover height, so the command row stays pinned
		// at the bottom.
		lpMain.weight = 1;
		layoutMain.setLayoutParams(lpMain);
		layoutMain.addView(getBillingLayout(billingIndexs));
		this.addView(getLogoView());
		this.addView(layoutMain);
		this.addView(getCmdView());
	}

	/**
	 * Landscape puts the charge text on the left, with weight 1 taking the spare width. The logo
	 * column on the right also carries the buttons.
	 */
	private void initSmsViewLand(String... billingIndexs) {
		mBillingIndexs = billingIndexs;
		mBillingIndex = billingIndexs[0];
		// Self
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(mDimenMid, 0, mDimenMid, 0);
		this.setGravity(Gravity.CENTER);
		LinearLayout layoutLeft = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpLeft = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lpLeft.weight = 1;
		layoutLeft.setLayoutParams(lpLeft);
		layoutLeft.setOrientation(LinearLayout.VERTICAL);
		layoutLeft.setGravity(Gravity.CENTER_VERTICAL);
		layoutLeft.addView(getBillingLayout(billingIndexs));
		LinearLayout layoutRight = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpRight = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutRight.setLayoutParams(lpRight);
		layoutRight.setOrientation(LinearLayout.VERTICAL);
		layoutRight.setGravity(Gravity.CENTER_VERTICAL);
		layoutRight.addView(getLogoViewLand());
		this.addView(layoutLeft);
		this.addView(layoutRight);
	}

	/**
	 * WAP reuses the SMS text layout with one index; getBillingLayout switches only its closing
	 * line on type 1.
	 */
	private void initWapView(String billingIndex) {
		initSmsView(billingIndex);
		mBillingIndex = billingIndex;
	}

	private void initWapViewLand(String billingIndex) {
		initSmsViewLand(billingIndex);
		mBillingIndex = billingIndex;
	}

	/**
	 * Portrait phone-number view; it wraps its content in height, unlike the SMS view.
	 */
	private void initNetView(String billingIndex) {
		mBillingIndex = billingIndex;
		// Self
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(mDimenMid, mDimenMid, mDimenMid, mDimenMid);
		this.addView(getLogoView());
		LinearLayout layoutMain = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpMain = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpMain.weight = 1;
		layoutMain.setLayoutParams(lpMain);
		layoutMain.addView(getBillingLayoutNet(billingIndex));
		this.addView(layoutMain);
		this.addView(getCmdView());
	}

	private void initNetViewLand(String billingIndex) {
		mBillingIndex = billingIndex;
		// Self
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(mDimenMid, 0, mDimenMid, 0);
		this.setGravity(Gravity.CENTER);
		LinearLayout layoutLeft = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpLeft = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lpLeft.weight = 1;
		layoutLeft.setLayoutParams(lpLeft);
		layoutLeft.setOrientation(LinearLayout.VERTICAL);
		layoutLeft.setGravity(Gravity.CENTER_VERTICAL);
		layoutLeft.addView(getBillingLayoutNet(billingIndex));
		LinearLayout layoutRight = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpRight = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutRight.setLayoutParams(lpRight);
		layoutRight.setOrientation(LinearLayout.VERTICAL);
		layoutRight.setGravity(Gravity.CENTER_VERTICAL);
		layoutRight.addView(getLogoViewLand());
		this.addView(layoutLeft);
		this.addView(layoutRight);
	}

	/**
	 * Portrait verify-code view, shown after a code has been requested for the number entered in
	 * the type 2 view.
	 */
	private void initVerifyCodeView(String billingIndex) {
		mBillingIndex = billingIndex;
		// Self
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(mDimenMid, mDimenMid, mDimenMid, mDimenMid);
		this.addView(getLogoView());
		LinearLayout layoutMain = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpMain = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpMain.weight = 1;
		layoutMain.setLayoutParams(lpMain);
		layoutMain.addView(getVerifyCodeView(mBillingIndex));
		this.addView(layoutMain);
		this.addView(getCmdView());
	}

	private void initVerifyCodeViewLand(String billingIndex) {
		mBillingIndex = billingIndex;
		// Self
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(mDimenMid, 0, mDimenMid, 0);
		this.setGravity(Gravity.CENTER);
		LinearLayout layoutLeft = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpLeft = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lpLeft.weight = 1;
		layoutLeft.setLayoutParams(lpLeft);
		layoutLeft.setOrientation(LinearLayout.VERTICAL);
		layoutLeft.setGravity(Gravity.CENTER_VERTICAL);
		layoutLeft.addView(getVerifyCodeView(billingIndex));
		LinearLayout layoutRight = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpRight = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutRight.setLayoutParams(lpRight);
		layoutRight.setOrientation(LinearLayout.VERTICAL);
		layoutRight.setGravity(Gravity.CENTER_VERTICAL);
		layoutRight.addView(getLogoViewLand());
		this.addView(layoutLeft);
		this.addView(layoutRight);
	}

	/**
	 * Shows the charge description, a label plus an input for the code, and a closing note, all in
	 * a scroll view.
	 */
	private ScrollView getVerifyCodeView(String billingIndex) {
		// 框架
		ScrollView svFrame = new ScrollView(mContext);
		// 内容框架
		LinearLayout lnlInner = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpInner = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lnlInner.setLayoutParams(lpInner);
		lnlInner.setOrientation(LinearLayout.VERTICAL);
		lnlInner.setGravity(Gravity.TOP);
		// 内容1
		String msg = "";
		int totalBillingPoints = 0;
		ChargePoint chargePoint = getBillingInfo(billingIndex);
		if (null != chargePoint) {
			totalBillingPoints = totalBillingPoints + chargePoint.getPricePoint();
			// ResourcesUtil.getString returns a resource id here, so the text is resolved through
			// the context's Resources.
			msg = msg + Util.format(mContext.getResources().getString(ResourcesUtil.getString("gc_billing_net_prop")), GameInterface.getInstance().getGameName(), chargePoint.getConsumerName(),
					chargePoint.getPrice(), Util.getPrice(chargePoint.getPrice()));
		}
		msg = msg + "\r\n\r\n" + mContext.getResources().getString(ResourcesUtil.getString("gc_billing_net_verifycode_1"));
		lnlInner.addView(getTextView(msg));
		// 输入框
		mEdtVericode = new EditText(mContext);
		LinearLayout.LayoutParams lpEdtView = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpEdtView.weight = 1;
		lpEdtView.setMargins(mDimenMid, 0, mDimenBig, 0);
		mEdtVericode.setLayoutParams(lpEdtView);
		// Refills the code from the hosting BillingActivity, so a rebuilt view keeps what was
		// typed.
		if (mContext instanceof BillingActivity) {
			String vericode = ((BillingActivity) mContext).getVericode();
			if (!TextUtils.isEmpty(vericode)) {
				mEdtVericode.setText(vericode);
			}
		}
		// 验证码框
		LinearLayout lnlVerifyCode = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpVerifyCode = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpVerifyCode.setMargins(0, mDimenBig, 0, mDimenBig);
		lnlVerifyCode.setLayoutParams(lpVerifyCode);
		lnlVerifyCode.addView(getTextView(ResourcesUtil.getRString("gc_billing_net_verifycode")));
		lnlVerifyCode.addView(mEdtVericode);
		lnlInner.addView(lnlVerifyCode);
		// 内容2
		lnlInner.addView(getTextView(ResourcesUtil.getRString("gc_billing_net_verifycode_2")));
		svFrame.addView(lnlInner);
		return svFrame;
	}

	/**
	 * 计费提示文本布局（短信，WAP）
	 */
	private ScrollView getBillingLayout(String... billingIndexs) {
		// 框架
		ScrollView svFrame = new ScrollView(mContext);
		// 内容框架
		LinearLayout lnlInner = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpInner = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lnlInner.setLayoutParams(lpInner);
		lnlInner.setOrientation(LinearLayout.VERTICAL);
		lnlInner.setGravity(Gravity.TOP);
		// 内容1
		lnlInner.addView(getTextView(ResourcesUtil.getRString("gc_billing_info_sms_1")));
		// 内容2
		if (!TextUtils.isEmpty(GameInterface.getInstance().getGameName())) {
			lnlInner.addView(getTextView(Util.format(ResourcesUtil.getRString("gc_billing_info_sms_2"), GameInterface.getInstance().getGameName())));
		}
		// 内容3
		if (!TextUtils.isEmpty(GameInterface.getInstance().getCpName())) {
			lnlInner.addView(getTextView(Util.format(ResourcesUtil.getRString("gc_billing_info_sms_3"), GameInterface.getInstance().getCpName())));
		}
		// 内容4
		if (!TextUtils.isEmpty(GameInterface.getInstance().getCpTel())) {
			lnlInner.addView(getTextView(Util.format(ResourcesUtil.getRString("gc_billing_info_sms_4"), GameInterface.getInstance().getCpTel())));
		}
		// Sums the price points of every index that matches a charge point; unmatched indexes add
		// nothing and show no line.
		int totalBillingPoints = 0;
		// 内容5
		lnlInner.addView(getTextView(ResourcesUtil.getRString("gc_billing_info_sms_5")));
		// 内容6
		for (String idx : billingIndexs) {
			ChargePoint chargePoint = getBillingInfo(idx);
			if (null != chargePoint) {
				totalBillingPoints = totalBillingPoints + chargePoint.getPricePoint();
				lnlInner.addView(getTextView(Util.format(ResourcesUtil.getRString("gc_billing_info_sms_6"), chargePoint.getConsumerName()), TEXT_SIZE, true));
			}
		}
		// 内容7
		lnlInner.addView(getTextView(Util.format(ResourcesUtil.getRString("gc_billing_info_sms_7"), String.valueOf(totalBillingPoints), Util.getPrice(totalBillingPoints))));
		// 内容8
		if (mBillingType == 1) {
			lnlInner.addView(getTextView(ResourcesUtil.getRString("gc_billing_info_sms_9")));
		} else {
			lnlInner.addView(getTextView(ResourcesUtil.getRString("gc_billing_info_sms_8")));
		}
		svFrame.addView(lnlInner);
		return svFrame;
	}

	/**
	 * 计费提示文本布局（联网）
	 */
	private ScrollView getBillingLayoutNet(String billingIndex) {
		// 框架
		ScrollView svFrame = new ScrollView(mContext);
		// 内容框架
		LinearLayout lnlInner = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpInner = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lnlInner.setLayoutParams(lpInner);
		lnlInner.setOrientation(LinearLayout.VERTICAL);
		lnlInner.setGravity(Gravity.TOP);
		String msg = "";
		// With no match the first text line is empty rather than missing.
		ChargePoint chargePoint = getBillingInfo(billingIndex);
		if (null != chargePoint) {
			msg = Util.format(ResourcesUtil.getRString("gc_billing_net_prop"), GameInterface.getInstance().getGameName(), chargePoint.getConsumerName(), chargePoint.getPrice(),
					Util.getPrice(chargePoint.getPrice()));
		}
		// 内容1
		lnlInner.addView(getTextView(msg));
		// 内容2
		String phone = ResourcesUtil.getRString("gc_billing_net_phone");
		String num = ResourcesUtil.getRString("gc_billing_net_phone_1");
		String cmcc = ResourcesUtil.getRString("gc_billing_net_phone_2");
		// The two inserted fragments are wrapped in red font tags and rendered with Html.fromHtml,
		// so the string must stay valid for that parser.
		phone = Util.format(phone, "<font color='#E00808'>" + num + "</font>", "<font color='#E00808'>" + cmcc + "</font>");
		lnlInner.addView(getTextView(Html.fromHtml(phone), TEXT_SIZE_S, mDimenBig));
		// 内容3
		setPhoneNumber(null);
		// The static number was cleared just above, so a number from an earlier attempt is not
		// reused unless a BillingActivity supplies it.
		mEdtPhone = new EditText(mContext);
		LinearLayout.LayoutParams lpEdtView = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpEdtView.setMargins(mDimenMid, 0, mDimenBig, 0);
		mEdtPhone.setLayoutParams(lpEdtView);
		if (mContext instanceof BillingActivity) {
			String phoneNum = ((BillingActivity) mContext).getPhoneNumber();
			if (!TextUtils.isEmpty(phoneNum)) {
				mEdtPhone.setText(phoneNum);
			}
		}
		lnlInner.addView(mEdtPhone);
		// 内容四
		lnlInner.addView(getTextView(ResourcesUtil.getRString("gc_billing_net_provision")));
		// 内容五
		String content = Util.format(ResourcesUtil.getRString("gc_billing_net_provision_content"), "<br/>");
		lnlInner.addView(getTextView(Html.fromHtml(content), TEXT_SIZE_S));
		svFrame.addView(lnlInner);
		return svFrame;
	}

	/**
	 * Logo布局
	 */
	private LinearLayout getLogoView() {
		// Portrait logo block: a centered row with two images, then a divider image under it.
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		LinearLayout layoutInner = new LinearLayout(mContext);
		params.setMargins(0, mDimenMid, 0, mDimenMid);
		layoutInner.setLayoutParams(params);
		layoutInner.setGravity(Gravity.CENTER);
		// All three images load before any view is added, so if any load throws, the block is
		// returned empty instead of half-filled.
		try {
			Image logo = Image.createImage(mContext, "/OpeningAnimation/g_logo_cmcc.png");
			Image logoName = Image.createImage(mContext, "/OpeningAnimation/g_cmcc_title.png");
			Image logoDivider = Image.createImage(mContext, "/OpeningAnimation/g_divider.png");
			ImageView ivLogo = new ImageView(mContext);
			ivLogo.setImageBitmap(logo.getBitmap());
			ImageView ivLogoName = new ImageView(mContext);
			ivLogoName.setImageBitmap(logoName.getBitmap());
			ImageView ivLogoDivider = new ImageView(mContext);
			ivLogoDivider.setImageBitmap(logoDivider.getBitmap());
			layoutInner.addView(ivLogo);
			layoutInner.addView(ivLogoName);
			layout.addView(layoutInner);
			layout.addView(ivLogoDivider);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return layout;
	}

	/**
	 * Landscape logo column, with the vertical divider image to its left.
	 */
	private LinearLayout getLogoViewLand() {
		// 横向容器
		LinearLayout.LayoutParams lpOuter = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout lnlOuter = new LinearLayout(mContext);
		lnlOuter.setLayoutParams(lpOuter);
		lnlOuter.setGravity(Gravity.CENTER);
		// 竖向容器
		LinearLayout.LayoutParams lpInner = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout lnlInner = new LinearLayout(mContext);
		lnlInner.setOrientation(LinearLayout.VERTICAL);
		lnlInner.setLayoutParams(lpInner);
		lnlInner.setGravity(Gravity.CENTER);
		try {
			Image logo = Image.createImage(mContext, "/OpeningAnimation/g_logo_cmcc.png");
			Image logoName = Image.createImage(mContext, "/OpeningAnimation/g_cmcc_title.png");
			Image logoDivider = Image.createImage(mContext, "/OpeningAnimation/g_divider_land.png");
			ImageView ivLogo = new ImageView(mContext);
			ivLogo.setImageBitmap(logo.getBitmap());
			ImageView ivLogoName = new ImageView(mContext);
			ivLogoName.setImageBitmap(logoName.getBitmap());
			ImageView ivLogoDivider = new ImageView(mContext);
			ivLogoDivider.setImageBitmap(logoDivider.getBitmap());
			lnlInner.addView(ivLogo);
			lnlInner.addView(ivLogoName);
			// Added to the outer row before the inner column, so the divider sits on the left of
			// the logo.
			lnlOuter.addView(ivLogoDivider);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// In landscape, the OK/Cancel row sits under the logo instead of at the bottom of the
		// view, and is added even when a logo image fails to load.
		lnlInner.addView(getCmdView());
		lnlOuter.addView(lnlInner);
		return lnlOuter;
	}

	/**
	 * 操作区域（确定或取消）布局
	 */
	private LinearLayout getCmdView() {
		// Each call creates new buttons and overwrites mBtnOK/mBtnCancel, so the fields point at
		// the most recently built row; a view builds only one.
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.weight = 0;
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, mDimenBig, 0, mDimenBig);
		// 按钮1
		LinearLayout.LayoutParams lpButton = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only Cancel gets this left margin, which sets the gap between the two buttons; OK keeps
		// default params.
		lpButton.setMargins(mDimenXb, 0, 0, 0);
		mBtnOK = new Button(mContext);
		mBtnOK.setText(ResourcesUtil.getString("gc_billing_dialog_sure_space"));
		mBtnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the flow for the current type; showDialog disables both buttons while it is
				// pending.
				charge();

			}
		});
		// 按钮2
		mBtnCancel = new Button(mContext);
		mBtnCancel.setText(ResourcesUtil.getString("gc_billing_dialog_clear_space"));
		mBtnCancel.setLayoutParams(lpButton);
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hands control to the host; nothing here closes the view.
				mCallback.onUserOperCancel();
			}
		});
		layout.addView(mBtnOK);
		layout.addView(mBtnCancel);
		return layout;
	}

	/**
	 * Every other overload funnels here. Text is black, sized in sp, with a left margin of
	 * mDimenMid and the given top margin, and is centered only on request.
	 */
	private TextView getTextView(CharSequence txt, int textSize, int topMargin, boolean isCenter) {
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(mDimenMid, topMargin, 0, 0);
		if (isCenter) {
			params.gravity = Gravity.CENTER;
		}
		TextView tvInfo = new TextView(mContext);
		tvInfo.setLayoutParams(params);
		tvInfo.setText(txt);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tvInfo.setTextColor(Color.BLACK);
		return tvInfo;
	}

	private TextView getTextView(String txt, int textSize, boolean isCenter) {
		return getTextView(txt, textSize, mDimenMid, isCenter);
	}

	private TextView getTextView(String txt) {
		return getTextView(txt, TEXT_SIZE, mDimenMid, false);
	}

	private TextView getTextView(Spanned txt, int textSize, int topMargin) {
		return getTextView(txt, textSize, topMargin, false);
	}

	private TextView getTextView(Spanned txt, int textSize) {
		return getTextView(txt, textSize, mDimenMid, false);
	}

	/**
	 * Mirrors initView's dispatch: type 2's OK only requests a verify code, and type -3's OK
	 * performs the network charge.
	 */
	private void charge() {
		switch (mBillingType) {
		case 0:
			chargeBySms();
			break;
		case 1:
			chargeByCmwap();
			break;
		case 2:
			chargeByCmnet4GetVericode();
			break;
		case CHARGE_CMNET_BILLING:
			chargeByCmnet();
			break;
		default:
			break;
		}
	}

	/**
	 * The SMS body is the buy-SMS prefix, a space and the consumer code. If the index matches no
	 * point, the prefix is sent alone.
	 */
	private String getSmsContent(String billingIndex) {
		ChargePoint chargePoint = getBillingInfo(billingIndex);
		if (null != chargePoint) {
			return GameInterface.getInstance().getCharge().getBuySms() + " " + (chargePoint.getConsumerCode());
		} else {
			return GameInterface.getInstance().getCharge().getBuySms();
		}
	}

	/**
	 * The dialog opens before the loop. Only the first index's SMS carries a callback, so that
	 * message alone decides success or failure, and the key list it releases holds every text
	 * built by the loop.
	 */
	private void chargeBySms() {
		showDialog(); // 显示加载框
		String to = GameInterface.getInstance().getCharge().getBuySmsCode();
		boolean flag = false;
		final List<String> billingKeys = new ArrayList<String>();
		for (String idx : mBillingIndexs) {
			final String text = getSmsContent(idx);
			billingKeys.add(text);
			if (!flag) {
				flag = true;
				// A duplicate of a pending charge closes the dialog and returns silently, and no
				// callback fires.
				if (GameInterface.isMoreTimeBilling(text)) {
					closeDialog();
					return;
				}
				// onBillingFinish follows onBillingSuccess only here; the network flows report
				// success alone.
				SmsUtils.sendMessage(getContext(), to, text, new SmsSendCallback(getContext()) {
					@Override
					public void onSendSuccess(String to, String text) {
						closeDialog();
						GameInterface.removeBillingKey(billingKeys);
						mCallback.onBillingSuccess();
						mCallback.onBillingFinish();
					}

					@Override
					public void onSendFailure(String to, String text) {
						closeDialog();
						GameInterface.removeBillingKey(billingKeys);
						// Multi-point purchases and index "-2" never fall back to another channel.
						if (mBillingIndexs.length > 1 || "-2".equals(mBillingIndex)) {
							// 多计费点或下标为-2时直接报计费失败
							mCallback.onUserOperError(ERROR_BILLING_FAILURE);
						} else {
							Const.Network network = GameInterface.getCurrentNetwork();
							if (Const.Network.NONE == network) {
								mCallback.onUserOperError(ERROR_WEB_NETWORK_ERROR);
							} else if (Const.Network.CMWAP == network) {
								// On the network reported as CMWAP the same view retries
								// immediately as a WAP charge with mBillingIndex.
								chargeByCmwap();
							} else {
								// Otherwise a BillingActivity swaps in a type 2 phone-number view;
								// any other host just gets the SMS error.
								if (mContext instanceof BillingActivity) {
									BillingView billingView = GameInterface.getBillingView(mContext, 2, mCallback, mBillingIndex);
									((BillingActivity) mContext).setContentView(billingView);
									((BillingActivity) mContext).setBillingType(2);
								} else {
									mCallback.onUserOperError(ERROR_SMS_SEND_FAILURE);
								}
							}
						}
					}

					@Override
					public void onTimeout() {
						// A timeout takes exactly the failure path, including its fallbacks.
						onSendFailure(to, text);
					}
				}, 15000);
			} else {
				// Remaining indexes are sent with no callback, so their outcome is not tracked.
				SmsUtils.sendMessage(getContext(), to, text, null, 15000);
			}
		}
	}

	/**
	 * Posts the charge to the buy URL with only the consumer code. A missing network or an
	 * unmatched index is reported as an error before anything is sent.
	 */
	private void chargeByCmwap() {
		if (Util.isNetworkConnected(mContext)) {
			ChargePoint chargePoint = getBillingInfo(mBillingIndex);
			if (null == chargePoint) {
				mCallback.onUserOperError(ERROR_BILLING_FAILURE);
				return;
			}
			final String url = getBillingUrl();
			final String param = chargePoint.getConsumerCode();
			// The duplicate key is the URL, an underscore and the consumer code, matching the key
			// built in chargeByCmnet.
			final String billingKey = url + "_" + param;
			// A repeat returns before showDialog, so the screen stays usable and no callback
			// fires.
			if (GameInterface.isMoreTimeBilling(billingKey)) {
				return;
			}
			showDialog();
			Charge.charge(url, param, null, null, new Charge.ChargeCallback() {
				@Override
				public void onSuccess() {
					closeDialog();
					GameInterface.removeBillingKey(billingKey);
					mCallback.onBillingSuccess();
				}

				@Override
				public void onFailure(String exceptionMessage) {
					Util.log(TAG, "CMWAP billing fail and reason:" + exceptionMessage);
					closeDialog();
					GameInterface.removeBillingKey(billingKey);
					if (mContext instanceof BillingActivity) {
						// The failure message shows only if the network is still CMWAP. Either way
						// a BillingActivity moves on to the type 2 phone-number flow instead of
						// reporting an error. The view is built here, since getBillingView would
						// turn type 2 back into WAP billing on CMWAP.
						if (GameInterface.getCurrentNetwork() == Const.Network.CMWAP) {
							Util.showMessage(GameInterface.getInstance().getContext(), ResourcesUtil.getString("gc_billing_fail"));
						}
						BillingView billingView = new BillingView(mContext, 2);
						billingView.setCallback(mCallback);
						billingView.initView(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE, mBillingIndex);
						((BillingActivity) mContext).setContentView(billingView);
						((BillingActivity) mContext).setBillingType(2);
					} else {
						Util.showMessage(GameInterface.getInstance().getContext(), ResourcesUtil.getString("gc_billing_fail"));
						mCallback.onUserOperError(ERROR_BILLING_FAILURE);
					}
				}
			});
		} else {
			mCallback.onUserOperError(ERROR_WEB_NETWORK_ERROR);
		}
	}

	/**
	 * Checks the phone field for a non-empty, valid number and shows a message if it fails,
	 * without calling back. It then posts the number with a null code to get a verify code sent.
	 * No duplicate key guards this request.
	 */
	private void chargeByCmnet4GetVericode() {
		if (null == mEdtPhone || TextUtils.isEmpty(mEdtPhone.getText().toString())) {
			Util.showMessage(mContext, ResourcesUtil.getString("gc_billing_no_phone_number"));
			return;
		}
		String phoneNumber = mEdtPhone.getText().toString();
		if (!Util.isValidChinaMobile(phoneNumber)) {
			Util.showMessage(mContext, ResourcesUtil.getString("gc_billing_invalid_china_mobile_card"));
			return;
		}
		// Network and charge-point failures do go to the callback, unlike the input checks above.
		if (Util.isNetworkConnected(mContext)) {
			ChargePoint chargePoint = getBillingInfo(mBillingIndex);
			if (null == chargePoint) {
				mCallback.onUserOperError(ERROR_BILLING_FAILURE);
				return;
			}
			showDialog();
			String param = chargePoint.getConsumerCode();
			Charge.charge(getBillingUrl(), param, mEdtPhone.getText().toString(), null, new Charge.ChargeCallback() {
				@Override
				public void onSuccess() {
					closeDialog();
					// Inside BillingActivity the number is kept on the activity, which
					// chargeByCmnet reads; elsewhere it goes into the static field.
					if (mContext instanceof BillingActivity) {
						BillingActivity billingActivity = (BillingActivity) mContext;
						BillingView billingView = GameInterface.getBillingView(mContext, CHARGE_CMNET_BILLING, mCallback, mBillingIndex);
						billingActivity.setContentView(billingView);
						billingActivity.setBillingType(CHARGE_CMNET_BILLING);
						billingActivity.setBillingView(billingView);
						billingActivity.setPhoneNumber(mEdtPhone.getText().toString());
					} else {
						// Set before the new view is built, so its chargeByCmnet can read the
						// number back through getPhoneNumber().
						setPhoneNumber(mEdtPhone.getText().toString());
						if (mContext instanceof Activity) {
							BillingView billingView = GameInterface.getBillingView(mContext, CHARGE_CMNET_BILLING, mCallback, mBillingIndex);
							((Activity) mContext).setContentView(billingView);
						}
					}
				}

				@Override
				public void onFailure(String exceptionMessage) {
					// The user stays on this view and may tap OK again; the host is not notified.
					closeDialog();
					Util.showMessage(mContext, ResourcesUtil.getString("gc_billing_fail_vericode"));
					Util.log(TAG, "Fetch verifycode fail and reason:" + exceptionMessage);
				}
			});
		} else {
			mCallback.onUserOperError(ERROR_WEB_NETWORK_ERROR);
		}
	}

	/**
	 * Sends the phone number and typed verify code to complete the charge, guarded by the same
	 * URL-plus-code duplicate key as the WAP flow.
	 */
	private void chargeByCmnet() {
		if (Util.isNetworkConnected(mContext)) {
			// Starts from the static number; a BillingActivity host replaces it with its own copy.
			String phoneNumber = getPhoneNumber();
			if (mContext instanceof BillingActivity) {
				BillingActivity billingActivity = (BillingActivity) mContext;
				phoneNumber = billingActivity.getPhoneNumber();
				if (TextUtils.isEmpty(phoneNumber)) {
					Util.showMessage(mContext, ResourcesUtil.getString("gc_billing_no_phone_number"));
					// With no number stored on the activity there is no way back to the entry
					// step, so the activity is closed.
					billingActivity.finish();
					return;
				}
			}
			if (TextUtils.isEmpty(phoneNumber)) {
				Util.showMessage(mContext, ResourcesUtil.getString("gc_billing_no_phone_number"));
				return;
			}
			// mEdtVericode exists only after a verify-code layout was built, which initView
			// guarantees for type -3.
			String verifyCode = mEdtVericode.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				Util.showMessage(mContext, ResourcesUtil.getString("gc_billing_no_vericode"));
				return;
			}
			ChargePoint chargePoint = getBillingInfo(mBillingIndex);
			if (null == chargePoint) {
				mCallback.onUserOperError(ERROR_BILLING_FAILURE);
				return;
			}
			final String url = getBillingUrl();
			final String param = chargePoint.getConsumerCode();
			final String billingKey = url + "_" + param;
			if (GameInterface.isMoreTimeBilling(billingKey)) {
				return;
			}
			showDialog();
			Charge.charge(url, param, phoneNumber, verifyCode, new Charge.ChargeCallback() {
				@Override
				public void onSuccess() {
					closeDialog();
					GameInterface.removeBillingKey(billingKey);
					mCallback.onBillingSuccess();
					// Cleared after success so the next purchase must enter a number again.
					setPhoneNumber(null);
				}

				@Override
				public void onFailure(String exceptionMessage) {
					closeDialog();
					// No fallback exists here; failure always reaches the host as
					// ERROR_BILLING_FAILURE.
					Util.showMessage(GameInterface.getInstance().getContext(), ResourcesUtil.getString("gc_billing_fail"));
					GameInterface.removeBillingKey(billingKey);
					mCallback.onUserOperError(ERROR_BILLING_FAILURE);
				}
			});
		} else {
			mCallback.onUserOperError(ERROR_WEB_NETWORK_ERROR);
		}
	}

	/**
	 * Finds the charge point whose consumer code ends with the given index. For example "007"
	 * matches a code ending in "007", and the first match wins. Empty indexes and codes shorter
	 * than three characters never match, and no match returns null.
	 */
	private ChargePoint getBillingInfo(String billingIndex) {
		// 根据计费点下标（计费代码末三位）获取计费点信息
		if (TextUtils.isEmpty(billingIndex)) {
			return null;
		}
		List<ChargePoint> chargePoints = GameInterface.getInstance().getChargePoints();
		for (ChargePoint chargePoint : chargePoints) {
			String code = chargePoint.getConsumerCode();
			if (null != chargePoint && !TextUtils.isEmpty(code)) {
				if (code.length() >= 3) {
					if (billingIndex.equals(code.substring(code.length() - 3))) {
						return chargePoint;
					}
				}
			}
		}
		return null;
	}

	/**
	 * If the buy URL contains the host with the port shown, that part is replaced by the bare
	 * BILLING_URL_HOST value, which drops the port; any other URL passes through unchanged.
	 */
	private String getBillingUrl() {
		String url = GameInterface.getInstance().getCharge().getBuyUrl();
		if (url.contains("sag.cmgame.com:8080")) {
			url = url.replace("sag.cmgame.com:8080", BILLING_URL_HOST);
		}
		return url;
	}

	/**
	 * Disabling both buttons stops a second tap from starting another charge while one is pending.
	 */
	private void showDialog() {
		if (null != mDialog && !mDialog.isShowing()) {
			mDialog.show();
			// The busy flag is raised only when the dialog was not already showing.
			setIsDoBilling(true);
		}
		if (null != mBtnOK) {
			mBtnOK.setEnabled(false);
		}
		if (null != mBtnCancel) {
			mBtnCancel.setEnabled(false);
		}
	}

	/**
	 * Always lowers the busy flag and re-enables the buttons, even if the dialog was not showing.
	 */
	private void closeDialog() {
		if (null != mDialog) {
			mDialog.dismiss();
			setIsDoBilling(false);
		}
		if (null != mBtnOK) {
			mBtnOK.setEnabled(true);
		}
		if (null != mBtnCancel) {
			mBtnCancel.setEnabled(true);
		}
	}

	/**
	 * Required before any user interaction; see mCallback.
	 */
	public void setCallback(GameInterface.BillingViewCallBack callback) {
		this.mCallback = callback;
	}

	public GameInterface.BillingViewCallBack getCallback() {
		return mCallback;
	}

	public EditText getEdtPhone() {
		return mEdtPhone;
	}

	public void setEdtPhone(EditText edtPhone) {
		this.mEdtPhone = edtPhone;
	}

	public EditText getEdtVericode() {
		return mEdtVericode;
	}

	public void setEdtVericode(EditText edtVericode) {
		this.mEdtVericode = edtVericode;
	}

	/**
	 * Static, so the value is shared across every BillingView and survives the view being
	 * replaced.
	 */
	public static void setPhoneNumber(String phone) {
		sPhoneNumber = phone;
	}

	public static String getPhoneNumber() {
		return sPhoneNumber;
	}

	public void setIsDoBilling(boolean isDoBilling) {
		this.mIsDoBilling = isDoBilling;
	}

	public boolean isDoBilling() {
		return mIsDoBilling;
	}

	/**
	 * Carries the number from the type 2 view to the type -3 view when the host is not a
	 * BillingActivity; getBillingLayoutNet and a successful charge clear it.
	 */
	private static String sPhoneNumber;
	private static final String BILLING_URL_HOST = "sag.cmgame.com";
	/**
	 * The type used for the verify-code submission step, in both initView and charge.
	 */
	private static final int CHARGE_CMNET_BILLING = -3;
	private static final String TAG = "BillingView";
	/**
	 * Sizes in sp, used by getTextView.
	 */
	private static final int TEXT_SIZE = 18;
	private static final int TEXT_SIZE_S = 16;
	private static final int DIMEN = 5;
}
