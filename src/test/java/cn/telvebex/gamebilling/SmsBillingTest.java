package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.api.GameInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The SMS billing path through BillingActivity, with the test firing the phone's sent reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsBillingTest {

    /**
     * The labels hold two spaces, and a click must match the exact text.
     */
    static final String OK = "确  定";
    static final String CANCEL = "取  消";

    private final Games.Callback game = new Games.Callback();

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The phone's part: the "sent" report of the last SMS, with its result code. */
    private static void report(Activity activity, int resultCode) throws Exception {
        sms().getLastSentTextMessageParams().getSentIntent().send(activity, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSentReportBuysThePointAndTellsTheGame() throws Exception {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.doBilling(true, false, "001", game);
        BillingActivity billing = Games.openBilling(main);
        assertTrue(Games.text(billing).contains("开启全部关卡"));
        // 400 points are shown as 4.00 yuan, so 100 points make one yuan.
        assertTrue(Games.text(billing).contains("共需400点（4.00元）"));

        Games.click(billing, OK);
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals("10658899", sent.getDestinationAddress());
        // The SMS text is "GB " followed by the charge code.
        assertEquals("GB 006012345001", sent.getText());
        report(billing, Activity.RESULT_OK);

        assertEquals("[success]", game.calls.toString());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());
        assertEquals(1, GameInterface.getBillingResult("001"));
        // Reading a result resets it to 0.
        assertEquals("a result is returned once", 0, GameInterface.getBillingResult("001"));
        assertTrue(GameInterface.getActivateFlag("001"));
        // The activation flag is expected to survive a new instance.
        GameInterface.setInstance(null);
        Games.start(Games.CHINA_MOBILE_IMSI);
        assertTrue("the flag outlives the instance", GameInterface.getActivateFlag("001"));
    }

    @Test
    public void noReportForSeveralPointsFailsTheBilling() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        // "-2" asks for several points at once.
        GameInterface.doBilling(game, false, "-2");
        BillingActivity billing = Games.openBilling(main);
        Games.click(billing, OK);
        // No report within 14 s gives no result yet; by 16 s the billing fails and is stored as 2
        // under "002".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(game.calls.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[fail]", game.calls.toString());
        assertEquals(2, GameInterface.getBillingResult("002"));
        assertTrue(billing.isFinishing());
        assertFalse(GameInterface.getActivateFlag("001"));
    }

    @Test
    public void aFailedReportForOnePointFallsBackToThePhoneNumberView() throws Exception {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.doBilling(true, false, "003", game);
        BillingActivity billing = Games.openBilling(main);
        Games.click(billing, OK);
        report(billing, SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        // A failed report for one point is expected to switch to type 2, with one phone field, no
        // callback and the activity left open.
        assertEquals(2, billing.getBillingType());
        assertEquals(1, Games.views(billing.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText).count());
        assertTrue(game.calls.isEmpty());
        assertFalse(billing.isFinishing());
    }

    @Test
    public void theSameTextWithinThirtySecondsIsNotSentAgain() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.doBilling(true, false, "001", game);
        Games.click(Games.openBilling(main), OK);
        ShadowSmsManager.TextSmsParams first = sms().getLastSentTextMessageParams();

        GameInterface.doBilling(true, false, "001", game);
        Games.click(Games.openBilling(main), OK);
        // Same object: no new SMS was recorded, and the toast says why.
        assertSame(first, sms().getLastSentTextMessageParams());
        assertEquals("请勿重复购买，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndBackAskBeforeCancelling() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.doBilling(true, false, "001", game);
        BillingActivity billing = Games.openBilling(main);
        Games.click(billing, CANCEL);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消本次购买吗？", shadowOf(asked).getMessage().toString());
        // The negative answer keeps the billing open.
        Games.answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(billing.isFinishing());

        // The back key is expected to ask the same question; confirming stores 3 and reports a
        // cancel.
        billing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Games.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[cancel]", game.calls.toString());
        assertEquals(3, GameInterface.getBillingResult("001"));
        assertTrue(billing.isFinishing());
    }

    @Test
    public void activatedPointsAreLeftOut() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.setActivateFlag("002", true);
        GameInterface.doBilling(game, false, "-2");
        BillingActivity billing = Games.openBilling(main);
        String shown = Games.text(billing);
        assertFalse(shown.contains("1000金币"));
        // With 002 already activated its item is gone, and the total drops to 500 points (5.00
        // yuan).
        assertTrue(shown.contains("共需500点（5.00元）"));

        GameInterface.setActivateFlag("001", true);
        GameInterface.setActivateFlag("003", true);
        GameInterface.doBilling(game, false, "-2");
        billing = Games.openBilling(main);
        // When every point is activated, nothing is billed: a toast is shown and the activity
        // finishes.
        assertEquals("您已购买过该内容", ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());
    }

    @Test
    public void withoutAUsableSimItOpensOnNetworkBilling() {
        Activity main = Games.start("310260000000000");
        GameInterface.doBilling(true, false, "001", game);
        BillingActivity billing = Games.openBilling(main);
        // With this IMSI the billing opens as type 2, with a phone field.
        assertEquals(2, billing.getBillingType());
        assertNotNull(billing.getBillingView().getEdtPhone());
    }
}
