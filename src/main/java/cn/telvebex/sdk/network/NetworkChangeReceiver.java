package cn.telvebex.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.sdk.util.Const;
import cn.telvebex.sdk.util.Util;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private boolean mListening = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored until setListening(true), so broadcasts that arrive before that cause no network
        // check.
        if ((intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) && mListening) {
            Util.log("Network", "network has changed,waiting for checking...");
            boolean isConnected = Util.isNetworkConnected(context);
            if (isConnected) {
                // The checked flag is cleared first so that checkNetwork runs again for the new
                // connection.
                GameInterface.getInstance().setHasCheckedNetwork(false);
                GameInterface.getInstance().checkNetwork();
            } else {
                // With no connection there is nothing to check, so the current network is set to
                // NONE, and the checked and proxy flags are cleared for the next connection.
                GameInterface.setCurrentNetwork(Const.Network.NONE);
                GameInterface.getInstance().setHasCheckedNetwork(false);
                GameInterface.setUseProxy(false);
            }
        }
    }

    public void setListening(boolean listening) {
        mListening = listening;
    }

    public boolean isListening() {
        return mListening;
    }

}
