// Stand-in for the game's servers (not a rebuilt server): one client's connection to the game
// server. Replies are built from the test world's data file and the values of each request.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class Session {
    final GameServer server;
    final OutputStream out;
    private int resourceChecks;
    /** The player of this connection, once it entered a server. */
    String player;
    /** The requests of each part of the game, asked in turn for what this class does not answer. */
    private final List<Requests> parts = new ArrayList<>();

    /** HeroInfo.readState (33, and in the reply to 115). */
    static final String HERO = "s:playerName s:name i:charm i:level i:exp i:silver i:gold i:hitRate i:mp i:stamina"
            + " i:- i:dailyCount i:maxHp i:mpCap i:- i:coinReward i:- b:isMale i:avatarId i:- i:expNeeded i:sortKey"
            + " i:mpMax i:maxStamina i:sp i:spMax i:comboTimer i:shieldTimer i:coinsUsed i:atkMax i:atkMin i:def"
            + " i:avatarIndex i:vip i:dropRate i:bossKills b:special i:- i:stunTicks i:stunDuration i:badges";
    /** HeroCard.readFromStream (17, and the leader in the reply to 115); no passive, no skill text. */
    static final String CARD = "i:typeId s:name i:slot i:portraitId i:baseImageId i:stars i:expMax i:power i:rankId"
            + " i:level i:exp i:life i:atk i:def b:elite b:special i:- i:levelLimit b:hasPassive b:hasSkill i:color"
            + " i:cost i:grade i:price b:free b:rare i:advance y:frame";
    /** RankItem.read (29, 125). */
    static final String ITEM = "i:id s:name b:isTop i:state i:cost i:category h:rarity y:expire";
    /** The hero timers (119). */
    static final String TIMERS = "i:dailyCount i:mpRegen i:mp i:spRegen i:sp i:- i:stun i:combo i:shield i:silver"
            + " i:gold b:special i:bossKills b:shield i:rate i:fuel";
    /** A server row of the reply to 1005 (RewardInfo.readFrom). */
    static final String SERVER = "i:code s:title s:description i:value y:status";

    Session(GameServer server, OutputStream out) {
        this.server = server;
        this.out = out;
        parts.add(new Pets(this));
        parts.add(new Battles(this));
        parts.add(new Social(this));
        parts.add(new Arena(this));
        parts.add(new Shop(this));
        parts.add(new Rewards(this));
        parts.add(new Hub(this));
        parts.add(new Guild(this));
        parts.add(new Misc(this));
    }

    void handle(Packet p) throws IOException {
        switch (p.id) {
            case 1016:
                resourceCheck(p);
                break;
            case 1005:
                login(p);
                break;
            case 115:
                enter(p);
                break;
            case 10:
                starterPet(p);
                break;
            case 11:
                new Packet(19).send(out);
                break;
            default:
                for (Requests part : parts) {
                    p.rewind();
                    if (part.handle(p)) {
                        break;
                    }
                }
                break;
        }
    }

    /** The requests of one part of the game: true when it answered p. */
    interface Requests {
        boolean handle(Packet p) throws IOException;
    }

    /**
     * 1016: the client's resource version and the mask of the resources it holds. The first answer
     * lists the resources of the file server that the client lacks; later ones say it is done.
     */
    private void resourceCheck(Packet p) throws IOException {
        p.readInt();
        p.readInt();
        p.readBoolean();
        byte[] mask = new byte[p.readInt()];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = (byte) p.readByte();
        }
        Packet reply = new Packet(212).writeBoolean(true);
        if (resourceChecks++ == 0) {
            List<Integer> missing = new ArrayList<>();
            String[] names = server.files.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.matches("res\\d{4}")) {
                    int id = Integer.parseInt(name.substring(3));
                    if (id / 8 >= mask.length || (mask[id / 8] & 1 << id % 8) == 0) {
                        missing.add(id);
                    }
                }
            }
            reply.writeInt(missing.size());
            for (int id : missing) {
                reply.writeInt(id);
            }
        } else {
            reply.writeInt(1);
        }
        Packet.sendChunked(out, 212, reply.body());
    }

    String get(String key, String fallback) {
        return server.world.getProperty(key, fallback);
    }

    /** 1005 [i32 4, uid, session, prefix]: the account of the platform's uid and the server list. */
    private void login(Packet p) throws IOException {
        p.readInt();
        String account = "account." + p.readString();
        Packet reply = new Packet(1005);
        if (get(account + ".userId", null) == null) {
            reply.writeBoolean(false).writeString(get("text.noAccount", "")).send(out);
            return;
        }
        reply.writeBoolean(true).writeInt(Integer.parseInt(get(account + ".userId", "0")))
                .writeString(get(account + ".userName", ""));
        String[] servers = get("servers", "").trim().split("\\s+");
        reply.writeInt(servers.length);
        for (String id : servers) {
            writeRecord(reply, SERVER, "server." + id);
        }
        reply.send(out);
    }

    /**
     * 115 [userId, userName, serverId, ...]: enters the player of that user on that server; a user
     * with no player there gets a new one, who has no pet yet.
     */
    private void enter(Packet p) throws IOException {
        int userId = p.readInt();
        String userName = p.readString();
        int serverId = p.readInt();
        String key = "player." + userId + "." + serverId;
        synchronized (server.world) {
            if (get(key, null) == null) {
                int next = Integer.parseInt(get("nextPlayerId", "9001"));
                server.world.setProperty("nextPlayerId", String.valueOf(next + 1));
                server.world.setProperty(key, String.valueOf(next));
                for (String name : server.world.stringPropertyNames()) {
                    if (name.startsWith("newHero.")) {
                        server.world.setProperty("hero." + next + name.substring(7), get(name, ""));
                    }
                }
                server.world.setProperty("hero." + next + ".playerName", userName);
                server.world.setProperty("hero." + next + ".name", userName);
            }
        }
        player = get(key, "0");
        String leader = get("leader." + player, null);
        Packet reply = new Packet(1115).writeBoolean(true).writeInt(Integer.parseInt(player)).writeBoolean(leader == null);
        writeRecord(reply, HERO, "hero." + player);
        if (leader != null) {
            writeRecord(reply, CARD, leader);
            Pets.writePets(this, reply);
            Shop.writeBag(this, reply);
        } else {
            byte[] script = introduction();
            reply.writeInt(script.length).writeBytes(script);
        }
        reply.send(out);
        if (leader != null) {
            items(125, "items." + player);
        }
        // The tutorial's state (88): the player's, or for a new player the world's teach.new.
        String teachKey = leader == null ? "teach.new" : "teach." + player;
        Packet teach = new Packet(88).writeInt(Integer.parseInt(get(teachKey + ".type", "0")));
        String[] unlocked = get(teachKey + ".unlocked", "").trim().split("\\s+");
        teach.writeInt(unlocked[0].isEmpty() ? 0 : unlocked.length);
        for (String type : unlocked) {
            if (!type.isEmpty()) {
                teach.writeInt(Integer.parseInt(type));
            }
        }
        teach.send(out);
        if (leader != null) {
            Packet timers = new Packet(119);
            writeRecord(timers, TIMERS, "hero." + player);
            timers.send(out);
            new Packet(184).writeInt(Integer.parseInt(get("hero." + player + ".slotLimit", "2"))).send(out);
            items(29, "specialItems." + player);
            Rewards.enter(this);
            Misc.notices(this);
        }
    }

    /**
     * The new player's introduction, DialogPanel's script: short n, n bubbles (byte type, string
     * text, string label, short iconId, byte side, byte mirror, byte cost, bool), byte style; the
     * bubbles are the world's intro lines "type|text|label|iconId|side|mirror|cost".
     */
    private byte[] introduction() {
        return dialogScript(get("intro", ""), Integer.parseInt(get("intro.style", "1")));
    }

    /** A DialogPanel script of the bubbles "type|text|label|iconId|side|mirror|cost;...". */
    static byte[] dialogScript(String text, int style) {
        String[] lines = text.trim().split("\\s*;\\s*");
        int n = lines[0].isEmpty() ? 0 : lines.length;
        Packet script = new Packet(0).writeShort(n);
        for (int i = 0; i < n; i++) {
            String[] f = lines[i].split("\\|");
            script.writeByte(Integer.parseInt(f[0])).writeString(f[1]).writeString(f[2]).writeShort(Integer.parseInt(f[3]))
                    .writeByte(Integer.parseInt(f[4])).writeByte(Integer.parseInt(f[5])).writeByte(Integer.parseInt(f[6]))
                    .writeBoolean(false);
        }
        return script.writeByte(style).body();
    }

    /** A list of RankItems: i32 n, n items. */
    private void items(int id, String key) throws IOException {
        String[] ids = get(key, "").trim().split("\\s+");
        Packet list = new Packet(id).writeInt(ids[0].isEmpty() ? 0 : ids.length);
        for (String item : ids) {
            if (!item.isEmpty()) {
                writeRecord(list, ITEM, "item." + item);
            }
        }
        list.send(out);
    }

    /**
     * 10 [playerId, petIndex]: the new player's chosen pet becomes the leader (17), the new
     * player's items arrive one by one (28), then the hero state (33).
     */
    private void starterPet(Packet p) throws IOException {
        String id = String.valueOf(p.readInt());
        String pet = "starter." + p.readInt();
        server.world.setProperty("leader." + id, pet);
        server.world.setProperty("pets." + id, pet);
        server.world.setProperty("team." + id, pet);
        server.world.setProperty("items." + id, get("items.new", ""));
        Packet card = new Packet(17);
        writeRecord(card, CARD, pet);
        card.send(out);
        for (String item : get("items.new", "").trim().split("\\s+")) {
            if (!item.isEmpty()) {
                Packet one = new Packet(28).writeBoolean(false);
                writeRecord(one, ITEM, "item." + item);
                one.send(out);
            }
        }
        Packet hero = new Packet(33);
        writeRecord(hero, HERO, "hero." + id);
        hero.send(out);
    }

    /** Writes a record of the world's data: "type:name ..." fields in order, values from key.name. */
    void writeRecord(Packet p, String layout, String key) {
        for (String field : layout.trim().split("\\s+")) {
            String[] f = field.split(":");
            String value = server.world.getProperty(key + "." + f[1], "");
            switch (f[0]) {
                case "s":
                    p.writeString(value);
                    break;
                case "b":
                    p.writeBoolean(Boolean.parseBoolean(value));
                    break;
                case "y":
                    p.writeByte(value.isEmpty() ? 0 : Integer.parseInt(value));
                    break;
                case "h":
                    p.writeShort(value.isEmpty() ? 0 : Integer.parseInt(value));
                    break;
                default:
                    p.writeInt(value.isEmpty() ? 0 : Integer.parseInt(value));
                    break;
            }
        }
    }
}
