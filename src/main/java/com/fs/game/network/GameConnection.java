/*
 * Runs one client connection to the game server. startConnect hands socket opening to a
 * ConnectTask thread, send seals packets into a queue that the send thread drains, and the receive
 * thread passes framed payloads to the screen. State changes go through a numeric code (1
 * connected, 2 failed, 3 closed) that only flags the screen. onStateChanged then acts on the code:
 * it sends packet 1010 after a fresh login, retries up to three times with a two-second pause, or
 * falls back to the account screen. The static host, port and login state are shared by every
 * instance.
 */
package com.fs.game.network;

import com.fs.callbacks.PacketSender;
import com.fs.callbacks.ScreenController;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.PetBagPanel;
import com.fs.game.screen.AccountScreen;
import com.fs.game.screen.BaseScreen;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public final class GameConnection implements PacketSender {
    public static String host;
    public static int port;
    public static boolean reconnecting;
    public static int previousState;
    public static int loginState;
    public static String defaultHost = "";
    private final String placeholder;
    private final int defaultPort;
    /**
     * This is the last packet accepted by send; a packet sharing its buffer is dropped, so the
     * same writer cannot be queued twice in a row.
     */
    private PacketWriter lastSentBag;
    private final int maxRetries;
    public boolean autoReconnect;
    public boolean connected;
    Socket socket;
    DataOutputStream output;
    InputStream input;
    /**
     * Sealed packets waiting to be written; the caller of send adds them and the send thread polls
     * them.
     */
    LinkedBlockingQueue sendQueue;
    ReceiveThread receiveThread;
    SendThread sendThread;
    boolean receiveRunning;
    boolean sendRunning;
    /**
     * Despite the name, the receive thread adds one per frame received and sets it back to zero
     * once it reaches ten.
     */
    int errorCount;
    /**
     * Frame assembly state is kept across reads: four header bytes, the body length they encode,
     * and the body bytes read so far into a 4096-byte buffer that caps a frame's size.
     */
    byte[] headerBuf;
    int headerPos;
    int bodyLength;
    byte[] bodyBuf;
    int bodyPos;
    public String pendingTag;
    /**
     * 0 while connecting, 1 connected, 2 connect failed, 3 closed; apart from ConnectTask's reset
     * to 0 it changes through setConnectionState.
     */
    int connectionState;
    private int heartbeatCounter;
    /**
     * The number of sendHeartbeat calls between heartbeats: with 200, a packet goes out on every
     * 201st call.
     */
    private int heartbeatInterval;
    private int retryCount;
    /**
     * Prevents a second ConnectTask while one is running; ConnectTask clears it when it finishes.
     */
    boolean connecting;

    public GameConnection() {
        this.placeholder = "";
        this.defaultPort = 20001;
        this.maxRetries = 3;
        this.autoReconnect = true;
        this.sendQueue = new LinkedBlockingQueue();
        this.connected = false;
        this.connecting = false;
        this.headerBuf = new byte[4];
        this.headerPos = 0;
        this.bodyLength = 0;
        this.bodyBuf = new byte[4096];
        this.bodyPos = 0;
        this.heartbeatCounter = 0;
        this.heartbeatInterval = 200;
    }

    /**
     * Starts a connect attempt to the static host and port unless one is already in progress; when
     * already connected it only clears the flag again.
     */
    private void startConnect() {
        String h = host;
        int p = port;
        System.out.println("" + h);
        System.out.println("" + p);
        if (!this.connecting) {
            this.connecting = true;
            if (this.connected) {
                GameUtils.debugLog("");
                this.connecting = false;
            } else {
                new Thread(new ConnectTask(this, h, p)).start();
            }

        }
    }

    public final void disconnect() {
        // Even with nothing connected it reports state 3, so onStateChanged still runs the
        // closed-connection path.
        if (!this.connected) {
            this.setConnectionState(3);
        } else {
            this.connected = false;
            this.input = null;
            this.output = null;

            try {
                this.socket.close();
            } catch (Exception e) {
            }

            this.socket = null;
            GameConfig.screen.clearPendingEvents();
            // The receive thread sets this when its read fails on the close, but a thread that is
            // between reads then sees connected false and never reads again.
            this.setConnectionState(3);
        }
    }

    /**
     * Only a real change is recorded and sets the screen's needsRestart flag; setting the same
     * state twice flags nothing.
     */
    public final void setConnectionState(int state) {
        if (this.connectionState != state) {
            this.connectionState = state;
            GameConfig.screen.needsRestart = true;
        }
    }

    @Override
    public final void send(PacketWriter bag, boolean lock) {
        if (this.socket != null) {
            if (this.output != null) {
                if (this.lastSentBag != null && this.lastSentBag.buffer == bag.buffer) {
                    GameUtils.debugLog("");
                } else {
                    this.lastSentBag = bag;
                    GameUtils.debugLog("");
                    // The dump starts at offset 6 and is taken before seal and writeLength run.
                    GameUtils.debugLog(ByteDump.hexDump(bag.buffer, 6, bag.readPos - 6));
                    if (lock) {
                        GameLoader.busy = true;
                    }

                    // seal then writeLength prepare the buffer that the send thread writes up to
                    // readPos.
                    bag.seal();
                    bag.writeLength();
                    this.sendQueue.add(bag);
                }

            }
        }
    }

    /**
     * Reports state 3 when the socket is gone while still marked connected, or when the socket has
     * been closed.
     */
    public final void checkConnection() {
        if (this.socket == null) {
            if (this.connected) {
                this.setConnectionState(3);
            }
        } else if (this.socket.isClosed()) {
            this.setConnectionState(3);
        }

    }

    public final void onStateChanged() {
        PacketWriter b;
        switch(this.connectionState) {
            case 1:
                GameUtils.debugLog("");
                this.retryCount = 0;
                reconnecting = false;
                // Only a connection opened by connectDefault, which sets loginState to 1, sends
                // packet 1010 here; the retry paths set 2 and skip it.
                if (loginState == 1) {
                    previousState = loginState;
                    b = new PacketWriter();
                    b.writeInt(1010);
                    this.send(b, true);
                }
                // Success returns early, so the retry and fallback code below runs only for states
                // 2 and 3.
                return;
            case 2:
                GameUtils.debugLog("");
                reconnecting = false;
                break;
            case 3:
                GameUtils.debugLog("");
                this.stopThreads();
                this.socket = null;
                this.input = null;
                this.output = null;
                this.connected = false;
                // A reconnect request turns the close into a fresh connect attempt and skips the
                // retry logic.
                if (reconnecting) {
                    reconnecting = false;
                    loginState = 2;
                    this.startConnect();
                    return;
                }
                break;
            default:
                return;
        }

        PetBagPanel p;
        if (GameLoader.running) {
            // It gives up when there is no player, auto-reconnect is off or three retries are
            // used; otherwise it retries in the else branch.
            if (GameConfig.player == null || !this.autoReconnect || this.retryCount >= 3) {
                // While loading is in progress only an error is shown, and the retry counters keep
                // their values.
                if (GameConfig.screen.loadingProgress != null) {
                    GameConfig.screen.showError("");
                    return;
                }

                // Resetting these gives the next session a full three retries.
                this.autoReconnect = true;
                this.retryCount = 0;
                ScreenController session = GameConfig.session;
                if (GameConfig.screen != null) {
                    GameLoader.resetGameState();
                }

                BaseScreen currentScreen = GameConfig.uiManager;
                AccountScreen accountScreen;
                // The current screen is reused when its stage is 1 and is cast to AccountScreen;
                // otherwise every screen is cleared and a new AccountScreen is pushed.
                if (currentScreen != null && currentScreen.stage == 1) {
                    accountScreen = (AccountScreen)currentScreen;
                    accountScreen.setState(0);
                } else {
                    GameLoader.clearScreens();
                    accountScreen = new AccountScreen();
                    accountScreen.setState(0);
                    GameLoader.pushScreen(accountScreen);
                }

                accountScreen.introShown = true;
                GameLoader.busy = false;
                // A pendingTag message is shown once and then cleared; otherwise the panel gets a
                // fixed message.
                if (this.pendingTag != null) {
                    p = PetBagPanel.getInstance();
                    p.setMessage(this.pendingTag);
                    this.pendingTag = null;
                } else {
                    p = PetBagPanel.getInstance();
                    p.setMessage("");
                }
            } else {
                // Each retry stops both threads, blocks the calling thread for two seconds, then
                // connects again with loginState 2.
                ++this.retryCount;
                this.stopThreads();
                GameUtils.debugLog("" + this.retryCount + "");

                try {
                    Thread.sleep(2000L);
                } catch (Exception e) {
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(e.toString());
                    }
                }

                loginState = 2;
                this.startConnect();
            }
        }

    }

    public final void stopThreads() {
        // Clearing the run flags and waiting 100 ms gives the threads time to see them, since the
        // send loop sleeps 20 ms and the receive loop 10 ms per pass.
        this.sendRunning = false;
        this.receiveRunning = false;

        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        this.sendThread = null;
        this.receiveThread = null;
        // Packets not yet written are discarded, so the next connection starts with an empty
        // queue.
        this.sendQueue.clear();
    }

    /**
     * Connects to the default host on port 20001 as a fresh login; loginState 1 makes
     * onStateChanged send packet 1010 once connected.
     */
    public final void connectDefault() {
        host = defaultHost;
        port = 20001;
        GameLoader.busy = true;
        previousState = 0;
        loginState = 1;
        this.startConnect();
    }

    public final void sendLoginBag() {
        // The fields go in this order: command 115, user id, name, code, client version, player
        // id, prefix, the constant 3, then the cached mask.
        PacketWriter b = new PacketWriter();
        b.writeInt(115);
        b.writeInt(GameConfig.world.userId);
        b.writeString(GameConfig.world.userName);
        b.writeInt(GameConfig.world.code);
        b.writeInt(GameConfig.clientVersion);
        b.writeInt(GameConfig.player.playerId);
        b.writeString(GameConfig.prefix);
        b.writeInt(3);
        BaseScreen.writeCachedMask(b);
        this.send(b, true);
    }

    public final void sendHeartbeat() {
        // Counts calls and sends an unlocked packet 2000 only when the count passes
        // heartbeatInterval.
        ++this.heartbeatCounter;
        if (this.heartbeatCounter > this.heartbeatInterval) {
            this.heartbeatCounter = 0;
            PacketWriter b = new PacketWriter();
            b.writeInt(2000);
            this.send(b, false);
        }

    }
}
