package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

import java.io.IOException;

/**
 * 退出页：显示Logo并询问是否退出游戏。设置了更多游戏标志时，确定后先询问是否查看更多游戏。
 */
public class GameExitView extends LinearLayout {

    /**
     * Static, so it applies to every exit page. Each constructor overwrites it, and the latest
     * value wins.
     */
    private static boolean sMoreGameAsk;

    private final Activity mActivity;
    private final GameInterface.GameExitCallback mCallback;
    private Image mLogo;

    public GameExitView(Activity activity, boolean isMoreGameAsk, GameInterface.GameExitCallback callback) {
        this(activity, false, isMoreGameAsk, callback);
    }

    public GameExitView(Activity activity, boolean isNoConfirmUI, boolean isMoreGameAsk, GameInterface.GameExitCallback callback) {
        super(activity);
        mActivity = activity;
        mCallback = callback;
        setMoreGameAsk(isMoreGameAsk);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        try {
            // A logo that fails to load is only logged; the page still shows the question and
            // buttons.
            mLogo = Image.createImage(activity, "/OpeningAnimation/g_logo.png");
            ImageView ivLogo = new ImageView(activity);
            ivLogo.setImageBitmap(mLogo.getBitmap());
            addView(ivLogo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isNoConfirmUI) {
            // 不显示确认界面，页面显示后直接确认退出
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onConfirmExit();
                }
            });
            return;
        }
        TextView tvAsk = new TextView(activity);
        tvAsk.setText(ResourcesUtil.getRString("gc_exit_ask"));
        tvAsk.setTextColor(Color.WHITE);
        tvAsk.setTextSize(18);
        addView(tvAsk);
        LinearLayout layoutCmd = new LinearLayout(activity);
        Button btnOK = new Button(activity);
        btnOK.setText(ResourcesUtil.getString("gc_billing_dialog_sure_space"));
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        Button btnCancel = new Button(activity);
        btnCancel.setText(ResourcesUtil.getString("gc_billing_dialog_clear_space"));
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onCancelExit();
            }
        });
        layoutCmd.addView(btnOK);
        layoutCmd.addView(btnCancel);
        addView(layoutCmd);
    }

    /**
     * Without the more-games flag, OK confirms at once. With it, either answer to the dialog still
     * confirms the exit; yes first opens the more-games page.
     */
    private void confirmExit() {
        if (!sMoreGameAsk) {
            mCallback.onConfirmExit();
            return;
        }
        Util.showConfirmDialog(mActivity, ResourcesUtil.getRString("gc_exit_more_game"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is opened before onConfirmExit, so it starts before the game gets the
                // exit callback.
                GameInterface.openUrl(mActivity, Const.G_10086_CN_EXIT);
                mCallback.onConfirmExit();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onConfirmExit();
            }
        });
    }

    public static void setMoreGameAsk(boolean isMoreGameAsk) {
        sMoreGameAsk = isMoreGameAsk;
    }

    /**
     * Recycles the logo bitmap. Call this only once the page is no longer shown, since the logo's
     * ImageView still holds that bitmap. Repeated calls do nothing.
     */
    public void destroySplash() {
        if (mLogo != null) {
            mLogo.recycle();
            mLogo = null;
        }
    }
}
