// Stand-in for the game's servers (not a rebuilt server): the social part of the game, and the
// paged lists by category that several screens read through FriendGiftManager (the mail inbox,
// rewards, recharge orders, ...). Replies are built from the test world's data.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Social implements Session.Requests {
    /** A list entry of 69 (FriendGiftManager.readItems); kind 8 has extraA and extraB before the title. */
    static final String ENTRY = "i:id i:kind i:value b:locked";
    /** GoodsItem.read (type 1 of 93). */
    static final String GOODS = "i:typeId i:slot i:count s:name s:description i:level i:checksum";
    /** The level state of type 3 of 93 (FriendGiftManager.readUpdate). */
    static final String LEVEL = "i:level i:exp i:expNeeded i:charm i:mpMax i:mp i:maxStamina i:spMax i:progressNow";
    /** The hero fields that types 4, 6, 7 and 9 of 93 set. */
    private static final String[] GAIN_FIELDS = {null, null, null, null, "silver", null, "gold", "sortKey", null, "stones"};

    /** The players connected to this server, by player id: they get the lines sent to them at once. */
    private static final Map<String, Session> online = new ConcurrentHashMap<>();

    private final Session s;

    Social(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        if (s.player != null) {
            online.put(s.player, s);
        }
        switch (p.id) {
            case 49:
                channels();
                return true;
            case 126:
                chatPage(p.readInt());
                return true;
            case 51:
                return line(p);
            case 46:
                privateLine(p);
                return true;
            case 187:
                showPet(p.readInt());
                return true;
            case 47:
                return profile(p);
            case 43:
                add(p);
                return true;
            case 44:
                friends(p.readInt());
                return true;
            case 124:
                search(p);
                return true;
            case 45:
                remove(p);
                return true;
            case 179:
            case 180:
                gift(p);
                return true;
            case 53:
                return spar(p);
            case 60:
                list(p);
                return true;
            case 61:
                answer(p);
                return true;
            default:
                return false;
        }
    }

    /** The space-separated words of a world value; none for a missing or blank one. */
    private String[] words(String key) {
        String value = s.get(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    /**
     * 60 [playerId, reset, category, start, count]: one page (69) of the player's entries of that
     * category, the keys listed in inbox.playerId.category: start, total, n, n entries, each in the
     * layout inbox.layout.category, or else ENTRY with extraA extraB for kind 8, then the title.
     */
    private void list(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        p.readBoolean();
        int category = p.readInt();
        int start = p.readInt();
        int count = p.readInt();
        String[] keys = words("inbox." + player + "." + category);
        int n = Math.max(0, Math.min(count, keys.length - start));
        Packet page = new Packet(69).writeInt(start).writeInt(keys.length).writeInt(n);
        String layout = s.get("inbox.layout." + category, null);
        for (int i = start; i < start + n; i++) {
            if (layout != null) {
                s.writeRecord(page, layout, keys[i]);
            } else {
                s.writeRecord(page, ENTRY + ("8".equals(s.get(keys[i] + ".kind", "")) ? " i:extraA i:extraB" : ""), keys[i]);
                page.writeString(s.get(keys[i] + ".title", ""));
            }
        }
        page.send(s.out);
    }

    /**
     * 61 [playerId, entryId, answer]: 1 accepts the entry, 2 refuses it; either way it leaves its
     * list. An accepted entry gives its gain (93) and, for a friend request (kind 2), makes its
     * sender and the player friends. Then 92: the text and true; an unknown entry gets false.
     */
    private void answer(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String id = String.valueOf(p.readInt());
        boolean accept = p.readInt() == 1;
        String entry = null;
        synchronized (s.server.world) {
            for (String name : s.server.world.stringPropertyNames()) {
                if (entry == null && name.startsWith("inbox." + player + ".")) {
                    String[] keys = words(name);
                    for (String key : keys) {
                        if (id.equals(s.get(key + ".id", null))) {
                            entry = key;
                            s.server.world.setProperty(name, (" " + String.join(" ", keys) + " ").replace(" " + key + " ", " ").trim());
                            break;
                        }
                    }
                }
            }
        }
        if (entry == null) {
            new Packet(92).writeString(s.get("text.noEntry", "")).writeBoolean(false).send(s.out);
            return;
        }
        if (accept) {
            if ("2".equals(s.get(entry + ".kind", ""))) {
                befriend(player, s.get(entry + ".from", ""));
            }
            gain(player, words(entry + ".gain"));
        }
        new Packet(92).writeString(s.get(entry + (accept ? ".accepted" : ".refused"), s.get(accept ? "text.accepted" : "text.refused", "")))
                .writeBoolean(true).send(s.out);
    }

    /** Sends a packet to a connected player; one whose socket is gone leaves the map. */
    private static void deliver(String player, Packet p) {
        Session to = online.get(player);
        if (to != null) {
            try {
                p.send(to.out);
            } catch (IOException e) {
                online.remove(player, to);
            }
        }
    }

    /** The lines of a world value, one a line, blank ones left out. */
    private List<String> lines(String key) {
        List<String> lines = new ArrayList<>();
        for (String line : s.get(key, "").split("\n")) {
            if (!line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Adds a line to a world value, keeping its last max lines. */
    private void append(String key, String line, int max) {
        synchronized (s.server.world) {
            List<String> lines = lines(key);
            lines.add(line);
            while (lines.size() > max) {
                lines.remove(0);
            }
            s.server.world.setProperty(key, String.join("\n", lines));
        }
    }

    /** 49 [playerId]: the chat channels (56): n, n times type and name, from chat.channels "type:name ...". */
    private void channels() throws IOException {
        String[] channels = words("chat.channels");
        Packet list = new Packet(56).writeInt(channels.length);
        for (String channel : channels) {
            String[] f = channel.split(":", 2);
            list.writeInt(Integer.parseInt(f[0])).writeString(f[1]);
        }
        list.send(s.out);
    }

    /** A chat line "playerId|name|vip|type|text" as ChatEntry.read reads it. */
    private static Packet writeLine(Packet p, String line) {
        String[] f = line.split("\\|", 5);
        return p.writeInt(Integer.parseInt(f[0])).writeString(f[1]).writeInt(Integer.parseInt(f[2]))
                .writeInt(Integer.parseInt(f[3])).writeString(f[4]);
    }

    /** 126 [channel, playerId]: the lines of that channel (57): total, offset 0, n, n times channel and line. */
    private void chatPage(int channel) throws IOException {
        List<String> lines = lines("chat." + channel);
        Packet page = new Packet(57).writeInt(lines.size()).writeInt(0).writeInt(lines.size());
        for (String line : lines) {
            writeLine(page.writeInt(channel), line);
        }
        page.send(s.out);
    }

    /**
     * 51 [playerId, channel, type, text]: a typed line (type 0) joins its channel; the sender gets
     * 53 (true), the other connected players the line (58). Other types are another part's.
     */
    private boolean line(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        int channel = p.readInt();
        if (p.readInt() != 0) {
            return false;
        }
        String hero = "hero." + player;
        String line = player + "|" + s.get(hero + ".playerName", "") + "|" + s.get(hero + ".vip", "0") + "|0|" + p.readString();
        append("chat." + channel, line, 50);
        new Packet(53).writeBoolean(true).send(s.out);
        for (String other : online.keySet()) {
            if (!other.equals(player)) {
                deliver(other, writeLine(new Packet(58).writeInt(channel), line));
            }
        }
        return true;
    }

    /**
     * 46 [playerId, partnerId, text]: a private line; the sender gets 53 (true). A connected partner
     * gets it at once (67: sender's name, "name:text", sender's id); for another it waits in
     * letters.partnerId ("senderId|name|text" lines) until that player's next friends list.
     */
    private void privateLine(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String partner = String.valueOf(p.readInt());
        String text = p.readString();
        String name = s.get("hero." + player + ".playerName", "");
        new Packet(53).writeBoolean(true).send(s.out);
        if (online.containsKey(partner)) {
            deliver(partner, new Packet(67).writeString(name).writeString(name + ":" + text).writeInt(Integer.parseInt(player)));
        } else {
            append("letters." + partner, player + "|" + name + "|" + text, 50);
        }
    }

    /** 187 [petId]: the pet shown in a chat line (228): true and the card of record pet.petId, or false and a text. */
    private void showPet(int petId) throws IOException {
        String key = "pet." + petId;
        Packet reply = new Packet(228);
        if (s.get(key + ".name", null) == null) {
            reply.writeBoolean(false).writeString(s.get("text.noPet", ""));
        } else {
            s.writeRecord(reply.writeBoolean(true), Session.CARD, key);
        }
        reply.send(s.out);
    }

    /** Whether a player is online: connected here, or so marked in the world. */
    private boolean isOnline(String player) {
        return online.containsKey(player) || Boolean.parseBoolean(s.get("hero." + player + ".online", "false"));
    }

    /**
     * 47 [playerId, otherId]: that player's profile (54): online, level, vip, power, then six
     * slots (a flag, and a card when set): the leader, then the player's other pets; the arena's
     * ladder players too.
     */
    private boolean profile(Packet p) throws IOException {
        p.readInt();
        String other = String.valueOf(p.readInt());
        String hero = "hero." + other;
        List<String> team = new ArrayList<>(Arrays.asList(words("leader." + other)));
        for (String pet : words("pets." + other)) {
            if (!team.contains(pet)) {
                team.add(pet);
            }
        }
        Packet reply = new Packet(54).writeBoolean(isOnline(other));
        s.writeRecord(reply, "i:level i:vip i:power", hero);
        for (int i = 0; i < 6; i++) {
            reply.writeBoolean(i < team.size());
            if (i < team.size()) {
                s.writeRecord(reply, Session.CARD, team.get(i));
            }
        }
        reply.send(s.out);
        return true;
    }

    /** The id of the player with that name, or null. */
    private String byName(String name) {
        for (String key : s.server.world.stringPropertyNames()) {
            if (key.matches("hero\\.\\d+\\.playerName") && name.equals(s.get(key, null))) {
                return key.split("\\.")[1];
            }
        }
        return null;
    }

    /** Whether b is in a's friends list. */
    private boolean isFriend(String a, String b) {
        return (" " + s.get("friends." + a, "") + " ").contains(" " + b + " ");
    }

    /** 43 [playerId, name]: makes that player and this one friends; 50: whether it did, and a text. */
    private void add(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String other = byName(p.readString());
        boolean done = other != null && !other.equals(player) && !isFriend(player, other);
        if (done) {
            befriend(player, other);
        }
        new Packet(50).writeBoolean(done)
                .writeString(s.get(other == null ? "text.noPlayer" : done ? "text.friendAdded" : "text.notAdded", "")).send(s.out);
    }

    /** A player's record of the friends list (FRIEND, then the gift states), or of a search hit. */
    private void writeFriend(Packet p, String player, String other, boolean compact) {
        String hero = "hero." + other;
        p.writeString(s.get(hero + ".playerName", "")).writeInt(Integer.parseInt(other));
        s.writeRecord(p, "i:avatar i:level i:power", hero);
        p.writeBoolean(isOnline(other));
        s.writeRecord(p, "i:away", hero);
        if (!compact) {
            s.writeRecord(p, "i:sent i:waiting", "gift." + player + "." + other);
        }
    }

    /**
     * 44 [playerId]: first the private lines that wait for this player (67 each), then the friends
     * list (51): n, n times a friend and whether lines of that friend came, then the counters
     * swapCount, maxSwaps, maxFriends, gifts sent, gifts per day, gifts received, receives per day.
     * A friend's gift states: sent 0 (can send) or 2 (sent); waiting 0 (none), 1 (a gift to
     * receive) or 2 (received).
     */
    private void friends(int id) throws IOException {
        String player = String.valueOf(id);
        List<String> letters;
        synchronized (s.server.world) {
            letters = lines("letters." + player);
            s.server.world.remove("letters." + player);
        }
        List<String> senders = new ArrayList<>();
        for (String letter : letters) {
            String[] f = letter.split("\\|", 3);
            senders.add(f[0]);
            new Packet(67).writeString(f[1]).writeString(f[1] + ":" + f[2]).writeInt(Integer.parseInt(f[0])).send(s.out);
        }
        String[] friends = words("friends." + player);
        Packet list = new Packet(51).writeInt(friends.length).writeInt(friends.length);
        for (String friend : friends) {
            writeFriend(list, player, friend, false);
            list.writeBoolean(senders.contains(friend));
        }
        String counters = "friends." + player;
        s.writeRecord(list, "i:spars i:maxSpars i:max i:sent i:sendsPerDay i:received i:receivesPerDay", counters);
        list.send(s.out);
    }

    /** 124 [playerId, name]: the player of that name (156): true and the record, or false and a text. */
    private void search(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String other = byName(p.readString());
        Packet reply = new Packet(156).writeBoolean(other != null);
        if (other == null) {
            reply.writeString(s.get("text.noPlayer", ""));
        } else {
            writeFriend(reply, player, other, true);
        }
        reply.send(s.out);
    }

    /** 45 [playerId, friendId]: the two are no longer friends; 52: whether they were, and a text. */
    private void remove(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String other = String.valueOf(p.readInt());
        boolean done = isFriend(player, other);
        synchronized (s.server.world) {
            for (String[] pair : new String[][] {{player, other}, {other, player}}) {
                String friends = (" " + s.get("friends." + pair[0], "") + " ").replace(" " + pair[1] + " ", " ");
                s.server.world.setProperty("friends." + pair[0], friends.trim());
            }
        }
        new Packet(52).writeBoolean(done).writeString(s.get(done ? "text.removed" : "text.notFriend", "")).send(s.out);
    }

    /**
     * 53 [playerId, otherId, friendly]: a friendly battle (a spar) counts against the player's
     * maxSpars; past it, 60 [false, text]. The battle itself is the arena part's.
     */
    private boolean spar(Packet p) throws IOException {
        String counters = "friends." + p.readInt() + ".";
        p.readInt();
        if (!p.readBoolean()) {
            return false;
        }
        synchronized (s.server.world) {
            if (Integer.parseInt(s.get(counters + "spars", "0")) < Integer.parseInt(s.get(counters + "maxSpars", "0"))) {
                add(counters + "spars", "1");
                return false;
            }
        }
        new Packet(60).writeBoolean(false).writeString(s.get("text.noSpar", "")).send(s.out);
        return true;
    }

    /**
     * 179 [playerId, friendId] sends the day's gift to a friend (217: whether it did, a text); 180
     * receives the gift a friend sent (218: whether it did, a text, then the hero's exp, statusA,
     * silver, gold, sortKey and mp, sortKey raised by friends.giftPoints, and no goods). Each counts
     * against the player's sendsPerDay or receivesPerDay.
     */
    private void gift(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String other = String.valueOf(p.readInt());
        String counters = "friends." + player + ".";
        boolean send = p.id == 179;
        String state = "gift." + player + "." + other + (send ? ".sent" : ".waiting");
        String count = counters + (send ? "sent" : "received");
        boolean done;
        synchronized (s.server.world) {
            done = isFriend(player, other) && s.get(state, "0").equals(send ? "0" : "1")
                    && Integer.parseInt(s.get(count, "0")) < Integer.parseInt(s.get(counters + (send ? "sendsPerDay" : "receivesPerDay"), "0"));
            if (done) {
                s.server.world.setProperty(state, "2");
                add(count, "1");
                if (send) {
                    s.server.world.setProperty("gift." + other + "." + player + ".waiting", "1");
                } else {
                    add("hero." + player + ".sortKey", s.get("friends.giftPoints", "0"));
                }
            }
        }
        Packet reply = new Packet(send ? 217 : 218).writeBoolean(done)
                .writeString(s.get(done ? (send ? "text.giftSent" : "text.giftReceived") : "text.noGift", ""));
        if (done && !send) {
            s.writeRecord(reply, "i:exp i:silver i:gold i:sortKey i:mp", "hero." + player);
            reply.writeBoolean(false);
        }
        reply.send(s.out);
    }

    /** Adds each of the two players to the other's friends list. */
    void befriend(String a, String b) {
        synchronized (s.server.world) {
            for (String[] pair : new String[][] {{a, b}, {b, a}}) {
                String friends = " " + s.get("friends." + pair[0], "") + " ";
                if (!friends.contains(" " + pair[1] + " ")) {
                    s.server.world.setProperty("friends." + pair[0], (friends + pair[1]).trim());
                }
            }
        }
    }

    /**
     * The gain of an accepted entry, "type:value ...", as one 93 update: 1 a goods record, 2 a pet
     * record (joining pets.playerId), 3 exp added (the level state), 8 the VIP level, and 4, 6, 7, 9
     * an amount added to the hero field that the type sets.
     */
    private void gain(String player, String[] gains) throws IOException {
        if (gains.length == 0) {
            return;
        }
        String hero = "hero." + player;
        Packet update = new Packet(93).writeInt(gains.length);
        for (String g : gains) {
            String[] f = g.split(":", 2);
            int type = Integer.parseInt(f[0]);
            update.writeInt(type);
            switch (type) {
                case 1:
                    s.writeRecord(update, GOODS, f[1]);
                    break;
                case 2:
                    s.server.world.setProperty("pets." + player, (s.get("pets." + player, "") + " " + f[1]).trim());
                    s.writeRecord(update, Session.CARD, f[1]);
                    break;
                case 3:
                    add(hero + ".exp", f[1]);
                    s.writeRecord(update, LEVEL, hero);
                    break;
                case 8:
                    s.server.world.setProperty(hero + ".vip", f[1]);
                    s.writeRecord(update, "i:vip b:special i:dropRate", hero);
                    break;
                default:
                    update.writeInt(add(hero + "." + GAIN_FIELDS[type], f[1]));
                    break;
            }
        }
        update.send(s.out);
    }

    /** Adds amount to the world's number under key; the new number. */
    private int add(String key, String amount) {
        int value = Integer.parseInt(s.get(key, "0")) + Integer.parseInt(amount);
        s.server.world.setProperty(key, String.valueOf(value));
        return value;
    }
}
