package cn.telvebex.gamebilling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.BillingView;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.stub.BillingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * These tests drive the public GameInterface entry points and the views they return, and check the
 * callbacks and the SMS or HTTP traffic that result.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {

    /**
     * Callbacks are recorded in arrival order, so a test can compare the whole sequence as one
     * string.
     */
    private final List<String> calls = new ArrayList<String>();

    private final GameInterface.BillingViewCallBack viewCallback = new GameInterface.BillingViewCallBack() {
        public void onBillingSuccess() {
            calls.add("success");
        }

        public void onBillingFinish() {
            calls.add("finish");
        }

        public void onUserOperCancel() {
            calls.add("cancel");
        }

        public void onUserOperError(int errorCode) {
            calls.add("error " + errorCode);
        }
    };

    /**
     * The billing view is expected as the first child of the content frame; setContentView
     * replaces it, so a changed identity means the next step has been shown.
     */
    private static BillingView shownBillingView(Activity activity) {
        return (BillingView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theEmbeddedBillingViewFollowsTheSimAndTheNetwork() throws Exception {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        BillingView sms = GameInterface.getBillingView(main, 0, viewCallback, "001");
        // With Games.CHINA_MOBILE_IMSI the SMS view comes back, and it has no phone field.
        assertNull("a usable SIM gives the SMS view", sms.getEdtPhone());

        Activity noSim = Games.start("310260000000000");
        // This IMSI is expected to give the network view, which has a phone field.
        BillingView net = GameInterface.getBillingView(noSim, 0, viewCallback, "001");
        // The view must be in the activity's content, or neither the click nor shownBillingView
        // can find it.
        noSim.setContentView(net);
        net.getEdtPhone().setText("13800138000");
        // The server is stopped in finally so its fixed port is freed even when an assertion
        // fails.
        BillingServer server = BillingServer.start();
        try {
            // Without this, the charge with the code is answered unpaid and success never comes.
            server.setPaid(true);
            Games.click(noSim, SmsBillingTest.OK);
            Games.await(() -> shownBillingView(noSim) != net);
            // The number typed in the first view is kept statically for the verify step; it is
            // expected to be cleared after success.
            assertEquals("13800138000", BillingView.getPhoneNumber());
            BillingView verify = shownBillingView(noSim);
            verify.getEdtVericode().setText("2468");
            Games.click(noSim, SmsBillingTest.OK);
            Games.await(() -> !calls.isEmpty());
            // Request 0 asked for the code; request 1 carries the charge code, the number and the
            // code.
            assertEquals("{Pi=006012345001, uAccount=13800138000, VERICODE=2468}", server.requests().get(1).toString());
        } finally {
            server.stop();
        }
        // Only success is expected, with no finish call.
        assertEquals("[success]", calls.toString());
        assertNull(BillingView.getPhoneNumber());
    }

    @Test
    public void billingForTheFirstPointOpensAfterTheGivenTimeUnlessItIsBought() throws Exception {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        // An activated point starts no timer.
        GameInterface.setActivateFlag("001", true);
        GameInterface.initializeApp(main, "Game", "CP", "4001234567", 50);
        assertNull(GameInterface.getInstance().getTimerForBilling());

        GameInterface.setActivateFlag("001", false);
        GameInterface.initializeApp(main, "Game", "CP", "4001234567", 50);
        // Nothing opens right away; the billing opens only after the given delay and once the main
        // looper runs.
        assertNull(shadowOf(main).getNextStartedActivity());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent billing = shadowOf(main).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertArrayEquals(new String[]{"001"}, billing.getStringArrayExtra(BillingActivity.KEY_INDEXS));
        // The timer opens billing for point 001 alone, with billing type 0.
        assertEquals(0, billing.getIntExtra(BillingActivity.KEY_BILLING_TYPE, -1));
        GameInterface.exitApp();
    }

    @Test
    public void theNetworkIsCheckedAgainWhenItChanges() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        assertEquals(Const.Network.CMNET, GameInterface.getCurrentNetwork());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        shadowOf(mobile).setExtraInfo("cmwap");
        // The network is only checked again on this broadcast; idle() delivers it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Const.Network.CMWAP, GameInterface.getCurrentNetwork());
        // The cmwap extra info is expected to switch on the proxy.
        assertTrue(GameInterface.isUseProxy());

        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Const.Network.NONE, GameInterface.getCurrentNetwork());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // Both the lookup by type and the active network are set, so they agree on Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Const.Network.WIFI, GameInterface.getCurrentNetwork());
        assertFalse(GameInterface.isUseProxy());

        // A phone with no mobile radio, Wi-Fi turned off.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // No broadcast is sent here, so a new check runs only after this flag is cleared.
        GameInterface.getInstance().setHasCheckedNetwork(false);
        assertFalse(GameInterface.getInstance().checkNetwork());
        assertEquals(Const.Network.NONE, GameInterface.getCurrentNetwork());
    }

    @Test
    public void smsViewReportsTheActivationSmsAndTheCancel() throws Exception {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        final List<String> events = new ArrayList<String>();
        SmsView view = new SmsView(main) {
            public void onUserCanceled() {
                events.add("cancel");
            }

            public void onSmsSentSuccess() {
                events.add("sent");
            }

            public void onSmsSentFailure() {
                events.add("failed");
            }
        };
        // The fourth argument is the price shown in the text.
        view.init("Game", "开启全部关卡", "CP", "400", "006012345001");
        main.setContentView(view);
        assertTrue(Games.text(main).contains("您此次共需花费400点"));

        // This view's buttons have no inner spaces, unlike SmsBillingTest.OK.
        Games.click(main, "确定");
        assertEquals("106588992", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The test stands in for the phone: the sent report is fired with a result code and
        // delivered by idle().
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(main, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Games.click(main, "确定");
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(main, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        shadowOf(Looper.getMainLooper()).idle();
        Games.click(main, "取消");
        // The three hooks are expected in this order.
        assertEquals("[sent, failed, cancel]", events.toString());
    }
}
