// Stand-in for the game's servers (not a rebuilt server): the requests of the activity hub
// (SceneHost's sub-scenes), answered from the test world (world-hub.properties) and the values of
// each request.
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class Hub implements Session.Requests {
    private final Session s;
    /** GoodsItem.read: a goods record of the world (goods.ID.*); its count is the player's. */
    private static final String GOODS = "i:typeId i:slot i:kind s:name s:description i:icon";

    Hub(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 103:
                activity(p);
                return true;
            case 123:
                claimChest(p);
                return true;
            case 184:
                chestRewards(p);
                return true;
            case 105:
                moneyTree(p);
                return true;
            case 106:
                shake(p);
                return true;
            case 166:
                exchange(p);
                return true;
            case 178:
                worship(p);
                return true;
            case 165:
                inviteRewards(p);
                return true;
            case 192:
                recipes(p);
                return true;
            case 193:
                refine(p);
                return true;
            default:
                return false;
        }
    }

    private String get(String key) {
        return s.get(key, "");
    }

    private int number(String key) {
        String v = get(key).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private List<String> list(String key) {
        String v = get(key).trim();
        return v.isEmpty() ? List.of() : Arrays.asList(v.split("\\s+"));
    }

    private void set(String key, String value) {
        s.server.world.setProperty(key, value);
    }

    /** Adds to the hero's coins (silver) and crystals (gold); false when either would go below 0. */
    private boolean pay(String player, int coins, int crystals) {
        String hero = "hero." + player;
        int silver = number(hero + ".silver") + coins;
        int gold = number(hero + ".gold") + crystals;
        if (silver < 0 || gold < 0) {
            return false;
        }
        set(hero + ".silver", String.valueOf(silver));
        set(hero + ".gold", String.valueOf(gold));
        return true;
    }

    /** The points of the player's finished daily tasks. */
    private int activityPoints(String player) {
        int points = 0;
        for (String task : list("activity." + player + ".done")) {
            points += number("activityTask." + task + ".points");
        }
        return points;
    }

    /** A chest's state: 2 claimed, 1 claimable (the points reached), 0 not yet. */
    private int chestState(String player, int chest) {
        if (list("activity." + player + ".claimed").contains(String.valueOf(chest))) {
            return 2;
        }
        return activityPoints(player) >= number("activity.chest." + chest + ".points") ? 1 : 0;
    }

    /**
     * 103 [playerId]: the daily tasks (127): i32 n, n x (name, text, kind, points, done), then
     * the three chests' (points, state).
     */
    private void activity(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        List<String> done = list("activity." + player + ".done");
        List<String> tasks = list("activity.tasks");
        Packet reply = new Packet(127).writeInt(tasks.size());
        for (String task : tasks) {
            String key = "activityTask." + task;
            reply.writeString(get(key + ".name")).writeString(get(key + ".text")).writeInt(number(key + ".kind"))
                    .writeInt(number(key + ".points")).writeBoolean(done.contains(task));
        }
        for (int chest = 0; chest < 3; chest++) {
            reply.writeInt(number("activity.chest." + chest + ".points")).writeInt(chestState(player, chest));
        }
        reply.send(out());
    }

    /**
     * 123 [playerId, chest]: claims a chest (128): refused with the server's text unless its
     * points are reached and it is not yet claimed; else the message, the hero's coins and
     * crystals, no cards, and the chest's goods with the player's new counts.
     */
    private void claimChest(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        int chest = p.readInt();
        Packet reply = new Packet(128);
        int state = chest < 0 || chest > 2 ? 0 : chestState(player, chest);
        if (state != 1) {
            reply.writeBoolean(false).writeString(get(state == 2 ? "text.chestClaimed" : "text.chestLocked")).send(out());
            return;
        }
        String key = "activity.chest." + chest;
        pay(player, number(key + ".silver"), number(key + ".gold"));
        set("activity." + player + ".claimed", (get("activity." + player + ".claimed") + " " + chest).trim());
        List<String> goods = list(key + ".goods");
        reply.writeBoolean(true).writeInt(1).writeString(get("text.chestOpened"))
                .writeInt(number("hero." + player + ".silver")).writeInt(number("hero." + player + ".gold"))
                .writeInt(0).writeInt(goods.size());
        for (String g : goods) {
            String[] f = g.split(":");
            String owned = "goods." + player + "." + f[0];
            set(owned, String.valueOf(number(owned) + Integer.parseInt(f[1])));
            writeGoods(reply, f[0], number(owned));
        }
        reply.send(out());
    }

    /** 184 [playerId]: what the three chests hold (224): per chest crystals, coins, no singles, goods (icon, count). */
    private void chestRewards(Packet p) throws IOException {
        p.readInt();
        Packet reply = new Packet(224).writeInt(0);
        for (int chest = 0; chest < 3; chest++) {
            String key = "activity.chest." + chest;
            List<String> goods = list(key + ".goods");
            reply.writeInt(number(key + ".gold")).writeInt(number(key + ".silver")).writeInt(0).writeInt(goods.size());
            for (String g : goods) {
                String[] f = g.split(":");
                reply.writeInt(number("goods." + f[0] + ".icon")).writeInt(Integer.parseInt(f[1]));
            }
        }
        reply.send(out());
    }

    /** The coins one shake gives: more for a higher level. */
    private int shakeCoins(String player) {
        return number("shake.coins") + number("shake.coinsPerLevel") * number("hero." + player + ".level");
    }

    /** 105 [playerId]: the money tree (129): ok, crystals a shake costs, coins it gives, shakes left. */
    private void moneyTree(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        new Packet(129).writeBoolean(true).writeInt(number("shake.cost")).writeInt(shakeCoins(player))
                .writeInt(number("hero." + player + ".bossKills")).send(out());
    }

    /**
     * 106 [playerId]: one shake (130): refused with the server's text when no shake is left or the
     * crystals are short; else the coins it gave, the hero's crystals and coins, the shakes left,
     * the cost and the coins of the next one.
     */
    private void shake(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String left = "hero." + player + ".bossKills";
        int coins = shakeCoins(player);
        Packet reply = new Packet(130);
        if (number(left) <= 0) {
            reply.writeBoolean(false).writeString(get("text.noShakes")).send(out());
            return;
        }
        if (!pay(player, coins, -number("shake.cost"))) {
            reply.writeBoolean(false).writeString(get("text.noCrystals")).send(out());
            return;
        }
        set(left, String.valueOf(number(left) - 1));
        reply.writeBoolean(true).writeInt(coins).writeInt(number("hero." + player + ".gold"))
                .writeInt(number("hero." + player + ".silver")).writeInt(number(left)).writeInt(number("shake.cost"))
                .writeInt(shakeCoins(player)).send(out());
    }

    /**
     * 166 [playerId, code, i32]: an exchange code (204): a code the world holds gives its coins
     * and crystals once to each player (93: types 4 and 6, before the 204); any other is refused
     * with the server's text.
     */
    private void exchange(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String code = p.readString().trim().toUpperCase();
        String key = "exchangeCode." + code;
        String used = "exchange." + player + ".used";
        Packet reply = new Packet(204);
        if (get(key + ".text").isEmpty()) {
            reply.writeBoolean(false).writeString(get("text.badCode"));
        } else if (list(used).contains(code)) {
            reply.writeBoolean(false).writeString(get("text.codeUsed"));
        } else {
            pay(player, number(key + ".silver"), number(key + ".gold"));
            set(used, (get(used) + " " + code).trim());
            new Packet(93).writeInt(2).writeInt(4).writeInt(number("hero." + player + ".silver")).writeInt(6)
                    .writeInt(number("hero." + player + ".gold")).send(out());
            reply.writeBoolean(true).writeString(get(key + ".text"));
        }
        reply.send(out());
    }

    /**
     * 178 [playerId]: the day's worship (216). The hero's rate holds the day of the last worship
     * (high bits, the day number of 119's first field) and the days worshipped in a row (low 8
     * bits), as BaseScreen reads them from 119. Once a day: the days go up and the reward comes
     * with the hero's crystals, coins and stamina, no item; again the same day it is refused.
     */
    private void worship(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String hero = "hero." + player;
        int day = number(hero + ".dailyCount") / 86400 + 1;
        int rate = number(hero + ".rate");
        Packet reply = new Packet(216);
        if (rate >> 8 == day) {
            reply.writeBoolean(false).writeString(get("text.worshipped")).send(out());
            return;
        }
        int days = (rate & 0xFF) + 1;
        set(hero + ".rate", String.valueOf(day << 8 | days));
        pay(player, number("worship.silver"), number("worship.gold"));
        reply.writeBoolean(true).writeString(get("text.worship").replace("{days}", String.valueOf(days)))
                .writeInt(number(hero + ".gold")).writeInt(number(hero + ".silver")).writeInt(number(hero + ".mp"))
                .writeBoolean(false).send(out());
    }

    /**
     * 165 [playerId]: the invite rewards (165, chunked): the friends the player invited, then the
     * zipped list (InviteRewardList.parse): i32 n, n x (friends needed, icon, i32, coins, i32,
     * crystals, friend points, exp, no items, the cards of the world's card records).
     */
    private void inviteRewards(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        List<String> tiers = list("invite.tiers");
        Packet rewards = new Packet(0).writeInt(tiers.size());
        for (String tier : tiers) {
            String key = "invite." + tier;
            List<String> cards = list(key + ".cards");
            rewards.writeInt(Integer.parseInt(tier)).writeInt(number(key + ".icon")).writeInt(0)
                    .writeInt(number(key + ".silver")).writeInt(0).writeInt(number(key + ".gold")).writeInt(0)
                    .writeInt(0).writeInt(0).writeInt(cards.size());
            for (String card : cards) {
                s.writeRecord(rewards, Session.CARD, card);
            }
        }
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("invite"));
            zip.write(rewards.body());
        }
        byte[] data = new Packet(0).writeInt(number("invites." + player)).writeInt(zipped.size())
                .writeBytes(zipped.toByteArray()).body();
        Packet.sendChunked(out(), 165, data);
    }

    /** A goods record with a count (the player's, or the count a recipe needs). */
    private void writeGoods(Packet p, String id, int count) {
        s.writeRecord(p, GOODS, "goods." + id);
        p.writeInt(count);
    }

    /**
     * 192 [playerId, offset]: the furnace's recipes from offset on, in one batch (236): offset,
     * count, total, per recipe (id, type, two ingredient slots: flag and goods with the count
     * needed, result goods, result card, limit, times refined, coins, crystals), then the time
     * left of the timed refining.
     */
    private void recipes(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        int offset = p.readInt();
        List<String> recipes = list("refine.recipes");
        int n = Math.max(0, recipes.size() - offset);
        Packet reply = new Packet(236).writeInt(offset).writeInt(n).writeInt(recipes.size());
        for (String id : recipes.subList(recipes.size() - n, recipes.size())) {
            String key = "recipe." + id;
            reply.writeInt(Integer.parseInt(id)).writeInt(number(key + ".type"));
            List<String> needs = list(key + ".needs");
            for (int i = 0; i < 2; i++) {
                reply.writeInt(i < needs.size() ? 1 : 0);
                if (i < needs.size()) {
                    String[] f = needs.get(i).split(":");
                    writeGoods(reply, f[0], Integer.parseInt(f[1]));
                }
            }
            String[] item = get(key + ".item").split(":");
            reply.writeBoolean(item.length == 2);
            if (item.length == 2) {
                writeGoods(reply, item[0], Integer.parseInt(item[1]));
            }
            reply.writeBoolean(!get(key + ".card").isEmpty());
            if (!get(key + ".card").isEmpty()) {
                s.writeRecord(reply, Session.CARD, get(key + ".card"));
            }
            reply.writeInt(number(key + ".limit")).writeInt(number("refine." + player + "." + id))
                    .writeInt(number(key + ".silver")).writeInt(number(key + ".gold"));
        }
        reply.writeInt(number("refine.timeLeft")).send(out());
    }

    /**
     * 193 [playerId, recipeId]: refines (237): refused with the server's text when the goods,
     * the money or the times left are short; else the result goods or card, the hero's coins and
     * crystals. The goods needed are used up.
     */
    private void refine(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String id = String.valueOf(p.readInt());
        String key = "recipe." + id;
        String times = "refine." + player + "." + id;
        Packet reply = new Packet(237);
        String refusal = null;
        for (String need : list(key + ".needs")) {
            String[] f = need.split(":");
            if (number("goods." + player + "." + f[0]) < Integer.parseInt(f[1])) {
                refusal = "text.noGoods";
            }
        }
        if (get(key + ".type").isEmpty()) {
            refusal = "text.noRecipe";
        } else if (number(key + ".limit") != 0 && number(times) >= number(key + ".limit")) {
            refusal = "text.refineLimit";
        } else if (refusal == null && !pay(player, -number(key + ".silver"), -number(key + ".gold"))) {
            refusal = "text.noMoney";
        }
        if (refusal != null) {
            reply.writeBoolean(false).writeString(get(refusal)).send(out());
            return;
        }
        for (String need : list(key + ".needs")) {
            String[] f = need.split(":");
            String owned = "goods." + player + "." + f[0];
            set(owned, String.valueOf(number(owned) - Integer.parseInt(f[1])));
        }
        set(times, String.valueOf(number(times) + 1));
        String[] item = get(key + ".item").split(":");
        reply.writeBoolean(true).writeBoolean(item.length == 2);
        if (item.length == 2) {
            String owned = "goods." + player + "." + item[0];
            set(owned, String.valueOf(number(owned) + Integer.parseInt(item[1])));
            writeGoods(reply, item[0], number(owned));
        }
        reply.writeBoolean(!get(key + ".card").isEmpty());
        if (!get(key + ".card").isEmpty()) {
            s.writeRecord(reply, Session.CARD, get(key + ".card"));
        }
        reply.writeInt(number("hero." + player + ".silver")).writeInt(number("hero." + player + ".gold")).send(out());
    }

    private java.io.OutputStream out() {
        return s.out;
    }
}
