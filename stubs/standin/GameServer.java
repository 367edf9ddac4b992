// Stand-in for the game's servers (not a rebuilt server): a gateway and a game server on this
// machine that answer the client's requests from small data files of a test world
// (world.properties beside this file, and a world-PART.properties for each part of the game).
// Run it in the program's process (start) or beside it (main).
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class GameServer {
    /** The gateway's port, where GameConnection.connectDefault connects. */
    public static final int GATEWAY_PORT = 20001;

    final Properties world = new Properties();
    final File files;
    private final ServerSocket gateway;
    private final ServerSocket game;
    /** When set, the gateway refuses 1010 with this reason. */
    public volatile String gatewayRefusal;
    /** The clients' open connections, which stop closes. */
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private GameServer(File folder) throws IOException {
        this.files = new File(folder, "files");
        File[] parts = folder.listFiles((dir, name) -> name.matches("world.*\\.properties"));
        java.util.Arrays.sort(parts);
        for (File part : parts) {
            try (InputStream in = new FileInputStream(part)) {
                world.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        gateway = new ServerSocket(GATEWAY_PORT, 50, loopback);
        game = new ServerSocket(0, 50, loopback);
    }

    /**
     * Starts the gateway on port 20001 and the game server on a free port, both on loopback, with
     * the test world of folder (its world*.properties, and the resNNNN files of its files folder).
     */
    public static GameServer start(File folder) throws IOException {
        GameServer server = new GameServer(folder);
        server.accept(server.gateway, true);
        server.accept(server.game, false);
        return server;
    }

    /** Stops accepting and resets the clients' connections, as a server that goes away does. */
    public void stop() throws IOException {
        gateway.close();
        game.close();
        for (Socket client : open) {
            client.setSoLinger(true, 0);
            client.close();
        }
    }

    /** Ends the clients' connections normally, as a server that closes them does; it goes on accepting. */
    public void hangUp() throws IOException {
        for (Socket client : open) {
            client.shutdownOutput();
        }
    }

    private void accept(ServerSocket socket, boolean isGateway) {
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread session = new Thread(() -> serve(client, isGateway), "stand-in session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, isGateway ? "stand-in gateway" : "stand-in game server");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket client, boolean isGateway) {
        open.add(client);
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Session session = new Session(this, out);
            if (!isGateway) {
                new Packet(148).writeBoolean(true).send(out);
            }
            for (Packet p = Packet.read(in); p != null; p = Packet.read(in)) {
                if (isGateway) {
                    if (p.id == 1010) {
                        gateway(p, out);
                    }
                } else {
                    session.handle(p);
                }
            }
        } catch (IOException e) {
            // the client closed its socket
        } finally {
            open.remove(client);
        }
    }

    /** The gateway answers 1010 with the game server's address and keeps the socket open. */
    private void gateway(Packet p, OutputStream out) throws IOException {
        String refusal = gatewayRefusal;
        if (refusal != null) {
            new Packet(1010).writeBoolean(false).writeString(refusal).send(out);
        } else {
            new Packet(1010).writeBoolean(true).writeString("127.0.0.1").writeInt(game.getLocalPort()).send(out);
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/standin"));
        Thread.currentThread().join();
    }
}
