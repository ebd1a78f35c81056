package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.telvebex.gamebilling.activity.GameExitActivity;
import cn.telvebex.gamebilling.activity.GameExitFinalActivity;
import cn.telvebex.gamebilling.activity.GameOpenActivity;
import cn.telvebex.gamebilling.api.GameInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /**
     * The order of the game's exit callbacks. JUnit makes a new test instance per method, so each
     * test starts empty.
     */
    private final List<String> calls = new ArrayList<String>();

    private final GameInterface.GameExitCallback game = new GameInterface.GameExitCallback() {
        public void onConfirmExit() {
            calls.add("confirm");
        }

        public void onCancelExit() {
            calls.add("cancel");
        }
    };

    /**
     * Builds the page from the intent the SDK asked the main activity to start. Idling then runs
     * what the page posted during setup.
     */
    private static GameExitActivity openExitPage(Activity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        GameExitActivity page = Robolectric.buildActivity(GameExitActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void theExitPageConfirmsOrCancelsToTheGame() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.exit(game);
        GameExitActivity page = openExitPage(main);
        assertTrue(Games.text(page).contains("确定退出游戏吗？"));
        Games.click(page, SmsBillingTest.CANCEL);
        assertEquals("[cancel]", calls.toString());
        assertTrue(page.isFinishing());

        GameInterface.exit(game);
        Games.click(openExitPage(main), SmsBillingTest.OK);
        assertEquals("[cancel, confirm]", calls.toString());

        // With true the question is skipped, and the game is told to confirm as soon as the page
        // opens.
        GameInterface.exit(true, game);
        openExitPage(main);
        assertEquals("without the question it confirms once shown", "[cancel, confirm, confirm]", calls.toString());
    }

    @Test
    public void exitAppReleasesTheSdk() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        // Both maps get an entry first, so the test shows that exitApp empties them, not merely
        // that they were empty.
        GameInterface.setBillingResult("001", 1);
        GameInterface.isMoreTimeBilling("GB 006012345001");
        // exitApp clears the instance, so the maps are held here to be checked afterwards.
        Map<String, Integer> results = GameInterface.getInstance().getBillingResults();
        Map<String, Long> repeatKeys = GameInterface.getInstance().getLastBilling();
        // A receiver must be registered beforehand, or the last assertion would prove nothing.
        assertFalse(shadowOf(main.getApplication()).getRegisteredReceivers().isEmpty());
        GameInterface.exitApp();
        assertTrue(main.isFinishing());
        assertNull(GameInterface.getInstance());
        assertTrue(results.isEmpty());
        assertTrue(repeatKeys.isEmpty());
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void theFinalPageOffersMoreGamesThenReturnsToTheStart() {
        Games.start(Games.CHINA_MOBILE_IMSI);
        GameExitFinalActivity page = Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
        Games.click(page, SmsBillingTest.OK);
        assertEquals("是否查看更多精彩游戏？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Games.answer(AlertDialog.BUTTON_POSITIVE);

        // getNextStartedActivity gives the most recent start first, so the start page was asked
        // for after the portal.
        Intent start = shadowOf(page).getNextStartedActivity();
        assertEquals(GameOpenActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Intent portal = shadowOf(page).getNextStartedActivity();
        assertEquals("opened before the start", "http://g.10086.cn/a/?utm=pl2", portal.getDataString());
        // Confirming does not finish the final page itself.
        assertFalse(page.isFinishing());
    }

    @Test
    public void viewMoreGamesOpensThePortalInTheBrowser() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.viewMoreGames(main);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is named explicitly in the intent's component.
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        assertEquals("http://games.portal.example/a/?utm=pl3", browser.getDataString());
    }
}
