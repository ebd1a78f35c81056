package cn.telvebex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.telvebex.gamebilling.api.GameInterface;

/**
 * The example game's entry activity, named by the string g_class_name: the splash starts it, and
 * it initializes the SDK.
 */
public class GameActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the SDK before anything reads its state. The music flag read below was set
        // by the answer given on the splash.
        GameInterface.initializeApp(this, "Example Game", "Example CP", "4001234567");
        TextView title = new TextView(this);
        title.setText("Example Game, music " + (GameInterface.isMusicEnabled() ? "on" : "off"));
        setContentView(title);
    }
}
