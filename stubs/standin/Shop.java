// Stand-in for the game's servers (not a rebuilt server): the shop (41, 42), the item bag (40,
// 117) and the VIP table of the recharge screen (83), answered from world-shop.properties and
// the player's records.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Shop implements Session.Requests {
    /** ShopPanel's shop item (48): price in gold (crystal) or silver, limit and timer for timed items. */
    static final String SHOP_ITEM = "i:id i:icon s:name s:description b:crystal i:price s:badge i:limit i:timed";
    /** Items of one page of 41. */
    static final int PAGE = 10;

    private final Session s;

    Shop(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 41:
                page(p);
                return true;
            case 42:
                buy(p);
                return true;
            case 40:
                use(p);
                return true;
            case 117:
                open(p);
                return true;
            case 83:
                vip(p);
                return true;
            default:
                return false;
        }
    }

    private String[] list(String key) {
        return list(s, key);
    }

    private static String[] list(Session s, String key) {
        String value = s.get(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    private int number(String key) {
        return number(s, key);
    }

    private static int number(Session s, String key) {
        return Integer.parseInt(s.get(key, "0").trim());
    }

    private void set(String key, long value) {
        s.server.world.setProperty(key, String.valueOf(value));
    }

    /** 41 [playerId, offset, list]: one page of that shop list (48: offset, count, total, items). */
    private void page(Packet p) throws IOException {
        p.readInt();
        int offset = p.readInt();
        String[] ids = list("shop." + p.readInt());
        int count = Math.max(0, Math.min(PAGE, ids.length - offset));
        Packet reply = new Packet(48).writeInt(offset).writeInt(count).writeInt(ids.length);
        for (int i = offset; i < offset + count; i++) {
            String key = "shopItem." + ids[i];
            s.writeRecord(reply, SHOP_ITEM, key);
            if (number(key + ".timed") > 0) {
                reply.writeInt(number(key + ".seconds"));
            }
        }
        reply.send(s.out);
    }

    /**
     * 42 [playerId, shopItem, quantity]: the price times the quantity leaves the hero's gold
     * (crystal items) or silver, and the goods enter the bag (49: true, the goods, silver, gold);
     * too little money or a quantity below 1 is refused (49: false, reason).
     */
    private void buy(Packet p) throws IOException {
        String hero = "hero." + p.readInt();
        String key = "shopItem." + p.readInt();
        int quantity = p.readInt();
        String money = hero + (Boolean.parseBoolean(s.get(key + ".crystal", "false")) ? ".gold" : ".silver");
        Packet reply = new Packet(49);
        synchronized (s.server.world) {
            long cost = (long) number(key + ".price") * quantity;
            String refusal = s.get(key + ".name", null) == null ? s.get("text.shop.noItem", "")
                    : quantity < 1 ? s.get("text.shop.quantity", "")
                    : cost > number(money) ? s.get(money.endsWith("gold") ? "text.shop.noGold" : "text.shop.noSilver", "")
                    : null;
            if (refusal != null) {
                reply.writeBoolean(false).writeString(refusal).send(s.out);
                return;
            }
            s.server.world.setProperty(money, String.valueOf(number(money) - cost));
            String goods = s.get(key + ".goods", "");
            reply.writeBoolean(true).writeBoolean(!goods.isEmpty());
            if (!goods.isEmpty()) {
                List<String> bag = new ArrayList<>(Arrays.asList(list("bag." + s.player)));
                for (int i = 0; i < quantity; i++) {
                    bag.add(goods);
                }
                s.server.world.setProperty("bag." + s.player, String.join(" ", bag));
                writeGoods(reply, goods);
            }
            reply.writeInt(number(hero + ".silver")).writeInt(number(hero + ".gold"));
        }
        reply.send(s.out);
    }

    /** The player's bag (in the reply to 115): i32 n, n goods records, one for each item id. */
    static void writeBag(Session s, Packet p) {
        List<String> ids = new ArrayList<>(new java.util.LinkedHashSet<>(Arrays.asList(list(s, "bag." + s.player))));
        p.writeInt(ids.size());
        for (String id : ids) {
            writeGoods(s, p, id);
        }
    }

    private void writeGoods(Packet p, String id) {
        writeGoods(s, p, id);
    }

    /**
     * A goods record of the player's bag (GoodsItem.read): typeId, slot, kind, name, description,
     * icon, and the quantity, the number of times the id stands in bag.<playerId>.
     */
    private static void writeGoods(Session s, Packet p, String id) {
        writeGoods(s, p, id, Collections.frequency(Arrays.asList(list(s, "bag." + s.player)), id));
    }

    private static void writeGoods(Session s, Packet p, String id, int quantity) {
        String key = "item." + id;
        p.writeInt(Integer.parseInt(id)).writeInt(number(s, key + ".slot")).writeInt(number(s, key + ".kind"))
                .writeString(s.get(key + ".name", "")).writeString(s.get(key + ".description", ""))
                .writeInt(number(s, key + ".icon")).writeInt(quantity);
    }

    /**
     * 83 [playerId]: the VIP table (102, chunked): the hero's VIP level, the index of the next
     * level, the crystals from this level to the next and those still missing (-1 and 0 at the
     * top), then each level's text and its gifts (goods, pets, silver, gold, exp).
     */
    private void vip(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String[] levels = list("vip.levels");
        int vip = number("hero." + player + ".vip");
        int recharged = number("recharged." + player);
        Packet table = new Packet(0).writeInt(vip).writeInt(vip);
        if (vip < levels.length) {
            int next = number("vip." + levels[vip] + ".souls");
            table.writeInt(next - (vip == 0 ? 0 : number("vip." + levels[vip - 1] + ".souls"))).writeInt(next - recharged);
        } else {
            table.writeInt(-1).writeInt(0);
        }
        table.writeInt(levels.length);
        for (String level : levels) {
            table.writeString(s.get("vip." + level + ".description", ""));
        }
        for (String level : levels) {
            String[] goods = list("vip." + level + ".goods");
            table.writeInt(goods.length);
            for (String item : goods) {
                String[] idCount = item.split(":");
                writeGoods(s, table, idCount[0], Integer.parseInt(idCount[1]));
            }
            String[] pets = list("vip." + level + ".pets");
            table.writeInt(pets.length);
            for (String pet : pets) {
                s.writeRecord(table, Session.CARD, pet);
                table.writeInt(1);
            }
            table.writeInt(number("vip." + level + ".silver")).writeInt(number("vip." + level + ".gold"))
                    .writeInt(number("vip." + level + ".exp"));
        }
        Packet.sendChunked(s.out, 102, table.body());
    }

    /**
     * 117 [playerId, item]: a chest of the bag is opened; the choice of its two rewards (146: mode
     * 1, two cards of label, choice id, image, amount, stars, unit).
     */
    private void open(Packet p) throws IOException {
        p.readInt();
        String id = String.valueOf(p.readInt());
        String[] choices = list("item." + id + ".choices");
        if (!Arrays.asList(list("bag." + s.player)).contains(id) || choices.length != 2) {
            new Packet(47).writeBoolean(false).writeString(s.get("text.bag.cannot", "")).send(s.out);
            return;
        }
        Packet reply = new Packet(146).writeInt(1);
        for (String choice : choices) {
            String key = "choice." + id + "." + choice;
            reply.writeString(s.get(key + ".label", "")).writeInt(Integer.parseInt(choice)).writeInt(number(key + ".image"))
                    .writeInt(number(key + ".silver") + number(key + ".gold")).writeInt(number(key + ".stars"))
                    .writeString(s.get(key + ".unit", ""));
        }
        reply.send(s.out);
    }

    /**
     * 40 [playerId, item, choice]: one of the item leaves the bag and does what its record says
     * (mp, exp, silver, gold; for a chest those of the chosen reward). The reply 47 is: true, a
     * text, then the state GoodsItem.readState reads, with the hero's level block after exp.
     */
    private void use(Packet p) throws IOException {
        String hero = "hero." + p.readInt();
        String id = String.valueOf(p.readInt());
        int choice = p.readInt();
        String key = "item." + id;
        String effect = choice > 0 ? "choice." + id + "." + choice : key;
        Packet reply = new Packet(47);
        synchronized (s.server.world) {
            List<String> bag = new ArrayList<>(Arrays.asList(list("bag." + s.player)));
            if (!bag.remove(id) || choice > 0 && !Arrays.asList(list(key + ".choices")).contains(String.valueOf(choice))) {
                reply.writeBoolean(false).writeString(s.get("text.bag.cannot", "")).send(s.out);
                return;
            }
            s.server.world.setProperty("bag." + s.player, String.join(" ", bag));
            set(hero + ".mp", Math.min(number(hero + ".mpMax"), number(hero + ".mp") + number(effect + ".mp")));
            set(hero + ".silver", number(hero + ".silver") + number(effect + ".silver"));
            set(hero + ".gold", number(hero + ".gold") + number(effect + ".gold"));
            int exp = number(effect + ".exp");
            if (exp > 0) {
                set(hero + ".exp", number(hero + ".exp") + exp);
                while (number(hero + ".exp") >= number(hero + ".expNeeded")) {
                    int level = number(hero + ".level") + 1;
                    set(hero + ".exp", number(hero + ".exp") - number(hero + ".expNeeded"));
                    set(hero + ".level", level);
                    for (String stat : new String[] {"expNeeded", "mpMax", "maxStamina", "spMax"}) {
                        set(hero + "." + stat, number(hero + "." + stat) + number("levelUp." + stat));
                    }
                }
            }
            reply.writeBoolean(true).writeString(s.get("text.bag.used", "") + s.get(key + ".name", ""))
                    .writeInt(0).writeInt(number(hero + ".mp")).writeInt(number(hero + ".sp")).writeInt(number(hero + ".silver"))
                    .writeInt(number(hero + ".sortKey")).writeInt(number(hero + ".gold")).writeInt(0)
                    .writeBoolean(false).writeBoolean(false).writeBoolean(false).writeBoolean(exp > 0);
            if (exp > 0) {
                reply.writeInt(number(hero + ".level")).writeInt(number(hero + ".exp")).writeInt(number(hero + ".expNeeded"))
                        .writeInt(number(hero + ".charm")).writeInt(number(hero + ".mpMax")).writeInt(number(hero + ".mp"))
                        .writeInt(number(hero + ".maxStamina")).writeInt(number(hero + ".spMax")).writeInt(0);
            }
        }
        reply.send(s.out);
    }
}
