package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.gamebilling.activity.GameOpenActivity;
import cn.telvebex.gamebilling.api.GameInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * Native graphics, so the splash is really drawn and the touch positions fall on its drawn
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpeningSplashTest {

    static GameOpenActivity launch() {
        // Real draw traversals make invalidate() lead to drawing, which the redraws below need.
        ShadowView.setUseRealDrawTraversals(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        GameOpenActivity activity = Robolectric.buildActivity(GameOpenActivity.class, launcher).setup().get();
        // 200 ms lets the first frames and the startup posts run before any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    @Test
    public void touchingYesPlaysTheLogosAndStartsTheGame() {
        // Music is switched off first, so the check below shows that touching yes turns it back
        // on.
        GameInterface.setMusicEnabled(false);
        GameOpenActivity activity = launch();
        assertNull("the manifest check passes without its dialog", ShadowAlertDialog.getLatestAlertDialog());

        // 320 x 470 at 160 dpi: the yes button is drawn 6 px from the left and bottom edges.
        View splash = activity.findViewById(android.R.id.content);
        Games.touch(splash, MotionEvent.ACTION_DOWN, 40, 450);
        Games.touch(splash, MotionEvent.ACTION_UP, 40, 450);
        // A redraw between two ticks, as after a focus or layout change, must not stall the logos.
        View logos = ((ViewGroup) splash).getChildAt(0);
        // 120 rounds of 85 ms, about 10 s of clock with a redraw in each, cover the whole logo
        // sequence.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(85));
            logos.invalidate();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(GameInterface.isMusicEnabled());
        assertTrue(activity.isFinishing());
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.telvebex.example.GameActivity", game.getComponent().getClassName());
        // The game's start was already taken above, so null means nothing else was started.
        assertNull("no portal was opened", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void touchingOutsideTheButtonsOpensThePortal() {
        GameOpenActivity activity = launch();
        View splash = activity.findViewById(android.R.id.content);
        // The top middle of the 320 px wide screen, away from both buttons.
        Games.touch(splash, MotionEvent.ACTION_DOWN, 160, 20);
        Games.touch(splash, MotionEvent.ACTION_UP, 160, 20);

        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("http://g.10086.cn/a/?utm=pl1", portal.getDataString());
        // Opening the portal leaves the splash open.
        assertTrue(!activity.isFinishing());
    }
}
