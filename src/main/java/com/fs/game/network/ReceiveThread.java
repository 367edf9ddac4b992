/*
 * Reads length-prefixed frames from the owner's input stream on its own thread and queues each
 * frame's payload on the screen as a ByteDump. Header and body progress live in the owner's
 * fields, so a frame is assembled across passes of the loop. Any end of stream, socket error or
 * bad length reports state 3 and ends the thread. Otherwise the loop stops once the owner clears
 * receiveRunning.
 */
package com.fs.game.network;

import com.fs.game.GameConfig;
import com.fs.game.tools.FishBuffer;
import com.fs.game.tools.GameUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

final class ReceiveThread extends Thread {
    final GameConnection owner;

    public ReceiveThread(GameConnection conn) {
        this.owner = conn;
        this.owner.receiveRunning = true;
        this.owner.errorCount = 0;
        this.start();
    }

    @Override
    public final void run() {
        // The outer loop makes a single pass, because the break after the inner loop ends the
        // thread.
        while(true) {
            while(this.owner.receiveRunning) {
                try {
                    // While not connected or without a stream, a pass does nothing but sleep 10 ms
                    // in finally.
                    if (this.owner.connected && this.owner.input != null) {
                        int read;
                        // Each frame is a 4-byte big-endian length followed by the body
                        if (this.owner.headerPos < 4) {
                            int b;
                            while(this.owner.headerPos < 4 && (b = this.owner.input.read()) >= 0) {
                                this.owner.headerBuf[this.owner.headerPos++] = (byte)(b & 255);
                            }

                            if (this.owner.headerPos < 4) {
                                // read returns early only at the end of the stream: the server closed the connection
                                throw new EOFException();
                            }

                            // For example, header bytes 00 00 01 04 give a body length of 260.
                            this.owner.bodyLength = (this.owner.headerBuf[0] & 255) << 24 | (this.owner.headerBuf[1] & 255) << 16 | (this.owner.headerBuf[2] & 255) << 8 | this.owner.headerBuf[3] & 255;
                            this.owner.bodyPos = 0;
                            // A body must hold at least the two bytes stripped below and must fit
                            // the 4096-byte buffer; any other length closes the connection.
                            if (this.owner.bodyLength < 2 || this.owner.bodyLength > this.owner.bodyBuf.length) {
                                throw new IOException("invalid frame length: " + this.owner.bodyLength);
                            }
                        }

                        while(this.owner.bodyPos < this.owner.bodyLength && (read = this.owner.input.read()) >= 0) {
                            this.owner.bodyBuf[this.owner.bodyPos++] = (byte)(read & 255);
                        }

                        if (this.owner.bodyPos < this.owner.bodyLength) {
                            throw new EOFException();
                        }

                        // The body is copied so bodyBuf can be reused for the next frame while the
                        // copy waits in the screen's queue.
                        byte[] frame = new byte[this.owner.bodyLength];
                        System.arraycopy(this.owner.bodyBuf, 0, frame, 0, this.owner.bodyLength);
                        FishBuffer fb = new FishBuffer();
                        fb.buffer = frame;
                        fb.writePos = 0;
                        fb.readPos = this.owner.bodyLength;
                        // receiveOnce runs on the whole body before the first two bytes are
                        // dropped, so a 260-byte body yields a 258-byte payload.
                        fb.receiveOnce(this.owner.bodyLength);
                        byte[] payload = new byte[this.owner.bodyLength - 2];
                        System.arraycopy(fb.buffer, 2, payload, 0, this.owner.bodyLength - 2);
                        ByteDump packet = new ByteDump();
                        packet.data = payload;
                        packet.length = this.owner.bodyLength - 2;
                        // This counts frames, and finally wraps it back to zero at ten.
                        ++this.owner.errorCount;
                        GameConfig.screen.enqueueEvent(packet);
                        // Resetting headerPos makes the next pass begin a new frame.
                        this.owner.bodyLength = 0;
                        this.owner.headerPos = 0;
                    }
                } catch (EOFException e) {
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(e.toString());
                    }

                    // Every failure reports state 3 and returns, ending the thread; onStateChanged
                    // takes it from there.
                    this.owner.setConnectionState(3);
                    return;
                } catch (SocketException e) {
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(e.toString());
                    }

                    this.owner.setConnectionState(3);
                    return;
                } catch (Exception e) {
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(e.toString());
                    }

                    this.owner.setConnectionState(3);
                    return;
                } finally {
                    // finally also runs on return, so the 10 ms sleep happens even as the thread
                    // exits.
                    if (this.owner.errorCount >= 10) {
                        this.owner.errorCount = 0;
                    }

                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                        if (GameConfig.logger != null) {
                            GameConfig.logger.info(e.toString());
                        }
                    }

                }
            }

            GameUtils.debugLog("receiveBag run finish");
            break;
        }

    }
}
