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

    /** RewardTask.readRewards: the amounts, then the items and the pets of the reward's lists. */
    static final String GAINS = "i:coins i:extraFlag i:souls i:friendPoints i:exp";
    /** An item of a reward (RewardTask.readRewards), then its amount. */
    static final String REWARD_ITEM = "i:id s:name s:description i:icon";
    /** LoginReward.readFrom, LevelReward.readFrom and RechargeReward.readFrom, before the gains. */
    static final String LOGIN = "i:days i:target";
    static final String LEVEL = "i:level i:requirement i:target";
    static final String RECHARGE = "i:amount i:- i:rechargeType i:requirement i:target";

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
            case 176:
                catalog(226, "login", LOGIN);
                return true;
            case 168:
                catalog(227, "level", LEVEL);
                return true;
            case 171:
                rechargeCatalog();
                return true;
            case 177:
                claim(p, "login", "days", hero("hitRate"));
                return true;
            case 169:
                claim(p, "level", "level", hero("level") + 1);
                return true;
            case 86:
                albumBook(p);
                return true;
            case 87:
                albumClaim(p);
                return true;
            case 94:
                prizeDraw();
                return true;
            case 163:
                Packet detail = new Packet(201).writeBoolean(true);
                s.writeRecord(detail, Session.CARD, s.get("prize.card", ""));
                detail.send(s.out);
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

    /** The space-separated words of a world value; none for a missing or blank one. */
    private String[] words(String key) {
        String value = s.get(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    /** A reward record: its fields in layout, then its gains, its items (item key:amount) and pets. */
    private void writeReward(Packet p, String layout, String key) {
        s.writeRecord(p, layout + " " + GAINS, key);
        String[] items = words(key + ".items");
        p.writeInt(items.length);
        for (String item : items) {
            String[] f = item.split(":");
            s.writeRecord(p, REWARD_ITEM, f[0]);
            p.writeInt(Integer.parseInt(f[1]));
        }
        String[] pets = words(key + ".pets");
        p.writeInt(pets.length);
        for (String pet : pets) {
            s.writeRecord(p, Session.CARD, pet);
        }
    }

    /** The bytes of data zipped as one entry, as GameUtils.unzip reads them. */
    private static byte[] zip(byte[] data) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("data"));
            zip.write(data);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * 176 (login) or 168 (level) [playerId]: the catalog of the world's rewards.name (LoginRewardList
     * and LevelRewardList.parse), chunked under id: i32 length, the zipped list (i32 n, n rewards),
     * then i32 n and each reward's state, 1 once the player claimed it.
     */
    private void catalog(int id, String name, String layout) throws IOException {
        String[] keys = words("rewards." + name);
        Packet list = new Packet(0).writeInt(keys.length);
        for (String key : keys) {
            writeReward(list, layout, key);
        }
        byte[] zipped = zip(list.body());
        Packet reply = new Packet(0).writeInt(zipped.length).writeBytes(zipped).writeInt(keys.length);
        List<String> claimed = Arrays.asList(words("claimed." + s.player + "." + name));
        for (String key : keys) {
            reply.writeInt(claimed.contains(key) ? 1 : 0);
        }
        Packet.sendChunked(s.out, id, reply.body());
    }

    /**
     * 171 [playerId]: the recharge rewards (RechargeRewardList.parse) chunked under 229: i32 n
     * categories, each i32 id, i32 length, the zipped list (i32 listType, i32 n, n rewards), then
     * i32 n and each reward's progress. A reward is claimed through its inbox entry (60/61, kind 8).
     */
    private void rechargeCatalog() throws IOException {
        String[] categories = words("rewards.recharge");
        Packet reply = new Packet(0).writeInt(categories.length);
        for (String category : categories) {
            String[] keys = words("recharge." + category + ".rewards");
            Packet list = new Packet(0).writeInt(Integer.parseInt(s.get("recharge." + category + ".listType", "0")))
                    .writeInt(keys.length);
            for (String key : keys) {
                writeReward(list, RECHARGE, key);
            }
            byte[] zipped = zip(list.body());
            reply.writeInt(Integer.parseInt(category)).writeInt(zipped.length).writeBytes(zipped).writeInt(keys.length);
            for (String key : keys) {
                reply.writeInt(Integer.parseInt(s.get(key + ".progress." + s.player, "0")));
            }
        }
        Packet.sendChunked(s.out, 229, reply.body());
    }

    /**
     * 177 (login days) or 169 (level) [playerId, value]: claims the reward of that value, if the
     * player reached it (reached) and has not claimed it. Its silver, crystals and pets go to the
     * player (93: types 4, 6 and 2), then 92: the text and whether it was given.
     */
    private void claim(Packet p, String name, String field, int reached) throws IOException {
        p.readInt();
        String value = String.valueOf(p.readInt());
        String reward = null;
        for (String key : words("rewards." + name)) {
            if (s.get(key + "." + field, "").equals(value)) {
                reward = key;
            }
        }
        String claimedKey = "claimed." + s.player + "." + name;
        List<String> claimed = new ArrayList<>(Arrays.asList(words(claimedKey)));
        String refusal = reward == null || Integer.parseInt(value) > reached ? "text.reward.notReached"
                : claimed.contains(reward) ? "text.reward.claimed" : null;
        if (refusal != null) {
            new Packet(92).writeString(s.get(refusal, "")).writeBoolean(false).send(s.out);
            return;
        }
        claimed.add(reward);
        s.server.world.setProperty(claimedKey, String.join(" ", claimed));
        setHero("silver", hero("silver") + Integer.parseInt(s.get(reward + ".coins", "0")));
        setHero("gold", hero("gold") + Integer.parseInt(s.get(reward + ".souls", "0")));
        String[] pets = words(reward + ".pets");
        Packet gains = new Packet(93).writeInt(2 + pets.length).writeInt(4).writeInt(hero("silver"))
                .writeInt(6).writeInt(hero("gold"));
        for (String pet : pets) {
            gains.writeInt(2);
            s.writeRecord(gains, Session.CARD, newPet(pet));
        }
        gains.send(s.out);
        new Packet(92).writeString(s.get("text.reward.given", "")).writeBoolean(true).send(s.out);
    }

    /** Whether the player has a pet of a card's kind (the same record slot): leader or pets. */
    private boolean owns(String card) {
        String kind = s.get(card + ".slot", "");
        for (String pet : (s.get("leader." + s.player, "") + " " + s.get("pets." + s.player, "")).trim().split("\\s+")) {
            if (!pet.isEmpty() && s.get(pet + ".slot", "").equals(kind)) {
                return true;
            }
        }
        return false;
    }

    /** A book's state: 2 once its reward is claimed, 1 when the player has each page's first pet, else 0. */
    private int bookState(String book) {
        if (Arrays.asList(words("claimed." + s.player + ".album")).contains(book)) {
            return 2;
        }
        for (String page : words(book + ".pages")) {
            if (!owns(words(page + ".cards")[0])) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * 86 [playerId, book, offset]: the pages of a book of album.books from offset, all in one
     * chunk (106): i32 books, book, its state, offset, pages sent, pages in all, then each page:
     * bool collected (the player has its first pet), i32 n, n pets.
     */
    private void albumBook(Packet p) throws IOException {
        p.readInt();
        int index = p.readInt();
        int offset = p.readInt();
        String[] books = words("album.books");
        String book = books[Math.max(0, Math.min(index, books.length - 1))];
        String[] pages = words(book + ".pages");
        Packet reply = new Packet(106).writeInt(books.length).writeInt(index).writeInt(bookState(book))
                .writeInt(offset).writeInt(pages.length - offset).writeInt(pages.length);
        for (int i = offset; i < pages.length; i++) {
            String[] cards = words(pages[i] + ".cards");
            reply.writeBoolean(owns(cards[0])).writeInt(cards.length);
            for (String card : cards) {
                s.writeRecord(reply, Session.CARD, card);
            }
        }
        reply.send(s.out);
    }

    /**
     * 87 [playerId, book]: the reward of a complete book, once (107): true, silver, crystals,
     * sortKey, i32 0 items, the text; or false and the reason.
     */
    private void albumClaim(Packet p) throws IOException {
        p.readInt();
        String[] books = words("album.books");
        int index = p.readInt();
        String book = index >= 0 && index < books.length ? books[index] : null;
        int state = book == null ? 0 : bookState(book);
        if (state != 1) {
            String reason = state == 2 ? "text.reward.claimed" : "text.album.incomplete";
            new Packet(107).writeBoolean(false).writeString(s.get(reason, "")).send(s.out);
            return;
        }
        String claimedKey = "claimed." + s.player + ".album";
        s.server.world.setProperty(claimedKey, (s.get(claimedKey, "") + " " + book).trim());
        setHero("silver", hero("silver") + Integer.parseInt(s.get(book + ".coins", "0")));
        setHero("gold", hero("gold") + Integer.parseInt(s.get(book + ".souls", "0")));
        new Packet(107).writeBoolean(true).writeInt(hero("silver")).writeInt(hero("gold")).writeInt(hero("sortKey"))
                .writeInt(0).writeString(s.get("text.reward.given", "")).send(s.out);
    }

    /**
     * RichText.parse: an event of the events board (StageManager), then one colour mark (the text's
     * colour from its start), the line height and no extras.
     */
    static final String EVENT = "h:icon h:banner i:kind i:scene s:title s:text";

    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    /**
     * After a returning player's enter: the events board (230: the notice, with no icons, then the
     * events of the world's events list), and the daily prize draw to the players of prize.players
     * while not drawn today (231: i32 n, n cell icons, days left, the grand prize's icon, its name,
     * whether it has a detail).
     */
    static void enter(Session s) throws IOException {
        String[] events = s.get("events", "").trim().split("\\s+");
        Packet board = new Packet(230).writeString(s.get("events.notice", "")).writeByte(0)
                .writeInt(events[0].isEmpty() ? 0 : events.length);
        for (String event : events) {
            if (!event.isEmpty()) {
                s.writeRecord(board, EVENT, event);
                board.writeByte(1).writeInt(Integer.parseInt(s.get("events.color", "0"))).writeInt(0)
                        .writeInt(Integer.parseInt(s.get(event + ".lineHeight", "0"))).writeInt(0);
            }
        }
        board.send(s.out);
        if (Arrays.asList(s.get("prize.players", "").trim().split("\\s+")).contains(s.player)
                && !s.get("prize." + s.player + ".drawn", "").equals(String.valueOf(today()))) {
            String[] cells = s.get("prize.cells", "").trim().split("\\s+");
            Packet prize = new Packet(231).writeInt(cells.length);
            for (String cell : cells) {
                prize.writeInt(Integer.parseInt(cell));
            }
            prize.writeInt(Integer.parseInt(s.get("prize.days", "0"))).writeInt(Integer.parseInt(s.get("prize.icon", "0")))
                    .writeString(s.get("prize.name", "")).writeBoolean(!s.get("prize.card", "").isEmpty()).send(s.out);
        }
    }

    /**
     * 94 [playerId]: the day's draw, once a day (114): true, the prize's icon, its text, the hero's
     * level, exp, exp needed and mp, no pet, no item, no new stats, then silver and crystals with
     * the prize's coins and souls added; or false and the reason.
     */
    private void prizeDraw() throws IOException {
        String drawn = "prize." + s.player + ".drawn";
        if (s.get(drawn, "").equals(String.valueOf(today()))) {
            new Packet(114).writeBoolean(false).writeString(s.get("text.prize.drawn", "")).send(s.out);
            return;
        }
        s.server.world.setProperty(drawn, String.valueOf(today()));
        String[] prizes = words("prize.rewards");
        String prize = prizes[random.nextInt(prizes.length)];
        setHero("silver", hero("silver") + Integer.parseInt(s.get(prize + ".coins", "0")));
        setHero("gold", hero("gold") + Integer.parseInt(s.get(prize + ".souls", "0")));
        new Packet(114).writeBoolean(true).writeInt(Integer.parseInt(s.get(prize + ".icon", "0")))
                .writeString(s.get(prize + ".text", "")).writeInt(hero("level")).writeInt(hero("exp"))
                .writeInt(hero("expNeeded")).writeInt(hero("mp")).writeBoolean(false).writeBoolean(false)
                .writeBoolean(false).writeInt(hero("silver")).writeInt(hero("gold")).send(s.out);
    }
}
