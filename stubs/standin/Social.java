// Stand-in for the game's servers (not a rebuilt server): the social part of the game, and the
// paged lists by category that several screens read through FriendGiftManager (the mail inbox,
// rewards, recharge orders, ...). Replies are built from the test world's data.
package standin;

import java.io.IOException;

final class Social implements Session.Requests {
    /** A list entry of 69 (FriendGiftManager.readItems); kind 8 has extraA and extraB before the title. */
    static final String ENTRY = "i:id i:kind i:value b:locked";
    /** GoodsItem.read (type 1 of 93). */
    static final String GOODS = "i:typeId i:slot i:count s:name s:description i:level i:checksum";
    /** The level state of type 3 of 93 (FriendGiftManager.readUpdate). */
    static final String LEVEL = "i:level i:exp i:expNeeded i:charm i:mpMax i:mp i:maxStamina i:spMax i:progressNow";
    /** The hero fields that types 4, 6, 7 and 9 of 93 set. */
    private static final String[] GAIN_FIELDS = {null, null, null, null, "statusA", null, "statusB", "sortKey", null, "gold"};

    private final Session s;

    Social(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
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
