/*
 * Shows an exit prompt built from a GameExitView and passes the user's answer to the game's exit
 * callback, when GameInterface and that callback both exist. Two Intent extras, both false by
 * default, are read: one goes to the view as its no-confirm-UI flag, and the other decides whether
 * confirming also ends the process. Back resets GameExitView's more-game flag before the default
 * key handling runs.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

public class GameExitActivity extends Activity {
	public static final String KEY_EXIT_DIRECTLY = "ExitDirectly";
	public static final String KEY_EXIT_NO_CONFIRM = "NoConfirmUI";

	private boolean isExitDirectly = false;
	private boolean isNoConfirmUI = false;
	private GameExitView mGameExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrientationSensor();

		Intent intent = getIntent();
		if (intent != null) {
			isExitDirectly = intent.getBooleanExtra(KEY_EXIT_DIRECTLY, false);
			isNoConfirmUI = intent.getBooleanExtra(KEY_EXIT_NO_CONFIRM, false);
		}
		mGameExit = new GameExitView(this, isNoConfirmUI, false, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				if (GameInterface.getInstance() != null && GameInterface.getInstance().getExitCallback() != null) {
					GameInterface.getInstance().getExitCallback().onConfirmExit();
				}

				if (isExitDirectly) {
					finish();
					GameInterface.exitApp();
					System.exit(0);
					return;
				}
			}

			@Override
			public void onCancelExit() {
				// On cancel the page is finished before the game is told.
				finish();

				if (GameInterface.getInstance() != null && GameInterface.getInstance().getExitCallback() != null) {
					GameInterface.getInstance().getExitCallback().onCancelExit();
				}
			}
		});

		setContentView(mGameExit);
	}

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

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mGameExit != null) {
			// Releases the view's splash resources together with the page.
			mGameExit.destroySplash();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameExitView.setMoreGameAsk(false);
		}

		return super.onKeyDown(keyCode, event);
	}
}
