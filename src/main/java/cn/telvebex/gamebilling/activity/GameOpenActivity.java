/*
 * Acts as an entry page: it plays an OpeningAnimation, then starts the activity whose class name
 * is read from the g_class_name string resource in this package, and closes itself. Whether the
 * animation asks about sound comes from the gc_billing_is_no_sound resource, and the music choice
 * it reports is passed to GameInterface.setMusicEnabled before that launch.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.OpeningAnimation;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

public class GameOpenActivity extends Activity {
	private OpeningAnimation mOpeningAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOrientationSensor();

		Intent in = getIntent();
		// Without an Intent the page returns with no content view, and ResourcesUtil is left
		// uninitialized.
		if (in == null) {
			return;
		}

		// Must run before the getRString calls below and the one inside the callback.
		ResourcesUtil.init(this);
		boolean isNeedSoundAsk=true;
		String isNoSoundAsk=ResourcesUtil.getRString("gc_billing_is_no_sound");
		// An empty or missing value keeps the sound question on; otherwise the text is parsed, so
		// "true" (in any case) turns the question off and any other text keeps it on.
		if(!TextUtils.isEmpty(isNoSoundAsk)){
			isNeedSoundAsk=!Boolean.parseBoolean(isNoSoundAsk);
		}
		mOpeningAnimation = new OpeningAnimation(this, isNeedSoundAsk,Util.isLowVersion(), new GameInterface.AnimationCompleteCallback() {
			@Override
			public void onAnimationCompleted(boolean isMusicEnabled) {
				GameInterface.setMusicEnabled(isMusicEnabled);
				String openClass = ResourcesUtil.getRString("g_class_name");
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), openClass);
				startActivity(intent);
				finish();
			}
		});
		setContentView(mOpeningAnimation);
	}

	private void setOrientationSensor() {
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

		if (mOpeningAnimation != null) {
			mOpeningAnimation.destroySplash();
			// Cleared so the splash cannot be destroyed a second time.
			mOpeningAnimation = null;
		}
	}
}
