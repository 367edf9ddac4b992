/*
 * Opens the socket on its own thread, fills in the owner's streams and starts its send and receive
 * threads. It reports the outcome through the owner's state code: 1 on success, 2 when opening or
 * stream setup throws.
 */
package com.fs.game.network;

import com.fs.game.GameConfig;

import java.io.DataOutputStream;
import java.net.Socket;

final class ConnectTask implements Runnable {
    final GameConnection owner;
    final String host;
    final int port;

    ConnectTask(GameConnection conn, String host, int port) {
        this.owner = conn;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void run() {
        try {
            // Writing the field directly skips setConnectionState, so the later change to 1 or 2
            // always counts as a change and flags the screen.
            this.owner.connectionState = 0;
            this.owner.socket = new Socket(this.host, this.port);
            this.owner.output = new DataOutputStream(this.owner.socket.getOutputStream());
            this.owner.input = this.owner.socket.getInputStream();
            if (this.owner.socket.isConnected()) {
                this.owner.connected = true;
                this.owner.connecting = false;
                // Threads are created only when missing, and their constructors start them.
                if (this.owner.sendThread == null) {
                    this.owner.sendThread = new SendThread(this.owner);
                }

                if (this.owner.receiveThread == null) {
                    this.owner.receiveThread = new ReceiveThread(this.owner);
                }

                this.owner.setConnectionState(1);
            }
        } catch (Exception e) {
            this.owner.connected = false;
            this.owner.connecting = false;
            this.owner.setConnectionState(2);
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }

    }
}
