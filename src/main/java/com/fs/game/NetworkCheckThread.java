/*
 * Background connectivity check that reports through the owner's handler. It posts 9 with an error
 * message when there is no network, 3 on Wi-Fi and 14 on any other connection.
 */
package com.fs.game;

import android.net.ConnectivityManager;

import com.fs.game.tools.GameUtils;

final class NetworkCheckThread extends Thread {
    final GameLoader owner;

    NetworkCheckThread(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void run() {
        ConnectivityManager cn = (ConnectivityManager) GameConfig.display.getSystemService("connectivity");
        if (cn == null) {
            // errorMessage must be set before posting 9, because the handler's case 9 reads it
            // from the owner.
            this.owner.errorMessage = "网络未连接，请检查网络设置";
            this.owner.sendHandlerMessage(9);
        } else if (!GameLoader.hasConnectedNetwork(cn)) {
            this.owner.errorMessage = "网络未连接，请检查网络设置";
            this.owner.sendHandlerMessage(9);
        } else {
            boolean isConnectWifi = GameLoader.isWifiConnected(cn);
            GameUtils.debugLog("isConnectWifi = " + isConnectWifi);
            if (isConnectWifi) {
                this.owner.sendHandlerMessage(3);
            } else {
                this.owner.sendHandlerMessage(14);
            }
        }
    }
}
