// Stand-in for the game's servers (not a rebuilt server): the rewards part of the game, that is
// summoning pets (BattleScreen2), the pet album (PetAlbum), the login, level and recharge reward
// lists (RewardScreen), the player's stats (StatsScreen) and the daily prize draw (PrizeScreen).
// Replies are built from the test world (world-rewards.properties) and the values of each request.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

final class Rewards implements Session.Requests {
    /** StatsScreen's fourteen numbers (101), in the order it reads them. */
    static final String STATS = "i:gamesPlayed i:gamesTotal i:rank i:wins i:losses i:draws i:streak i:bestStreak"
            + " i:accuracy i:extraStat i:accuracyPercent i:level i:totalScore i:progressPercent";

    private final Session s;
    private final Random random = new Random();
    /** The pool (A or B) of the summon that waits for its confirmation (32 or 143), or null. */
    private String pendingPool;

    Rewards(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 82:
                Packet stats = new Packet(101);
                s.writeRecord(stats, STATS, "stats." + p.readInt());
                stats.send(s.out);
                return true;
            case 122:
                recentDrawers();
                return true;
            case 107:
            case 144:
                askSummon(p, p.id == 144);
                return true;
            case 32:
            case 143:
                if (pendingPool == null) {
                    return false;
                }
                summon(p.id == 143);
                return true;
            default:
                return false;
        }
    }

    private String hero() {
        return "hero." + s.player;
    }

    private int hero(String field) {
        return Integer.parseInt(s.get(hero() + "." + field, "0"));
    }

    private void setHero(String field, int value) {
        s.server.world.setProperty(hero() + "." + field, String.valueOf(value));
    }

    /** The money field that pool pays with: pool A silver, pool B gold (crystals). */
    private static String money(String pool) {
        return pool.equals("A") ? "silver" : "gold";
    }

    /** Seconds until the free single draw of a pool; 0 when it is free now. */
    private int freeIn(String pool) {
        long next = Long.parseLong(s.get("summon." + s.player + ".free" + pool, "0"));
        return (int) Math.max(0, next - System.currentTimeMillis() / 1000);
    }

    private int price(String pool, boolean ten) {
        int one = Integer.parseInt(s.get("summon." + pool + ".price", "0"));
        return ten ? one * 10 : freeIn(pool) == 0 ? 0 : one;
    }

    /** 122 [playerId]: the list of the latest drawers (155): playerId, name, the drawn pet. */
    private void recentDrawers() throws IOException {
        String[] rows = s.get("summon.recent", "").trim().split("\\s+");
        int n = rows[0].isEmpty() ? 0 : rows.length;
        Packet list = new Packet(155).writeInt(n);
        for (int i = 0; i < n; i++) {
            String[] f = rows[i].split("\\|");
            list.writeInt(Integer.parseInt(f[0])).writeString(s.get("hero." + f[0] + ".name", ""));
            s.writeRecord(list, Session.CARD, f[1]);
        }
        list.send(s.out);
    }

    /**
     * 107 (single) or 144 (ten) [playerId, pool 1 = A or 0 = B]: the price is asked to be confirmed,
     * 134 for a single, 177 for ten. Too little gold (crystals) answers 152, too little silver the
     * draw's own reply with the refusal.
     */
    private void askSummon(Packet p, boolean ten) throws IOException {
        p.readInt();
        String pool = p.readInt() == 1 ? "A" : "B";
        int price = price(pool, ten);
        pendingPool = null;
        if (hero(money(pool)) < price) {
            if (pool.equals("B")) {
                new Packet(152).send(s.out);
            } else {
                new Packet(ten ? 176 : 39).writeBoolean(false).writeString(s.get("text.summon.noSilver", "")).send(s.out);
            }
            return;
        }
        pendingPool = pool;
        String text = String.format(s.get("text.summon.ask." + pool, "%d"), price, ten ? 10 : 1);
        if (ten) {
            new Packet(177).writeString(text).send(s.out);
        } else {
            new Packet(134).writeInt(0).writeInt(Integer.parseInt(s.get("summon." + pool + ".price", "0")))
                    .writeString(text).writeInt(freeIn("A")).writeInt(freeIn("B")).writeInt(0).writeInt(0).send(s.out);
        }
    }

    /**
     * 32 (single) or 143 (ten) [playerId, pool]: the confirmed draw. The price is paid, each drawn
     * pet is a copy of a pet of the pool's list that joins the player's pets, and the player joins
     * the latest drawers; the cards arrive in 39 (single) or 176 (ten).
     */
    private void summon(boolean ten) throws IOException {
        String pool = pendingPool;
        pendingPool = null;
        int price = price(pool, ten);
        if (!ten && price == 0) {
            long every = Long.parseLong(s.get("summon." + pool + ".freeEvery", "0"));
            s.server.world.setProperty("summon." + s.player + ".free" + pool,
                    String.valueOf(System.currentTimeMillis() / 1000 + every));
        }
        setHero(money(pool), hero(money(pool)) - price);
        String[] kinds = s.get("summon." + pool + ".pets", "").trim().split("\\s+");
        List<String> drawn = new ArrayList<>();
        synchronized (s.server.world) {
            for (int i = 0; i < (ten ? 10 : 1); i++) {
                drawn.add(newPet(kinds[random.nextInt(kinds.length)]));
            }
            List<String> recent = new ArrayList<>(Arrays.asList(s.get("summon.recent", "").trim().split("\\s+")));
            recent.removeIf(row -> row.isEmpty() || row.startsWith(s.player + "|"));
            recent.add(0, s.player + "|" + drawn.get(drawn.size() - 1));
            s.server.world.setProperty("summon.recent", String.join(" ", recent.subList(0, Math.min(3, recent.size()))));
        }
        Packet reply = new Packet(ten ? 176 : 39).writeBoolean(true);
        if (ten) {
            reply.writeInt(hero("silver")).writeInt(hero("gold")).writeInt(drawn.size()).writeInt(drawn.size());
            for (String pet : drawn) {
                s.writeRecord(reply, Session.CARD, pet);
            }
        } else {
            s.writeRecord(reply, Session.CARD, drawn.get(0));
            reply.writeInt(hero("silver")).writeInt(hero("gold")).writeInt(hero("level"))
                    .writeInt(freeIn("A")).writeInt(freeIn("B")).writeInt(0).writeInt(0);
        }
        reply.send(s.out);
    }

    /** A new pet of the player (typeId a new id), a copy of the record kind, added to pets.<playerId>; its key. */
    private String newPet(String kind) {
        int id = Integer.parseInt(s.get("nextPetId", "80001"));
        s.server.world.setProperty("nextPetId", String.valueOf(id + 1));
        String key = "pet." + id;
        for (String field : Session.CARD.trim().split("\\s+")) {
            String name = field.split(":")[1];
            String value = s.get(kind + "." + name, null);
            if (value != null) {
                s.server.world.setProperty(key + "." + name, value);
            }
        }
        s.server.world.setProperty(key + ".typeId", String.valueOf(id));
        String pets = s.get("pets." + s.player, "").trim();
        s.server.world.setProperty("pets." + s.player, pets.isEmpty() ? key : pets + " " + key);
        return key;
    }
}
