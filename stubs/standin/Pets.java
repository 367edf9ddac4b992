// Stand-in for the game's servers (not a rebuilt server): the pet and team screen's requests
// (BattleScreen), answered from the test world's pets, pets.<playerId>=<key> ... with each key a
// Session.CARD record, and the squad, team.<playerId>=<key or -> ... by squad slot.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Pets implements Session.Requests {
    private final Session s;

    Pets(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 27:
                team(p);
                return true;
            case 29:
                fuse(p);
                return true;
            case 30:
                evolveQuery(p);
                return true;
            case 31:
                evolve(p);
                return true;
            case 33:
                sell(p);
                return true;
            case 34:
                lock(p);
                return true;
            case 162:
                levelTable(p);
                return true;
            case 28:
                train(p);
                return true;
            case 51:
                return show(p);
            case 194:
                wash(p);
                return true;
            default:
                return false;
        }
    }

    private int num(String key, String field) {
        String value = s.get(key + "." + field, "");
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private void set(String key, String field, Object value) {
        s.server.world.setProperty(key + "." + field, String.valueOf(value));
    }

    /** The record key of the player's pet with that typeId, or null. */
    private String pet(String player, int typeId) {
        for (String key : keys(s, "pets." + player)) {
            if (num(key, "typeId") == typeId) {
                return key;
            }
        }
        return null;
    }

    /** The squad by slot (7 slots, "-" for an empty one). */
    private String[] team(String player) {
        String[] team = new String[7];
        Arrays.fill(team, "-");
        List<String> keys = keys(s, "team." + player);
        for (int i = 0; i < keys.size() && i < 7; i++) {
            team[i] = keys.get(i);
        }
        return team;
    }

    private int power(String[] team) {
        int power = 0;
        for (String key : team) {
            power += key.equals("-") ? 0 : num(key, "power");
        }
        return power;
    }

    private void fail(int reply, String text) throws IOException {
        new Packet(reply).writeBoolean(false).writeString(text).send(s.out);
    }

    /** A pet that may be fed or sold: the player's own, not in the squad, not locked. */
    private String spare(String player, int typeId) {
        String key = pet(player, typeId);
        return key == null || Arrays.asList(team(player)).contains(key) || Boolean.parseBoolean(s.get(key + ".elite", ""))
                ? null : key;
    }

    private void remove(String player, List<String> gone) {
        List<String> pets = keys(s, "pets." + player);
        pets.removeAll(gone);
        s.server.world.setProperty("pets." + player, String.join(" ", pets));
    }

    /**
     * 27 [playerId, n, n x (typeId or 0, slot)]: each pet takes its squad slot (a pet of the squad
     * trades places with the one there), 0 empties the slot; 34 [ok] or [false, text].
     */
    private void team(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String[] team = team(player);
        for (int n = p.readInt(); n > 0; n--) {
            int typeId = p.readInt();
            int slot = p.readInt();
            String key = typeId == 0 ? "-" : pet(player, typeId);
            int old = Arrays.asList(team).indexOf(key);
            if (key == null || slot < 0 || slot > 5) {
                fail(34, "没有这只宠物");
                return;
            }
            if (old >= 0 && !key.equals("-")) {
                team[old] = team[slot];
            }
            team[slot] = key;
        }
        if (team[0].equals("-")) {
            fail(34, "主宠位置不能为空");
            return;
        }
        if (power(team) > num("hero." + player, "maxStamina")) {
            fail(34, "战力不足，不能派遣该宠物");
            return;
        }
        s.server.world.setProperty("team." + player, String.join(" ", team).replaceAll("( -)+$", ""));
        s.server.world.setProperty("leader." + player, team[0]);
        new Packet(34).writeBoolean(true).send(s.out);
    }

    /** 34 [playerId, typeId, locked]: the pet's lock; 41 [ok, typeId, locked]. */
    private void lock(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        int typeId = p.readInt();
        boolean locked = p.readBoolean();
        String key = pet(player, typeId);
        if (key == null) {
            fail(41, "没有这只宠物");
            return;
        }
        set(key, "elite", locked);
        new Packet(41).writeBoolean(true).writeInt(typeId).writeBoolean(locked).send(s.out);
    }

    /**
     * 33 [playerId, total, n, n x typeId], one batch of a sale: the pets leave and their price is
     * added to the silver; 40 [ok, silver] or [false, text] when one of them is in the squad or
     * locked (nothing is sold then).
     */
    private void sell(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        p.readInt();
        List<String> sold = new ArrayList<>();
        int silver = num("hero." + player, "silver");
        for (int n = p.readInt(); n > 0; n--) {
            String key = spare(player, p.readInt());
            if (key == null) {
                fail(40, "上阵或锁定的宠物不能出售");
                return;
            }
            sold.add(key);
            silver += num(key, "price");
        }
        remove(player, sold);
        set("hero." + player, "silver", silver);
        new Packet(40).writeBoolean(true).writeInt(silver).send(s.out);
    }

    /** 162 [playerId, typeId]: the fuse view's level table, 200 [n, n x (short level, exp)]. */
    private void levelTable(Packet p) throws IOException {
        String key = pet(String.valueOf(p.readInt()), p.readInt());
        int level = key == null ? 0 : num(key, "level");
        int limit = key == null ? 0 : num(key, "levelLimit");
        Packet table = new Packet(200).writeInt(Math.max(0, limit - 1 - level));
        for (int l = level; l < limit - 1; l++) {
            table.writeShort(l).writeInt(num(key, "expMax"));
        }
        table.send(s.out);
    }

    /**
     * 29 [playerId, typeId, n, n x typeId]: the fed pets leave, and the pet gains their exp (half
     * again from a pet of its own element), levelling up at expMax each level up to levelLimit;
     * the cost is taken from keyA. 36 [ok, cost, price, grade, level, exp, exp gained, power, n
     * levels gained x (life, atk, def gains, expMax), squad power] or [false, text].
     */
    private void fuse(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String target = pet(player, p.readInt());
        List<String> fed = new ArrayList<>();
        int gain = 0;
        int cost = 0;
        for (int n = p.readInt(); n > 0; n--) {
            String key = spare(player, p.readInt());
            if (target == null || key == null || key.equals(target)) {
                fail(36, "上阵或锁定的宠物不能被祭祀");
                return;
            }
            fed.add(key);
            gain += num(key, "color") == num(target, "color") ? num(key, "exp") * 3 / 2 : num(key, "exp");
            cost += num(key, "cost");
        }
        if (fed.isEmpty()) {
            fail(36, "请选择祭祀宠");
            return;
        }
        if (num("hero." + player, "keyA") < cost) {
            fail(36, "金币不足");
            return;
        }
        set("hero." + player, "keyA", num("hero." + player, "keyA") - cost);
        remove(player, fed);
        int level = num(target, "level");
        int exp = num(target, "exp") + gain;
        int levels = 0;
        while (exp >= num(target, "expMax") && level < num(target, "levelLimit") - 1) {
            exp -= num(target, "expMax");
            level++;
            levels++;
        }
        set(target, "level", level);
        set(target, "exp", exp);
        set(target, "life", num(target, "life") + 20 * levels);
        set(target, "atk", num(target, "atk") + 5 * levels);
        set(target, "def", num(target, "def") + 3 * levels);
        Packet reply = new Packet(36).writeBoolean(true).writeInt(num(target, "cost")).writeInt(num(target, "price"))
                .writeInt(num(target, "grade")).writeInt(level).writeInt(exp).writeInt(gain).writeInt(num(target, "power"))
                .writeInt(levels);
        for (int i = 0; i < levels; i++) {
            reply.writeInt(20).writeInt(5).writeInt(3).writeInt(num(target, "expMax"));
        }
        reply.writeInt(power(team(player))).send(s.out);
    }

    /**
     * 28 [playerId]: a training of the squad, kept on its leader's record (train the level up to
     * trainMax, trainExp of trainExpMax, trainGain the exp of one training, trainFree the free
     * trainings left, trainCost the silver one costs otherwise): the exp grows by trainGain, a
     * level for each trainExpMax. 35 [ok, 7 slot values, squad power, level, exp, trainExpMax,
     * free trainings, cost, doubled (never), gain, silver, 7 slot values] or [false, text].
     */
    private void train(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String leader = s.get("leader." + player, "");
        String hero = "hero." + player;
        int level = num(leader, "train");
        int free = num(leader, "trainFree");
        int cost = free > 0 ? 0 : num(leader, "trainCost");
        if (level >= num(leader, "trainMax")) {
            fail(35, "修为已达到顶级");
            return;
        }
        if (level > num(hero, "level")) {
            fail(35, "修为已训练到当前的最高等级");
            return;
        }
        if (num(hero, "silver") < cost) {
            fail(35, "金币不足");
            return;
        }
        int exp = num(leader, "trainExp") + num(leader, "trainGain");
        while (exp >= num(leader, "trainExpMax") && level < num(leader, "trainMax")) {
            exp -= num(leader, "trainExpMax");
            level++;
        }
        set(leader, "train", level);
        set(leader, "trainExp", exp);
        set(leader, "trainFree", Math.max(0, free - 1));
        set(hero, "silver", num(hero, "silver") - cost);
        Packet reply = new Packet(35).writeBoolean(true);
        for (int i = 0; i < 7; i++) {
            reply.writeInt(0);
        }
        reply.writeInt(power(team(player))).writeInt(level).writeInt(exp).writeInt(num(leader, "trainExpMax"))
                .writeInt(num(leader, "trainFree")).writeInt(num(leader, "trainCost")).writeBoolean(false)
                .writeInt(num(leader, "trainGain")).writeInt(num(hero, "silver"));
        for (int i = 0; i < 7; i++) {
            reply.writeInt(0);
        }
        reply.send(s.out);
    }

    /** The record keys of a world list (pets.<id>, team.<id>). */
    static List<String> keys(Session s, String list) {
        String value = s.get(list, "").trim();
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s+")));
    }

    /**
     * The end of the reply to 115 for a returning player: i32 n, n pets, then the squad as
     * HeroInfo.readSquad reads it: leader's typeId, the squad's training exp and its max (train,
     * 28), three rows of 7 slots, the training level and its limit plus one, then n (pet typeId,
     * squad slot) pairs, the free trainings, a training's cost and the squad's power; then the
     * seven slots of the 法宝 tab as ItemManager.read reads them, treasures=<key> ... (slot,
     * icon, name, text).
     */
    static void writePets(Session s, Packet p) {
        List<String> pets = keys(s, "pets." + s.player);
        p.writeInt(pets.size());
        for (String pet : pets) {
            s.writeRecord(p, Session.CARD, pet);
        }
        List<String> team = keys(s, "team." + s.player);
        String leader = s.get("leader." + s.player, "");
        p.writeInt(Battles.num(s, leader + ".typeId")).writeInt(Battles.num(s, leader + ".trainExp"))
                .writeInt(Battles.num(s, leader + ".trainExpMax"));
        for (int i = 0; i < 21; i++) {
            p.writeInt(0);
        }
        p.writeInt(Battles.num(s, leader + ".train")).writeInt(Battles.num(s, leader + ".trainMax") + 1);
        int n = 0;
        int power = 0;
        for (String pet : team) {
            if (!pet.equals("-")) {
                n++;
                power += Integer.parseInt(s.get(pet + ".power", "0"));
            }
        }
        p.writeInt(n);
        for (int slot = 0; slot < team.size(); slot++) {
            if (!team.get(slot).equals("-")) {
                p.writeInt(Integer.parseInt(s.get(team.get(slot) + ".typeId", "0"))).writeInt(slot);
            }
        }
        p.writeInt(Battles.num(s, leader + ".trainFree")).writeInt(Battles.num(s, leader + ".trainCost")).writeInt(power);
        List<String> treasures = keys(s, "treasures");
        p.writeInt(treasures.size());
        for (String key : treasures) {
            p.writeInt(Battles.num(s, key + ".slot")).writeInt(Battles.num(s, key + ".icon")).writeString(s.get(key + ".name", ""))
                    .writeString(s.get(key + ".description", ""));
        }
    }

    /** The player's spare pets of the species (slot) of key, other than key. */
    private List<String> materials(String player, String key) {
        List<String> same = new ArrayList<>();
        for (String other : keys(s, "pets." + player)) {
            if (!other.equals(key) && num(other, "slot") == num(key, "slot") && spare(player, num(other, "typeId")) != null) {
                same.add(other);
            }
        }
        return same;
    }

    /**
     * 30 [playerId, typeId]: what evolving the pet takes. Its form after evolving is the record
     * <key>.evolve; that form's need pets of the same species (slot) are the materials, its
     * crystals the crystals (gold) it costs, and topUp the crystals that stand in for missing
     * materials. 37 [form card, crystals, 1 kind x (need, owned, spare, the pet's card), topUp,
     * n spare materials' typeIds, need].
     */
    private void evolveQuery(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String key = pet(player, p.readInt());
        String form = s.get(key + ".evolve", "");
        List<String> spare = materials(player, key);
        int owned = 0;
        for (String other : keys(s, "pets." + player)) {
            owned += !other.equals(key) && num(other, "slot") == num(key, "slot") ? 1 : 0;
        }
        Packet reply = new Packet(37);
        s.writeRecord(reply, Session.CARD, form);
        reply.writeInt(num(form, "crystals")).writeInt(1).writeInt(num(form, "need")).writeInt(owned).writeInt(spare.size());
        s.writeRecord(reply, Session.CARD, key);
        reply.writeInt(num(form, "topUp")).writeInt(spare.size());
        for (String other : spare) {
            reply.writeInt(num(other, "typeId"));
        }
        reply.writeInt(num(form, "need")).send(s.out);
    }

    /**
     * 31 [playerId, typeId, topUp, n, n x typeId]: the pet takes its evolved form (keeping its
     * typeId) and the materials leave, those named and, up to the need, the other spare ones of
     * its species; with topUp the missing materials cost topUp crystals more.
     * 38 [ok, the pet's card, n, the materials' typeIds, squad power, crystals] or [false, text].
     */
    private void evolve(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String key = pet(player, p.readInt());
        boolean topUp = p.readBoolean();
        String form = key == null ? "" : s.get(key + ".evolve", "");
        List<String> used = new ArrayList<>();
        for (int n = p.readInt(); n > 0; n--) {
            String other = spare(player, p.readInt());
            if (other == null || form.isEmpty() || other.equals(key) || num(other, "slot") != num(key, "slot")) {
                fail(38, "有材料宠处于上阵或锁定状态，无法进化");
                return;
            }
            used.add(other);
        }
        // The client names the materials only when it has more spare than needed to choose from;
        // else it names the first, and the other spare ones of the species go with it.
        for (String other : form.isEmpty() || topUp ? List.<String>of() : materials(player, key)) {
            if (used.size() < num(form, "need") && !used.contains(other)) {
                used.add(other);
            }
        }
        int crystals = form.isEmpty() ? 0 : num(form, "crystals") + (topUp ? num(form, "topUp") : 0);
        if (form.isEmpty() || !topUp && used.size() < num(form, "need")) {
            fail(38, "材料不足，无法进化");
            return;
        }
        if (num("hero." + player, "gold") < crystals) {
            fail(38, "晶魂不足");
            return;
        }
        set("hero." + player, "gold", num("hero." + player, "gold") - crystals);
        remove(player, used);
        int typeId = num(key, "typeId");
        for (String field : s.server.world.stringPropertyNames()) {
            if (field.startsWith(form + ".")) {
                s.server.world.setProperty(key + field.substring(form.length()), s.get(field, ""));
            }
        }
        set(key, "typeId", typeId);
        Packet reply = new Packet(38).writeBoolean(true);
        s.writeRecord(reply, Session.CARD, key);
        reply.writeInt(used.size());
        for (String other : used) {
            reply.writeInt(num(other, "typeId"));
        }
        reply.writeInt(power(team(player))).writeInt(num("hero." + player, "gold")).send(s.out);
    }

    /**
     * 51 [playerId, channel, type, ...]: type 1 [typeId] shows a pet in that chat channel, a line
     * of type 1 whose text is ChatEntry's JSON (petid the pet's record number, which 187 reads);
     * the line joins the channel's lines (Social's chat.<channel>) and comes back to the player
     * (58). Other types are Social's.
     */
    private boolean show(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        int channel = p.readInt();
        if (p.readInt() != 1) {
            p.rewind();
            return false;
        }
        String key = pet(player, p.readInt());
        if (key == null) {
            fail(53, "没有这只宠物");
            return true;
        }
        String hero = "hero." + player;
        String json = "{\"title\":\"炫耀\",\"name\":\"" + s.get(key + ".name", "") + "\",\"star\":" + num(key, "stars")
                + ",\"petid\":" + key.substring(key.indexOf('.') + 1) + ",\"polish\":0}";
        synchronized (s.server.world) {
            List<String> lines = new ArrayList<>(Arrays.asList(s.get("chat." + channel, "").trim().split("\n")));
            lines.removeIf(String::isBlank);
            lines.add(player + "|" + s.get(hero + ".playerName", "") + "|" + num(hero, "vip") + "|1|" + json);
            s.server.world.setProperty("chat." + channel, String.join("\n", lines.subList(Math.max(0, lines.size() - 50), lines.size())));
        }
        new Packet(58).writeInt(channel).writeInt(Integer.parseInt(player)).writeString(s.get(hero + ".playerName", ""))
                .writeInt(num(hero, "vip")).writeInt(1).writeString(json).send(s.out);
        return true;
    }

    /**
     * 194 [playerId, item, typeId]: a pill of the bag (kind 9) washes the pet's character
     * (advance, 0 to 3): it takes the next one, after 3 the first again, and its life, attack and
     * defence go as 10 + advance (down when 3 turns to 0); one of the item leaves the bag (bag.<id>).
     * 238 [ok, the pet's card, squad power, crystals] or [false, text].
     */
    private void wash(Packet p) throws IOException {
        String player = String.valueOf(p.readInt());
        String item = String.valueOf(p.readInt());
        String key = pet(player, p.readInt());
        List<String> bag = keys(s, "bag." + player);
        if (key == null || num("item." + item, "kind") != 9 || !bag.remove(item)) {
            fail(238, "无法使用该物品");
            return;
        }
        s.server.world.setProperty("bag." + player, String.join(" ", bag));
        int old = num(key, "advance");
        int advance = (old + 1) % 4;
        for (String field : new String[]{"life", "atk", "def"}) {
            set(key, field, num(key, field) * (10 + advance) / (10 + old));
        }
        set(key, "advance", advance);
        Packet reply = new Packet(238).writeBoolean(true);
        s.writeRecord(reply, Session.CARD, key);
        reply.writeInt(power(team(player))).writeInt(num("hero." + player, "gold")).send(s.out);
    }
}
