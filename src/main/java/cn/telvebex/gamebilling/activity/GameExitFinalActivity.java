/*
 * Shows a GameExitView created with a fixed true flag. Confirming brings GameOpenActivity back to
 * the front, and cancelling only closes this page.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

public class GameExitFinalActivity extends Activity {
	private GameExitView mGameExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGameExit = new GameExitView(this, true, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				Intent intent = new Intent(GameExitFinalActivity.this, GameOpenActivity.class);
				// With CLEAR_TOP, if GameOpenActivity is already in the task, the activities above
				// it, this one included, are finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			@Override
			public void onCancelExit() {
				finish();
			}
		});
		setContentView(mGameExit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mGameExit != null) {
			mGameExit.destroySplash();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the more-game flag before Back gets the default handling.
			GameExitView.setMoreGameAsk(false);
		}

		return super.onKeyDown(keyCode, event);
	}
}
