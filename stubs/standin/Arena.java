// Stand-in for the game's servers (not a rebuilt server): the arena, the calamity bosses, the
// boss raid and treasure robbing. Replies are built from each request and the test world
// (world-arena.properties).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Arena implements Session.Requests {
    private final Session s;

    Arena(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 52:
                p.readInt();
                ladder();
                return true;
            case 58:
                p.readInt();
                rivals();
                return true;
            case 113:
                return spend(p);
            case 125:
                rankRewards();
                return true;
            case 182:
                bosses();
                return true;
            case 183:
                p.readInt();
                fighters(p.readInt());
                return true;
            case 185:
                pointsRewards();
                return true;
            case 149:
                raid();
                return true;
            case 150:
                return true;
            case 152:
                endRaidCooldown();
                return true;
            case 40:
                return protect(p);
            case 53:
                challenge(p);
                return true;
            case 38:
                rob(p);
                return true;
            case 151:
                attackRaid();
                return true;
            case 181:
                p.readInt();
                int boss = p.readInt();
                attackBoss(boss, p.readInt() == 1);
                return true;
            case 35:
                treasures();
                return true;
            case 36:
                p.readInt();
                fragments(p.readInt());
                return true;
            case 37:
                p.readInt();
                owners(p.readInt());
                return true;
            case 57:
                p.readInt();
                compose(p.readInt());
                return true;
            case 110:
                p.readInt();
                offerCooldown(p.readInt());
                return true;
            case 111:
                p.readInt();
                clearCooldown(p.readInt());
                return true;
            default:
                return false;
        }
    }

    private int num(String key, int fallback) {
        return Integer.parseInt(s.get(key, String.valueOf(fallback)).trim());
    }

    private String[] list(String key) {
        String v = s.get(key, "").trim();
        return v.isEmpty() ? new String[0] : v.split("\\s+");
    }

    private void set(String key, int value) {
        s.server.world.setProperty(key, String.valueOf(value));
    }

    /** The arena ladder, best first: player ids. */
    private List<String> ladderIds() {
        return new ArrayList<>(Arrays.asList(list("arena.ladder")));
    }

    /** PlayerCard.readStatus: id, ranking, avatar image, name, level, power, online, locked. */
    private void writeStatus(Packet p, String id, int rank) {
        p.writeInt(Integer.parseInt(id)).writeInt(rank).writeInt(num("arena." + id + ".avatar", 0))
                .writeString(s.get("hero." + id + ".name", "")).writeInt(num("hero." + id + ".level", 0))
                .writeInt(num("hero." + id + ".power", 0)).writeBoolean(Boolean.parseBoolean(s.get("arena." + id + ".online", "false")))
                .writeBoolean(false);
    }

    /**
     * 52 [playerId]: the player's rank, challenges left and the seconds (tenths) to the next
     * reward, then the player and the four ranked just above (59).
     */
    private void ladder() throws IOException {
        List<String> ids = ladderIds();
        int rank = ids.indexOf(s.player) + 1;
        Packet reply = new Packet(59).writeInt(rank).writeInt(num("arena." + s.player + ".count", 0))
                .writeInt(num("arena.rewardTime", 0));
        int from = Math.max(0, (rank == 0 ? ids.size() : rank - 1) - 4);
        int to = rank == 0 ? ids.size() : rank;
        reply.writeInt(to - from);
        for (int i = from; i < to; i++) {
            writeStatus(reply, ids.get(i), i + 1);
        }
        reply.send(s.out);
    }

    /** 58 [playerId]: the fifteen best of the ladder (65). */
    private void rivals() throws IOException {
        List<String> ids = ladderIds();
        int n = Math.min(15, ids.size());
        Packet reply = new Packet(65).writeInt(n);
        for (int i = 0; i < n; i++) {
            writeStatus(reply, ids.get(i), i + 1);
        }
        reply.send(s.out);
    }

    /**
     * 113 [playerId, kind, cost]: spends cost soul points (kind 1) or stamina (kind 0) for a fight;
     * the new timers (119) and 142 [true], or 142 [false, false, text] when they fall short.
     */
    private boolean spend(Packet p) throws IOException {
        p.readInt();
        String field = "hero." + s.player + (p.readInt() == 1 ? ".sp" : ".mp");
        int cost = p.readInt();
        int have = num(field, 0);
        if (have < cost) {
            new Packet(142).writeBoolean(false).writeBoolean(false)
                    .writeString(s.get(field.endsWith("sp") ? "text.noSoul" : "text.noStamina", "")).send(s.out);
            return true;
        }
        set(field, have - cost);
        Packet timers = new Packet(119);
        s.writeRecord(timers, Session.TIMERS, "hero." + s.player);
        timers.send(s.out);
        new Packet(142).writeBoolean(true).send(s.out);
        return true;
    }

    /**
     * 125 [playerId]: the arena's rank rewards (158): the daily and the season tiers, each a zip
     * of RewardItem records, then the last rank of each that is rewarded.
     */
    private void rankRewards() throws IOException {
        Packet reply = new Packet(158);
        int[] last = new int[2];
        String[] kinds = {"arena.rewards.daily", "arena.rewards.season"};
        for (int k = 0; k < 2; k++) {
            String[] tiers = s.get(kinds[k], "").trim().split("\\s*;\\s*");
            Packet records = new Packet(0).writeInt(tiers[0].isEmpty() ? 0 : tiers.length);
            for (String tier : tiers) {
                if (tier.isEmpty()) {
                    continue;
                }
                writeReward(records, tier);
                last[k] = Math.max(last[k], Integer.parseInt(tier.split("\\|")[1]));
            }
            byte[] zip = zip(records.body());
            reply.writeInt(zip.length).writeBytes(zip);
        }
        reply.writeInt(last[0]).writeInt(last[1]).send(s.out);
    }

    /** RewardItem.readFrom from "from|to|coins|card|item*count,item*count". */
    static void writeReward(Packet p, String tier) {
        String[] f = (tier + "| | ").split("\\|");
        p.writeInt(Integer.parseInt(f[0])).writeInt(Integer.parseInt(f[1])).writeInt(Integer.parseInt(f[2]));
        p.writeBoolean(!f[3].trim().isEmpty());
        if (!f[3].trim().isEmpty()) {
            p.writeString(f[3].trim());
        }
        String[] items = f[4].trim().isEmpty() ? new String[0] : f[4].trim().split(",");
        p.writeInt(items.length);
        for (String item : items) {
            String[] nc = item.split("\\*");
            p.writeString(nc[0]).writeInt(Integer.parseInt(nc[1]));
        }
    }

    static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data"));
            zip.write(data);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private String tkey(String treasure, String what) {
        return "treasure." + s.player + "." + treasure + "." + what;
    }

    /** The fragments of treasure t the player holds: the kinds held, each count. */
    private int held(String fragment) {
        return num("treasure." + s.player + "." + fragment, 0);
    }

    /**
     * 35 [playerId]: the treasures (42): short n, each id, icon, the fragment kinds held and
     * needed, name, description, the seconds of protection and of cooldown left, and whether it
     * can be composed now.
     */
    private void treasures() throws IOException {
        String[] ids = list("treasure.list");
        Packet reply = new Packet(42).writeShort(ids.length);
        for (String t : ids) {
            String[] fragments = list("treasure." + t + ".fragments");
            int kinds = 0;
            for (String f : fragments) {
                kinds += held(f) > 0 ? 1 : 0;
            }
            int cooldown = num(tkey(t, "cooldown"), 0);
            reply.writeShort(Integer.parseInt(t)).writeShort(num("treasure." + t + ".icon", 0)).writeInt(kinds)
                    .writeInt(fragments.length).writeString(s.get("treasure." + t + ".name", ""))
                    .writeString(s.get("treasure." + t + ".description", "")).writeInt(num(tkey(t, "protect"), 0))
                    .writeInt(cooldown).writeBoolean(kinds == fragments.length && cooldown == 0);
        }
        reply.send(s.out);
    }

    /** 36 [playerId, treasure]: its fragments (43): each id (its image), name, grade and count. */
    private void fragments(int t) throws IOException {
        String[] fragments = list("treasure." + t + ".fragments");
        Packet reply = new Packet(43).writeInt(fragments.length);
        for (String f : fragments) {
            reply.writeShort(Integer.parseInt(f)).writeString(s.get("fragment." + f + ".name", ""))
                    .writeShort(num("fragment." + f + ".grade", 0)).writeShort(held(f));
        }
        reply.send(s.out);
    }

    /** 37 [playerId, fragment]: the other players of the ladder who hold it (44). */
    private void owners(int fragment) throws IOException {
        List<String> owners = new ArrayList<>();
        for (String id : ladderIds()) {
            if (!id.equals(s.player) && num("treasure." + id + "." + fragment, 0) > 0) {
                owners.add(id);
            }
        }
        Packet reply = new Packet(44).writeInt(owners.size());
        for (String id : owners) {
            reply.writeInt(Integer.parseInt(id)).writeInt(num("arena." + id + ".avatar", 0))
                    .writeShort(num("hero." + id + ".level", 0)).writeString(s.get("hero." + id + ".name", ""))
                    .writeInt(num("hero." + id + ".power", 0));
        }
        reply.send(s.out);
    }

    /**
     * 57 [playerId, treasure]: composes it from one of each fragment (64 [id, 4, text, item id,
     * the treasure as goods]) and starts its cooldown; without every fragment, or in cooldown,
     * 64 [id, 2, text].
     */
    private void compose(int t) throws IOException {
        String[] fragments = list("treasure." + t + ".fragments");
        boolean all = num(tkey(String.valueOf(t), "cooldown"), 0) == 0;
        for (String f : fragments) {
            all &= held(f) > 0;
        }
        Packet reply = new Packet(64).writeInt(t);
        if (!all) {
            reply.writeInt(2).writeString(s.get("text.treasure.short", "")).send(s.out);
            return;
        }
        for (String f : fragments) {
            set("treasure." + s.player + "." + f, held(f) - 1);
        }
        set(tkey(String.valueOf(t), "cooldown"), num("treasure." + t + ".cooldown", 0));
        String goods = "treasure." + s.player + "." + t + ".made";
        set(goods, num(goods, 0) + 1);
        reply.writeInt(4).writeString(s.get("text.treasure.made", "")).writeInt(t).writeInt(3610 + t).writeInt(0).writeInt(1)
                .writeString(s.get("treasure." + t + ".name", "")).writeString(s.get("treasure." + t + ".description", ""))
                .writeInt(num("treasure." + t + ".icon", 0)).writeInt(num(goods, 0)).send(s.out);
        treasures();
    }

    /** 110 [playerId, treasure]: the price of ending its cooldown, to confirm (139). */
    private void offerCooldown(int t) throws IOException {
        Packet reply = new Packet(139);
        if (num(tkey(String.valueOf(t), "cooldown"), 0) == 0) {
            reply.writeBoolean(false).writeString(s.get("text.treasure.ready", "")).send(s.out);
        } else {
            reply.writeBoolean(true).writeString(s.get("text.treasure.clear", "").replace("{0}",
                    s.get("treasure.clearPrice", "0"))).send(s.out);
        }
    }

    /** 111 [playerId, treasure]: pays the crystals and ends the cooldown (140, then the list). */
    private void clearCooldown(int t) throws IOException {
        int price = num("treasure.clearPrice", 0);
        int crystals = num("hero." + s.player + ".gold", 0);
        if (crystals < price) {
            new Packet(140).writeBoolean(false).writeString(s.get("text.noCrystal", "")).send(s.out);
            return;
        }
        set("hero." + s.player + ".gold", crystals - price);
        set(tkey(String.valueOf(t), "cooldown"), 0);
        new Packet(140).writeBoolean(true).writeInt(crystals - price).send(s.out);
        treasures();
    }

    /**
     * 182 [playerId]: the player's points and the calamity bosses the player found (220): each
     * id, the soul points of the left and right attack, finder, name, image, level, fighters, hp
     * in percent, max hp, power and the seconds before it escapes.
     */
    private void bosses() throws IOException {
        String[] ids = list("boss." + s.player + ".list");
        Packet reply = new Packet(220).writeInt(num("boss." + s.player + ".points", 0)).writeInt(ids.length).writeInt(0)
                .writeInt(ids.length);
        for (String id : ids) {
            String b = "boss." + id;
            reply.writeInt(Integer.parseInt(id)).writeInt(num(b + ".costLeft", 0)).writeInt(num(b + ".costRight", 0))
                    .writeString(s.get("hero." + s.get(b + ".finder", "") + ".name", "")).writeString(s.get(b + ".name", ""))
                    .writeInt(num(b + ".image", 0)).writeInt(num(b + ".level", 0)).writeInt(list(b + ".fighters").length)
                    .writeInt(num(b + ".hp", 0) * 100 / Math.max(1, num(b + ".maxHp", 1))).writeInt(num(b + ".maxHp", 0))
                    .writeInt(num(b + ".power", 0)).writeInt(left(b + ".escape"));
        }
        reply.send(s.out);
    }

    /**
     * 183 [playerId, boss]: who fought it (221): name, level, avatar, attacks and damage of each
     * (the world's player:attacks:damage).
     */
    private void fighters(int boss) throws IOException {
        String b = "boss." + boss;
        if (s.get(b + ".name", null) == null) {
            new Packet(221).writeBoolean(false).writeString(s.get("text.boss.gone", "")).send(s.out);
            return;
        }
        String[] fighters = list(b + ".fighters");
        Packet reply = new Packet(221).writeBoolean(true).writeInt(fighters.length);
        for (String fighter : fighters) {
            String[] f = fighter.split(":");
            reply.writeString(s.get("hero." + f[0] + ".name", "")).writeInt(num("hero." + f[0] + ".level", 0))
                    .writeInt(num("arena." + f[0] + ".avatar", 0)).writeInt(Integer.parseInt(f[1]))
                    .writeInt(Integer.parseInt(f[2]));
        }
        reply.send(s.out);
    }

    /**
     * 185 [playerId]: the calamity points rewards (225, chunked): an int, then a zip of records:
     * index, points, target, coins, -, crystals, friend points, exp, items (id, name, text, -,
     * count) and no cards; the world's "points|coins|crystals|exp|item*count,..." tiers.
     */
    private void pointsRewards() throws IOException {
        String[] tiers = s.get("boss.rewards", "").trim().split("\\s*;\\s*");
        Packet records = new Packet(0).writeInt(tiers.length);
        for (int i = 0; i < tiers.length; i++) {
            String[] f = (tiers[i] + "| ").split("\\|");
            records.writeInt(i).writeInt(Integer.parseInt(f[0])).writeInt(Integer.parseInt(f[0])).writeInt(Integer.parseInt(f[1]))
                    .writeInt(0).writeInt(Integer.parseInt(f[2])).writeInt(0).writeInt(Integer.parseInt(f[3]));
            String[] items = f[4].trim().isEmpty() ? new String[0] : f[4].trim().split(",");
            records.writeInt(items.length);
            for (String item : items) {
                String[] nc = item.split("\\*");
                records.writeInt(0).writeString(nc[0]).writeString("").writeInt(0).writeInt(Integer.parseInt(nc[1]));
            }
            records.writeInt(0);
        }
        byte[] zip = zip(records.body());
        Packet.sendChunked(s.out, 225, new Packet(0).writeInt(0).writeInt(zip.length).writeBytes(zip).body());
    }

    /**
     * 149 [playerId]: the boss raid (186 [true, GuildBoss.readDetail]): its hours, the level
     * condition, damage and award per attack, the award limits and kind, the boss level, the rank
     * awards and the last-hit award, the kind (0, which the squad may attack), the damage so far,
     * the boss's hp and the player's cooldown; then the damage ranks (184). No raid: 186 [false,
     * text].
     */
    private void raid() throws IOException {
        if (s.get("raid.level", null) == null) {
            new Packet(186).writeBoolean(false).writeString(s.get("text.raid.none", "")).send(s.out);
            return;
        }
        String[] awards = s.get("raid.awards", "").split("\\s*;\\s*");
        Packet reply = new Packet(186).writeBoolean(true).writeInt(num("raid.hours", 0)).writeInt(num("raid.levelType", 0))
                .writeInt(num("raid.levelValue", 0)).writeInt(num("raid.hurt", 0)).writeInt(num("raid.award", 0))
                .writeInt(num("raid.onceLimit", 0)).writeInt(num("raid.allLimit", 0)).writeInt(num("raid.awardType", 0))
                .writeInt(num("raid.level", 0)).writeInt(awards.length - 1);
        for (String award : awards) {
            reply.writeString(award);
        }
        reply.writeInt(0).writeInt(num("raid.damage", 0)).writeInt(num("raid.hp", 0))
                .writeInt(cooldownLeft()).send(s.out);
        raidRanks();
    }

    /** The seconds left of the player's raid cooldown, which ends at the second kept in raid.<player>.cooldownEnd. */
    private int cooldownLeft() {
        return secondsTo("raid." + s.player + ".cooldownEnd");
    }

    /**
     * The seconds left of the world's seconds at key (a boss's escape, the raid's time), which run
     * out from when they are first sent: the second they end is kept in key + "End".
     */
    private int left(String key) {
        s.server.world.putIfAbsent(key + "End", String.valueOf((int) (System.currentTimeMillis() / 1000) + num(key, 0)));
        return secondsTo(key + "End");
    }

    /** The seconds from now to the second kept at endKey, 0 once it has passed. */
    private int secondsTo(String endKey) {
        return Math.max(0, num(endKey, 0) - (int) (System.currentTimeMillis() / 1000));
    }

    /** 184: the raid's state: the kind, the damage so far, the boss's hp, the seconds left and the ranks. */
    private void raidRanks() throws IOException {
        List<String> ids = new ArrayList<>();
        for (String name : s.server.world.stringPropertyNames()) {
            if (name.matches("raid\\.\\d+\\.damage")) {
                ids.add(name.split("\\.")[1]);
            }
        }
        ids.sort((a, b) -> num("raid." + b + ".damage", 0) - num("raid." + a + ".damage", 0));
        Packet ranks = new Packet(184).writeInt(num("hero." + s.player + ".slotLimit", 2)).writeInt(0)
                .writeInt(num("raid.damage", 0)).writeInt(num("raid.hp", 0)).writeInt(left("raid.left"))
                .writeInt(ids.size());
        for (String id : ids) {
            ranks.writeString(s.get("hero." + id + ".name", "")).writeInt(num("raid." + id + ".damage", 0));
        }
        String last = s.get("raid.lastHit", null);
        ranks.writeBoolean(last != null);
        if (last != null) {
            ranks.writeString(s.get("hero." + last + ".name", "")).writeInt(num("raid." + last + ".damage", 0));
        }
        ranks.send(s.out);
    }

    /** 152 [playerId]: pays crystals to end the player's raid cooldown (then 184). */
    private void endRaidCooldown() throws IOException {
        int price = num("raid.clearPrice", 0);
        int crystals = num("hero." + s.player + ".gold", 0);
        if (crystals >= price) {
            set("hero." + s.player + ".gold", crystals - price);
            set("raid." + s.player + ".cooldown", 0);
        }
        raidRanks();
    }

    /**
     * 40 [playerId, item, treasure] for a protecting item (item.id.protect, its seconds): one
     * leaves the bag and protects the treasure; 47 [true, text, GoodsItem.readState: -, mp, sp,
     * silver, -, gold, the seconds of protection, no cards, goods, equipment or level]. Other
     * items are left to other parts.
     */
    private boolean protect(Packet p) throws IOException {
        p.readInt();
        String item = String.valueOf(p.readInt());
        String t = String.valueOf(p.readInt());
        int seconds = num("item." + item + ".protect", 0);
        if (seconds == 0) {
            return false;
        }
        List<String> bag = new ArrayList<>(Arrays.asList(list("bag." + s.player)));
        if (s.get("treasure." + t + ".name", null) == null || !bag.remove(item)) {
            new Packet(47).writeBoolean(false).writeString(s.get("text.treasure.noProtect", "")).send(s.out);
            return true;
        }
        s.server.world.setProperty("bag." + s.player, String.join(" ", bag));
        set(tkey(t, "protect"), seconds);
        String hero = "hero." + s.player;
        new Packet(47).writeBoolean(true).writeString(s.get("text.treasure.protected", "")).writeInt(0)
                .writeInt(num(hero + ".mp", 0)).writeInt(num(hero + ".sp", 0)).writeInt(num(hero + ".silver", 0)).writeInt(0)
                .writeInt(num(hero + ".gold", 0)).writeInt(seconds).writeBoolean(false).writeBoolean(false)
                .writeBoolean(false).writeBoolean(false).send(s.out);
        return true;
    }

    /** The pets of a player's lineup: the leader, then the player's other pets, six at most. */
    private String[] lineupOf(String id) {
        List<String> pets = new ArrayList<>();
        String leader = s.get("leader." + id, null);
        if (leader != null) {
            pets.add(leader);
        }
        for (String pet : list("pets." + id)) {
            if (!pets.contains(pet) && pets.size() < 6) {
                pets.add(pet);
            }
        }
        return pets.toArray(new String[0]);
    }

    /**
     * 53 [playerId, otherId, friendly]: a battle against another player, the player's squad
     * against the other's lineup; the higher arena power wins. In the arena (not friendly) it
     * spends a challenge, and a winner ranked below takes the loser's place. The result (60 [true,
     * honour gained, rank, soul points, honour]) comes first, then the battle (Battles.fight);
     * no challenge left: 60 [false, text].
     */
    private void challenge(Packet p) throws IOException {
        p.readInt();
        String id = String.valueOf(p.readInt());
        boolean friendly = p.readBoolean();
        String me = s.player;
        String hero = "hero." + me;
        if (!friendly && num("arena." + me + ".count", 0) <= 0) {
            new Packet(60).writeBoolean(false).writeString(s.get("text.arena.noCount", "")).send(s.out);
            return;
        }
        boolean won = num("hero." + me + ".power", 0) >= num("hero." + id + ".power", 0);
        List<String> ladder = ladderIds();
        if (!friendly) {
            set("arena." + me + ".count", num("arena." + me + ".count", 0) - 1);
            int mine = ladder.indexOf(me);
            int theirs = ladder.indexOf(id);
            if (won && mine > theirs && theirs >= 0) {
                ladder.set(theirs, me);
                ladder.set(mine, id);
                s.server.world.setProperty("arena.ladder", String.join(" ", ladder));
            }
        }
        int honour = friendly ? 0 : num(won ? "arena.honour.win" : "arena.honour.lose", 0);
        set(hero + ".charm", num(hero + ".charm", 0) + honour);
        Packet result = new Packet(60).writeBoolean(true).writeInt(honour).writeInt(ladderIds().indexOf(me) + 1)
                .writeInt(num(hero + ".sp", 0)).writeInt(num(hero + ".charm", 0));
        Battles.fight(s, result, s.get("hero." + id + ".name", ""), 0, Battles.team(s), lineupOf(id), won);
    }

    /**
     * 38 [playerId, ownerId, fragment]: robs the fragment from its owner, the player's squad
     * against the owner's lineup; the higher arena power wins and takes one of it, unless the
     * owner's treasure is protected. The result (45 [won]) comes first, then the battle.
     */
    private void rob(Packet p) throws IOException {
        p.readInt();
        String owner = String.valueOf(p.readInt());
        String fragment = String.valueOf(p.readInt());
        String from = "treasure." + owner + "." + fragment;
        boolean shielded = false;
        for (String t : list("treasure.list")) {
            if (Arrays.asList(list("treasure." + t + ".fragments")).contains(fragment)) {
                shielded = num("treasure." + owner + "." + t + ".protect", 0) > 0;
            }
        }
        boolean won = !shielded && num(from, 0) > 0
                && num("hero." + s.player + ".power", 0) >= num("hero." + owner + ".power", 0);
        if (won) {
            set(from, num(from, 0) - 1);
            set("treasure." + s.player + "." + fragment, held(fragment) + 1);
        }
        Battles.fight(s, new Packet(45).writeBoolean(won), s.get("hero." + owner + ".name", ""), 0, Battles.team(s),
                lineupOf(owner), won);
        encounter();
    }

    /**
     * After a battle, the calamity boss waiting for the player (boss.id.encounter) shows itself
     * (223, NetEntry.readFrom: level, name, -, -, -, -, id, -, life, seconds before it escapes, -,
     * the soul points of the triple and the normal attack) and joins the player's bosses.
     */
    private void encounter() throws IOException {
        String id = s.get("boss." + s.player + ".encounter", null);
        if (id == null) {
            return;
        }
        s.server.world.remove("boss." + s.player + ".encounter");
        String b = "boss." + id;
        s.server.world.setProperty("boss." + s.player + ".list", (s.get("boss." + s.player + ".list", "") + " " + id).trim());
        new Packet(223).writeInt(num(b + ".level", 0)).writeString(s.get(b + ".name", "")).writeInt(0).writeBoolean(false).writeInt(0)
                .writeString("").writeInt(Integer.parseInt(id)).writeInt(0).writeInt(num(b + ".hp", 0))
                .writeInt(left(b + ".escape")).writeInt(0).writeInt(num(b + ".costRight", 0))
                .writeInt(num(b + ".costLeft", 0)).send(s.out);
    }

    /**
     * 181 [playerId, boss, normal]: an attack on a calamity boss with the player's squad, the
     * squad's attack as damage (three times for the triple attack); the player joins its
     * fighters. The boss stage (219 [true, -, soul points, no overrides, caption, 0, the boss as
     * the one rival: image, place, hp, max hp, species]) comes first, which makes the result the
     * calamity one, then the battle's events (Battles.fight), won when the boss falls. A boss that
     * is gone: 219 [false, text].
     */
    private void attackBoss(int boss, boolean normal) throws IOException {
        String b = "boss." + boss;
        if (s.get(b + ".name", null) == null || num(b + ".hp", 0) <= 0) {
            new Packet(219).writeBoolean(false).writeString(s.get("text.boss.gone", "")).send(s.out);
            return;
        }
        String[] team = Battles.team(s);
        int damage = 0;
        for (String pet : team) {
            damage += pet == null ? 0 : num(pet + ".atk", 0);
        }
        damage *= normal ? 1 : 3;
        int hp = Math.max(0, num(b + ".hp", 0) - damage);
        set(b + ".hp", hp);
        List<String> fighters = new ArrayList<>();
        String mine = s.player + ":1:" + damage;
        for (String f : list(b + ".fighters")) {
            String[] v = f.split(":");
            if (v[0].equals(s.player)) {
                mine = s.player + ":" + (Integer.parseInt(v[1]) + 1) + ":" + (Integer.parseInt(v[2]) + damage);
            } else {
                fighters.add(f);
            }
        }
        fighters.add(mine);
        s.server.world.setProperty(b + ".fighters", String.join(" ", fighters));
        String pet = b + ".pet";
        new Packet(219).writeBoolean(true).writeBoolean(false).writeInt(num("hero." + s.player + ".sp", 0)).writeInt(0)
                .writeString(s.get(b + ".name", "")).writeInt(0).writeInt(1).writeInt(num(pet + ".portraitId", 0)).writeInt(0)
                .writeInt(hp + damage).writeInt(num(b + ".maxHp", 0)).writeInt(num(pet + ".slot", 0)).writeInt(0).writeInt(0)
                .send(s.out);
        // The stage is set: the battle's own 25 header, which would replace it, is left out.
        Session stageOnly = new Session(s.server, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                s.out.write(b);
            }

            @Override
            public void write(byte[] frame, int off, int len) throws IOException {
                int id = len < 10 ? -1 : (frame[off + 6] & 0xFF) << 24 | (frame[off + 7] & 0xFF) << 16
                        | (frame[off + 8] & 0xFF) << 8 | frame[off + 9] & 0xFF;
                if (id != 25 && id != 232) {
                    s.out.write(frame, off, len);
                }
            }

            @Override
            public void flush() throws IOException {
                s.out.flush();
            }
        });
        stageOnly.player = s.player;
        Battles.fight(stageOnly, null, s.get(b + ".name", ""), -1, team, new String[] {pet}, hp == 0);
    }

    /**
     * 151 [playerId]: an attack on the raid's boss (raid.boss, a pet record) with the player's
     * squad: the squad's attack is the damage, added to the player's and the raid's; the
     * player's cooldown starts. The result (187 [true, false, -, crystals, 1, damage, soul points,
     * cooldown, -]) comes first, then the battle. In cooldown: 187 [true, true, text].
     */
    private void attackRaid() throws IOException {
        if (cooldownLeft() > 0) {
            new Packet(187).writeBoolean(true).writeBoolean(true).writeString(s.get("text.raid.cooldown", "")).send(s.out);
            return;
        }
        String[] team = Battles.team(s);
        int damage = 0;
        for (String pet : team) {
            damage += pet == null ? 0 : num(pet + ".atk", 0);
        }
        set("raid." + s.player + ".damage", num("raid." + s.player + ".damage", 0) + damage);
        set("raid.damage", num("raid.damage", 0) + damage);
        set("raid." + s.player + ".cooldownEnd", (int) (System.currentTimeMillis() / 1000) + num("raid.cooldown", 0));
        String hero = "hero." + s.player;
        Packet result = new Packet(187).writeBoolean(true).writeBoolean(false).writeBoolean(false)
                .writeInt(num(hero + ".gold", 0)).writeInt(1).writeInt(damage).writeInt(num(hero + ".sp", 0))
                .writeInt(num("raid.cooldown", 0)).writeInt(0);
        Battles.fight(s, result, s.get("raid.boss.name", ""), -1, team, new String[] {"raid.boss"}, false);
    }
}
