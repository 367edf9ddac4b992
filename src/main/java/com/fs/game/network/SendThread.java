/*
 * Writes queued packets to the owner's output stream on its own thread, draining the queue every
 * 20 ms until the owner clears sendRunning. Any write error or interrupt ends the thread without
 * changing the connection state.
 */
package com.fs.game.network;

import com.fs.game.GameConfig;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

final class SendThread extends Thread {
    final GameConnection owner;

    public SendThread(GameConnection conn) {
        this.owner = conn;
        this.owner.sendRunning = true;
        this.start();
    }

    @Override
    public final void run() {
        while(this.owner.sendRunning) {
            try {
                while(this.owner.output != null && !this.owner.sendQueue.isEmpty()) {
                    PacketWriter packet = (PacketWriter)this.owner.sendQueue.poll();
                    // Only the first readPos bytes of each buffer are written.
                    this.owner.output.write(packet.buffer, 0, packet.readPos);
                }

                Thread.sleep(20L);
            } catch (Exception e) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.info(e.toString());
                }

                return;
            }
        }

        GameUtils.debugLog("sendBag run finish");
    }
}
