// Stand-in for the game's servers (not a rebuilt server): the notices a player gets on entering,
// the share report (170) and the tutorial's step reports (174), from the test world
// (world-misc.properties) and the values of each request.
package standin;

import java.io.IOException;

final class Misc implements Session.Requests {
    private final Session s;

    Misc(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 170:
                // A level-up was shared: the world keeps that the player did.
                s.server.world.setProperty("shared." + p.readInt(), "true");
                return true;
            case 174: {
                // area << 24 | step << 8 | 0x15: the world keeps the player's last report.
                String player = String.valueOf(p.readInt());
                int report = p.readInt();
                s.server.world.setProperty("teach." + player + ".report", (report >>> 24) + " " + (report >> 8 & 0xFFFF));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The world's scrolling notices, sent to a player who entered: "133|text" (a system line) or
     * "135|text" (a line with no coloured runs), separated by ';'.
     */
    static void notices(Session s) throws IOException {
        for (String notice : s.get("notices", "").split(";")) {
            String[] f = notice.trim().split("\\|", 2);
            if (f.length == 2) {
                Packet line = new Packet(Integer.parseInt(f[0]));
                if (f[0].equals("135")) {
                    line.writeInt(0);
                }
                line.writeString(f[1]).send(s.out);
            }
        }
    }
}
