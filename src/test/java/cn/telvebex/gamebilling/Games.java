package cn.telvebex.gamebilling;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.api.GameInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a game and a phone do around the SDK in these tests and in the example. */
public final class Games {

    /**
     * Fifteen digits starting with one of the prefixes TelephonyMgr.isSimcardOK accepts.
     */
    public static final String CHINA_MOBILE_IMSI = "460001234567890";

    private Games() {
    }

    /** A game's first activity, with the SDK initialized and the network checked. */
    public static Activity start(String imsi) {
        return start(imsi, null);
    }

    /** The same on a mobile network whose access point is apn. */
    public static Activity start(String imsi, String apn) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the SDK starts, so its network check already sees this access point; null
        // means none.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setExtraInfo(apn);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The IMSI is in place before initializeApp runs.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
        GameInterface.initializeApp(main, "Game", "CP", "4001234567");
        // Waits up to 100 x 20 ms = 2 s for the SDK's network check without idling the main
        // looper. If the check never ends, the test still goes on.
        for (int i = 0; i < 100 && !GameInterface.getInstance().hasCheckedNetwork(); i++) {
            sleep(20);
        }
        // Then runs what the check posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The billing page that the game's last call asked for. */
    public static BillingActivity openBilling(Activity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("no billing page was asked for", intent);
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    public static void click(Activity activity, String label) {
        // The first Button whose text equals the label exactly is clicked, and what the click
        // posted is then run.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    public static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so a down followed by an up reads as a quick tap.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Answers the dialog shown last with one of its buttons. */
    public static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView) {
                // Buttons are TextViews too, so their labels appear here, one text per line.
                sb.append(((TextView) view).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth first, each parent before its children.
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** Runs what the SDK's network thread posts to the main thread until done holds. */
    public static void await(BooleanSupplier done) {
        // Up to 250 x 20 ms = 5 s. The idle after each sleep delivers what the SDK's thread
        // posted, which the condition may wait on.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the billing server's answer did not come");
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Records what the SDK hands back to the game. */
    public static class Callback implements GameInterface.BillingCallback {
        public final List<String> calls = new ArrayList<String>();

        public void onBillingSuccess() {
            calls.add("success");
        }

        public void onBillingFail() {
            calls.add("fail");
        }

        public void onUserOperCancel() {
            calls.add("cancel");
        }
    }
}
