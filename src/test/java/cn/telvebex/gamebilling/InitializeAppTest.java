package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.gamebilling.resource.ChargePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitializeAppTest {

    /** A game whose package ships neither Charge.xml nor ConsumeCodeInfo.xml. */
    public static class NoBillingFilesActivity extends Activity {
        /**
         * Hands out the system resources' assets, which hold neither billing file of the game.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initializeAppReadsTheChargeAndTheChargePoints() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        GameInterface.initializeApp(main, "Game", "CP", "4001234567");

        Charge charge = GameInterface.getInstance().getCharge();
        // The BillingServer that NetworkBillingTest starts listens at this address.
        assertEquals("http://127.0.0.1:18086/charging/billing", charge.getBuyUrl());
        assertEquals("GB", charge.getBuySms());
        assertEquals("10658899", charge.getBuySmsCode());
        assertEquals("40001000", charge.getOnlineGameCHID());

        List<ChargePoint> points = GameInterface.getInstance().getChargePoints();
        assertEquals(3, points.size());
        ChargePoint first = points.get(0);
        assertEquals("006012345001", first.getConsumerCode());
        assertEquals("开启全部关卡", first.getConsumerName());
        // Price and price point are both 400 here, which Util.getPrice shows as "4.00".
        assertEquals(400, first.getPrice());
        assertEquals(400, first.getPricePoint());
        assertEquals("006012345003", points.get(2).getConsumerCode());
        assertEquals(100, points.get(2).getPricePoint());
        // "001" matches the ending of the first point's code, 006012345001.
        assertEquals("001", GameInterface.getInstance().getFirstBillingIndex());
    }

    @Test
    public void initializeAppWithoutChargePointsEndsInTheSdksError() {
        Activity main = Robolectric.buildActivity(NoBillingFilesActivity.class).setup().get();
        try {
            GameInterface.initializeApp(main, "Game", "CP", "4001234567");
            fail("initializeApp went on without charge points");
        } catch (RuntimeException e) {
            // Only the message prefix is checked, so a RuntimeException with other text from
            // deeper in initialization fails the test.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot find charge information"));
        }
    }
}
