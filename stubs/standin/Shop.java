// Stand-in for the game's servers (not a rebuilt server): the shop (41, 42), the item bag (40,
// 117) and the VIP table of the recharge screen (83), answered from world-shop.properties and
// the player's records.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
            default:
                return false;
        }
    }

    private String[] list(String key) {
        String value = s.get(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    private int number(String key) {
        return Integer.parseInt(s.get(key, "0").trim());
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
                List<String> bag = new ArrayList<>(Arrays.asList(list("items." + s.player)));
                for (int i = 0; i < quantity; i++) {
                    bag.add(goods);
                }
                s.server.world.setProperty("items." + s.player, String.join(" ", bag));
                writeGoods(reply, goods);
            }
            reply.writeInt(number(hero + ".silver")).writeInt(number(hero + ".gold"));
        }
        reply.send(s.out);
    }

    /**
     * A goods record of the player's bag (GoodsItem.read): typeId, slot, kind, name, description,
     * icon, and the quantity, the number of times the id stands in items.<playerId>.
     */
    void writeGoods(Packet p, String id) {
        String key = "item." + id;
        int quantity = 0;
        for (String item : list("items." + s.player)) {
            if (item.equals(id)) {
                quantity++;
            }
        }
        p.writeInt(Integer.parseInt(id)).writeInt(number(key + ".slot")).writeInt(number(key + ".kind"))
                .writeString(s.get(key + ".name", "")).writeString(s.get(key + ".description", ""))
                .writeInt(number(key + ".icon")).writeInt(quantity);
    }
}
