package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.stub.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkBillingTest {

    private static final String OK = SmsBillingTest.OK;
    private static final String URL = "http://127.0.0.1:18086/charging/billing";

    private final Games.Callback game = new Games.Callback();
    private BillingServer server;

    /**
     * A new server for each test, stopped after it, so the request list starts empty and the port
     * is free again.
     */
    @Before
    public void startServer() throws Exception {
        server = BillingServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A charge callback that records "success" or the failure's message. */
    private static Charge.ChargeCallback recordInto(final List<String> results) {
        return new Charge.ChargeCallback() {
            public void onSuccess() {
                results.add("success");
            }

            public void onFailure(String message) {
                results.add(message);
            }
        };
    }

    /** The phone-number step of CMNET billing for point 001, answered by the stand-in. */
    private BillingActivity verifyPhoneNumber() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.doBilling(false, false, "001", game);
        final BillingActivity billing = Games.openBilling(main);
        assertEquals(2, billing.getBillingType());
        billing.getBillingView().getEdtPhone().setText("13800138000");
        Games.click(billing, OK);
        // Type -3 comes only after the server has answered. The wait also runs what the network
        // thread posted.
        Games.await(() -> billing.getBillingType() == -3);
        return billing;
    }

    @Test
    public void cmnetBillingWithAVerifyCodeBuysThePoint() {
        // Without setPaid(true) the server treats the charge as unpaid, which
        // anUnpaidChargeFailsTheBilling relies on.
        server.setPaid(true);
        BillingActivity billing = verifyPhoneNumber();
        // As the server recorded them: the point's code as Pi and the typed number as uAccount.
        assertEquals("{Pi=006012345001, uAccount=13800138000}", server.requests().get(0).toString());
        assertEquals("13800138000", billing.getPhoneNumber());

        billing.getBillingView().getEdtVericode().setText("2468");
        Games.click(billing, OK);
        Games.await(() -> !game.calls.isEmpty());
        // The second request repeats the first and adds the typed code as VERICODE.
        assertEquals("{Pi=006012345001, uAccount=13800138000, VERICODE=2468}", server.requests().get(1).toString());
        assertEquals("[success]", game.calls.toString());
        assertTrue(GameInterface.getActivateFlag("001"));
        assertTrue(billing.isFinishing());
    }

    @Test
    public void anUnpaidChargeFailsTheBilling() {
        BillingActivity billing = verifyPhoneNumber();
        billing.getBillingView().getEdtVericode().setText("2468");
        Games.click(billing, OK);
        Games.await(() -> !game.calls.isEmpty());
        assertEquals("[fail]", game.calls.toString());
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, GameInterface.getBillingResult("001"));
        assertFalse(GameInterface.getActivateFlag("001"));
    }

    @Test
    public void thePhoneNumberAndTheVerifyCodeAreChecked() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        GameInterface.doBilling(false, false, "001", game);
        BillingActivity billing = Games.openBilling(main);
        Games.click(billing, OK);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven digits, but its segment is not in Util's pattern.
        billing.getBillingView().getEdtPhone().setText("13000138000");
        Games.click(billing, OK);
        assertEquals("请输入正确的中国移动手机号码", ShadowToast.getTextOfLatestToast());
        // Neither rejected number reached the server.
        assertTrue(server.requests().isEmpty());

        billing = verifyPhoneNumber();
        Games.click(billing, OK);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // An empty verify code is refused locally, so only the phone-number request went out.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aFailedCmwapChargeSwitchesToThePhoneNumberView() {
        // With the cmwap access point the page starts at type 1, and its request carries no
        // uAccount.
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI, "cmwap");
        GameInterface.doBilling(false, false, "002", game);
        final BillingActivity billing = Games.openBilling(main);
        assertEquals(1, billing.getBillingType());
        Games.click(billing, OK);
        Games.await(() -> billing.getBillingType() == 2);

        assertEquals("{Pi=006012345002}", server.requests().get(0).toString());
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        // After the switch the page shows a single input field, and the game has not been told
        // anything yet.
        assertEquals(1, Games.views(billing.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText).count());
        assertTrue(game.calls.isEmpty());
    }

    @Test
    public void requestsAreRefusedOfflineInAirplaneModeAndOnSeveralNetworks() {
        Activity main = Games.start(Games.CHINA_MOBILE_IMSI);
        List<String> failures = new ArrayList<String>();
        Charge.ChargeCallback callback = recordInto(failures);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // Each call breaks one condition and restores it before the next: no active network, then
        // airplane mode, then Wi-Fi connected beside mobile.
        shadowOf(cm).setActiveNetworkInfo(null);
        Charge.charge(URL, "006012345001", null, null, callback);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Charge.charge(URL, "006012345001", null, null, callback);
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Charge.charge(URL, "006012345001", null, null, callback);

        assertEquals("[网络不可用，请检查网络设置, 手机处于飞行模式，请关闭后再试, 同时连接了多个网络，请只保留一个后再试]", failures.toString());
        // All three were refused before any request went out.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aRequestWithoutAChargeCodeGetsTheServersError() {
        Games.start(Games.CHINA_MOBILE_IMSI);
        List<String> failures = new ArrayList<String>();
        // An empty code is still sent, and the server's error text reaches onFailure unchanged.
        Charge.charge(URL, "", null, null, recordInto(failures));
        Games.await(() -> !failures.isEmpty());
        assertEquals("[No charge code]", failures.toString());
    }
}
