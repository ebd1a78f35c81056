package cn.telvebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.telvebex.gamebilling.Games;
import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.activity.GameExitActivity;
import cn.telvebex.gamebilling.activity.GameOpenActivity;
import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.stub.BillingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * Starts the SDK as a phone would, with Robolectric as its host, and walks a player through it:
 * the splash, the game, SMS billing for one point (no report comes, so it falls back to network
 * billing, which the billing stand-in answers unpaid), and the exit page. It prints each screen
 * and what the game's callbacks receive. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRun {

    /**
     * Prints each non-blank line of the activity's visible text, indented under a header that
     * names the screen and its activity class.
     */
    private static void show(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String line : Games.text(activity).split("\n")) {
            if (!line.trim().isEmpty()) {
                System.out.println("   | " + line);
            }
        }
    }

    /** The player types into the input field on the screen. */
    private static void type(Activity activity, String text) {
        // Fills only the first EditText found in the window's view tree. Screens with several
        // fields get just that one filled.
        for (View view : Games.views(activity.getWindow().getDecorView())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                System.out.println("   typed " + text + ", OK");
                return;
            }
        }
        // Fails the run when the screen has no input field, instead of clicking OK on an empty
        // form.
        throw new AssertionError("no input field");
    }

    private static void toast() {
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walk() throws Exception {
        BillingServer server = BillingServer.start();
        try {
            walkThrough();
            System.out.println("== The billing stand-in received");
            for (Object request : server.requests()) {
                System.out.println("   | " + request);
            }
        } finally {
            server.stop();
        }
    }

    private void walkThrough() throws Exception {
        Context phone = RuntimeEnvironment.getApplication();
        // Gives the phone the subscriber ID in Games.CHINA_MOBILE_IMSI before any SDK screen
        // starts.
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(Games.CHINA_MOBILE_IMSI);
        // With real draw traversals, onDraw actually runs, so the splash draws the question and
        // buttons that the touches below hit.
        ShadowView.setUseRealDrawTraversals(true);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        GameOpenActivity splash = Robolectric.buildActivity(GameOpenActivity.class, launcher).setup().get();
        // 200 ms lets the splash post and draw its first frame before it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.out.println("== Splash (GameOpenActivity): the sound question, drawn with a YES and a NO button");
        View screen = splash.findViewById(android.R.id.content);
        // A press and a release at the same point (40, 450), which the printed line takes as YES.
        Games.touch(screen, MotionEvent.ACTION_DOWN, 40, 450);
        Games.touch(screen, MotionEvent.ACTION_UP, 40, 450);
        System.out.println("   touched YES; the three logos play");
        // Ten seconds of main-looper time lets the three logos play through and the splash start
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The game is built from the intent the splash started, so anything the splash put in it
        // reaches GameActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("   splash finished: " + splash.isFinishing() + ", music on: " + GameInterface.isMusicEnabled());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // Billing starts only after the SDK has finished its network check.
        Games.await(() -> GameInterface.getInstance().hasCheckedNetwork());
        show("Game", game);

        GameInterface.doBilling(true, false, "001", new GameInterface.BillingCallback() {
            public void onBillingSuccess() {
                System.out.println("   game callback: onBillingSuccess");
            }

            public void onBillingFail() {
                System.out.println("   game callback: onBillingFail");
            }

            public void onUserOperCancel() {
                System.out.println("   game callback: onUserOperCancel");
            }
        });
        BillingActivity billing = Games.openBilling(game);
        show("SMS billing", billing);
        // Buttons are found by their label text, so this must match the SDK's label exactly.
        Games.click(billing, "确  定");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        System.out.println("   OK: SMS to " + sms.getDestinationAddress() + ": " + sms.getText() + "; no sent report comes");
        // Sixteen seconds is just past the 15 s SMS time-out, so the screen has switched to
        // network billing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        show("After the 15 s time-out: network billing, phone number", billing);

        type(billing, "13800138000");
        Games.click(billing, "确  定");
        // A billing type of -3 is where the screen asks for the verify code.
        Games.await(() -> billing.getBillingType() == -3);
        show("Verify code", billing);
        type(billing, "2468");
        Games.click(billing, "确  定");
        // The billing screen finishes itself once the network reply is handled, and the toast then
        // shows the result.
        Games.await(() -> billing.isFinishing());
        toast();
        System.out.println("   billing result for 001: " + GameInterface.getBillingResult("001")
                + ", bought: " + GameInterface.getActivateFlag("001"));

        GameInterface.exit(new GameInterface.GameExitCallback() {
            public void onConfirmExit() {
                System.out.println("   game callback: onConfirmExit");
            }

            public void onCancelExit() {
                System.out.println("   game callback: onCancelExit");
            }
        });
        // GameInterface.exit started the exit page from the game activity, so it is built from
        // that intent.
        GameExitActivity exit = Robolectric.buildActivity(GameExitActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        show("Exit page", exit);
        System.out.println("   OK");
        Games.click(exit, "确  定");
    }
}
