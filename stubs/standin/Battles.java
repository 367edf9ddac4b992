// Stand-in for the game's servers (not a rebuilt server): the quests, the dungeons and the battle
// stream. The quest and stage data come from world-battles.properties; a battle is played out here
// from the two sides' records, with the outcome the caller gives, and streamed as the client reads
// it (BaseScreen 25/232 and 71, StoryScene.start).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Battles implements Session.Requests {
    private final Session s;

    Battles(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        switch (p.id) {
            case 102:
                questList(p);
                return true;
            case 22:
                questDetail(p);
                return true;
            case 17:
                questDungeon(p);
                return true;
            case 13:
                questTurn(p);
                return true;
            case 12:
            case 23:
                questStart(p, true);
                return true;
            case 24:
                questStart(p, false);
                return true;
            case 14:
                questSubmit(p);
                return true;
            case 15:
                dungeons(p);
                return true;
            case 16:
                openDungeon(p);
                return true;
            case 18:
                startStage(p);
                return true;
            default:
                return false;
        }
    }

    /**
     * Streams one battle. First the result that the starting screen reads into its
     * BattleResultScreen (result: that screen's packet, already written; null for none), then 25
     * [mp, sp, caption, subIndex, rivals] with the hero's mp and sp from the world (232 with the
     * rival's name row and its frame when rivalFrame >= 0), then the stage data in 71 chunks:
     * the outcome, no poses, no sprites, no meters and the events of the fight.
     * mine and theirs are world keys of Session.CARD records (life, atk, portraitId, baseImageId,
     * slot: the species record), by place: 0 the leader, 1-6 the side places, null for an empty place. Each living
     * unit strikes the first living unit of the other side in turn until the loser's side has
     * fallen; the loser's blows never fell the last of the winner's units.
     */
    static void fight(Session s, Packet result, String caption, int rivalFrame, String[] mine, String[] theirs,
            boolean won) throws IOException {
        if (result != null) {
            result.send(s.out);
        }
        String hero = "hero." + s.player;
        Packet head = new Packet(rivalFrame >= 0 ? 232 : 25).writeInt(num(s, hero + ".mp")).writeInt(num(s, hero + ".sp"))
                .writeString(caption).writeInt(0);
        if (rivalFrame >= 0) {
            head.writeInt(rivalFrame);
        }
        int count = 0;
        for (String unit : theirs) {
            count += unit == null ? 0 : 1;
        }
        head.writeInt(count);
        for (int i = 0; i < theirs.length; i++) {
            if (theirs[i] != null) {
                head.writeInt(num(s, theirs[i] + (i == 0 ? ".portraitId" : ".baseImageId"))).writeInt(i)
                        .writeInt(num(s, theirs[i] + ".life")).writeInt(num(s, theirs[i] + ".slot")).writeInt(0).writeInt(0);
            }
        }
        head.send(s.out);

        int[][] life = {lives(s, mine), lives(s, theirs)};
        int[][] max = {life[0].clone(), life[1].clone()};
        String[][] sides = {mine, theirs};
        int winner = won ? 0 : 1;
        Packet events = new Packet(0);
        int n = 0;
        for (int round = 0; round < 50 && alive(life[1 - winner]) > 0; round++) {
            for (int side = 0; side < 2 && alive(life[1 - winner]) > 0; side++) {
                for (int i = 0; i < life[side].length && alive(life[1 - winner]) > 0; i++) {
                    int target = first(life[1 - side]);
                    if (life[side][i] <= 0 || target < 0) {
                        continue;
                    }
                    int damage = Math.max(1, num(s, sides[side][i] + ".atk"));
                    if (side != winner) {
                        // the loser's blows leave the winner's last unit standing
                        int left = life[1 - side][target];
                        damage = Math.min(damage, alive(life[1 - side]) == 1 ? Math.max(0, left - 1) : left);
                    }
                    life[1 - side][target] -= damage;
                    int defender = life[1 - side][target];
                    // the attacker steps forward, the number shows on the target, its life bar follows
                    events.writeByte(0).writeByte(1).writeByte(1).writeByte(i).writeByte(side);
                    events.writeByte(3).writeByte(1).writeByte(target).writeByte(1 - side).writeInt(damage).writeInt(damage)
                            .writeByte(0).writeByte(0);
                    events.writeByte(8).writeByte(1).writeByte(target).writeByte(1 - side).writeInt(defender).writeInt(0)
                            .writeInt(max[1 - side][target]).writeInt(100);
                    n += 3;
                    if (defender <= 0) {
                        events.writeByte(4).writeByte(1).writeByte(target).writeByte(1 - side).writeBoolean(false);
                        n++;
                    }
                }
            }
        }
        // the finale: the standing units cheer, then the result follows
        events.writeByte(10);
        n++;
        Packet stage = new Packet(0).writeByte(won ? 0 : 1).writeByte(0).writeByte(0).writeByte(0).writeByte(0)
                .writeInt(0).writeBoolean(false).writeBoolean(false).writeShort(n).writeBytes(events.body());
        Packet.sendChunked(s.out, 71, stage.body());
    }

    private long strength(String[] side) {
        long sum = 0;
        for (String unit : side) {
            sum += unit == null ? 0 : (long) num(s, unit + ".life") * num(s, unit + ".atk");
        }
        return sum;
    }

    /** An int of the world, 0 when not given. */
    static int num(Session s, String key) {
        return Integer.parseInt(s.get(key, "0").trim());
    }

    private static void set(Session s, String key, int value) {
        s.server.world.setProperty(key, String.valueOf(value));
    }

    private static int[] lives(Session s, String[] side) {
        int[] life = new int[side.length];
        for (int i = 0; i < side.length; i++) {
            life[i] = side[i] == null ? 0 : Math.max(1, num(s, side[i] + ".life"));
        }
        return life;
    }

    private static int alive(int[] life) {
        int n = 0;
        for (int l : life) {
            n += l > 0 ? 1 : 0;
        }
        return n;
    }

    private static int first(int[] life) {
        for (int i = 0; i < life.length; i++) {
            if (life[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    /** 102 [playerId]: the quest page opens; 124 [playerId, n, n × id] names the player's done quests. */
    private void questList(Packet p) throws IOException {
        int id = p.readInt();
        List<String> done = new ArrayList<>();
        for (String quest : Pets.keys(s, "items." + id)) {
            if (stateOf(quest) == 3) {
                done.add(quest);
            }
        }
        Packet reply = new Packet(124).writeInt(id).writeInt(done.size());
        for (String quest : done) {
            reply.writeInt(Integer.parseInt(quest));
        }
        reply.send(s.out);
    }

    /**
     * 22 [playerId, questId, isTop]: the quest's detail (18, RankItem.readDetail): id, string -,
     * desc, bool -, summary, short -, exp, gold, crystals, stones, friendship, byte n, n × short
     * icon, byte n, n × string option.
     */
    private void questDetail(Packet p) throws IOException {
        p.readInt();
        int id = p.readInt();
        String key = "quest." + id;
        Packet reply = new Packet(18).writeInt(id).writeString("").writeString(s.get(key + ".desc", "")).writeBoolean(false)
                .writeString(s.get(key + ".summary", "")).writeShort(0);
        for (String reward : new String[] {"exp", "gold", "crystals", "stones", "friendship"}) {
            reply.writeInt(num(s, key + "." + reward));
        }
        reply.writeByte(0).writeByte(0).send(s.out);
    }

    /**
     * 15 [playerId]: the dungeons (21): i32 n, n × (typeId, name, image, i32 -, stars, bool -),
     * then the limited ones, i32 n, n × (the same, then label, i32 -, weekday, seconds left).
     */
    private void dungeons(Packet p) throws IOException {
        p.readInt();
        Packet reply = new Packet(21);
        for (String kind : new String[] {"normal", "special"}) {
            List<String> ids = Pets.keys(s, "dungeons." + kind);
            reply.writeInt(ids.size());
            for (String id : ids) {
                String key = "dungeon." + id;
                reply.writeInt(Integer.parseInt(id)).writeString(s.get(key + ".name", "")).writeInt(num(s, key + ".image"))
                        .writeInt(0).writeInt(num(s, "stars." + s.player + "." + id)).writeBoolean(false);
                if (kind.equals("special")) {
                    reply.writeString(s.get(key + ".label", "")).writeInt(0).writeInt(num(s, key + ".weekday"))
                            .writeInt(num(s, key + ".secondsLeft"));
                }
            }
        }
        reply.send(s.out);
    }

    /**
     * 16 [playerId, typeId]: the stages of a dungeon of the list (16, MapData.readItems): bool ok,
     * i32 n, i32 threshold, then for a normal dungeon i32 count, n × (image, label, short cost,
     * i32 -, bool enabled, i32 stars), a limited one's stages adding (i32 -, bool done, i32 -).
     */
    private void openDungeon(Packet p) throws IOException {
        p.readInt();
        String dungeon = String.valueOf(p.readInt());
        List<String> stages = Pets.keys(s, "dungeon." + dungeon + ".stages");
        if (stages.isEmpty()) {
            new Packet(16).writeBoolean(false).writeString(s.get("text.noDungeon", "")).send(s.out);
            return;
        }
        boolean special = Pets.keys(s, "dungeons.special").contains(dungeon);
        Packet list = new Packet(16).writeBoolean(true).writeInt(stages.size()).writeInt(num(s, progress(dungeon)));
        if (!special) {
            list.writeInt(0);
        }
        for (String stage : stages) {
            String key = "stage." + stage;
            list.writeInt(num(s, key + ".image")).writeString(s.get(key + ".label", "")).writeShort(num(s, key + ".cost"))
                    .writeInt(0).writeBoolean(true).writeInt(num(s, "stars." + s.player + "." + stage));
            if (special) {
                list.writeInt(0).writeBoolean(false).writeInt(0);
            }
        }
        list.send(s.out);
    }

    /** The player's squad by place (team.<playerId>, "-" an empty place); the leader alone without one. */
    static String[] team(Session s) {
        List<String> team = Pets.keys(s, "team." + s.player);
        if (team.isEmpty()) {
            team.add(s.get("leader." + s.player, null));
        }
        String[] mine = new String[team.size()];
        for (int i = 0; i < mine.length; i++) {
            mine[i] = "-".equals(team.get(i)) ? null : team.get(i);
        }
        return mine;
    }

    /** Where the player's quest stands: 0 new, 1 accepted, 2 its dungeon open, 3 done. */
    private String questState(String id) {
        return "questState." + s.player + "." + id;
    }

    private int stateOf(String id) {
        return num(s, s.get(questState(id), null) != null ? questState(id) : "item." + id + ".state");
    }

    /**
     * 13 [playerId, questId]: a new quest's acceptance (20) or an accepted quest's story (19), as
     * the chunked dialog script DialogPanel reads: short n, n × (byte type, text, label, short
     * icon, byte side, byte mirror, byte cost, bool), byte style; from the world's lines
     * "type|text|label|icon|side|mirror|cost; ...". A quest without lines gets text.questDialog.
     */
    private void questTurn(Packet p) throws IOException {
        p.readInt();
        String id = String.valueOf(p.readInt());
        boolean accepting = stateOf(id) == 0;
        // a quest without lines of its own gets the world's plain line: the client reads an empty
        // script as "go on", and its answer (18) then finds the page off the dialog
        String text = s.get("quest." + id + (accepting ? ".accept" : ".story"), s.get("text.questDialog", ""));
        Packet.sendChunked(s.out, accepting ? 20 : 19, Session.dialogScript(text, 1));
    }

    /**
     * 12 or 23 [playerId, questId] (accept, start), 24 [playerId] (the top quest): the quest's
     * dungeon opens (state 2), and 18 tells the quest page, still on the dialog, to enter it.
     */
    private void questStart(Packet p, boolean withId) throws IOException {
        p.readInt();
        if (withId) {
            set(s, questState(String.valueOf(p.readInt())), 2);
        }
        new Packet(18).send(s.out);
    }

    /**
     * 14 [playerId, questId]: a done quest is handed in. 100 carries the rewards (gain and new
     * total of exp, coins, crystals, friendship and stones, the new level and exp needed, the four
     * stats before and after, no items, goods or pets); 29 the quests left.
     */
    private void questSubmit(Packet p) throws IOException {
        p.readInt();
        String id = String.valueOf(p.readInt());
        String hero = "hero." + s.player;
        String quest = "quest." + id;
        Packet rewards = new Packet(100);
        String[][] gains = {{"exp", "exp"}, {"gold", "silver"}, {"crystals", "gold"}, {"friendship", "charm"},
            {"stones", "stones"}};
        int[] before = statsOf(s);
        for (String[] gain : gains) {
            int value = num(s, quest + "." + gain[0]);
            set(s, hero + "." + gain[1], num(s, hero + "." + gain[1]) + value);
            if (gain[0].equals("exp")) {
                levelUp(s);
            }
            rewards.writeInt(value).writeInt(num(s, hero + "." + gain[1]));
        }
        rewards.writeInt(num(s, hero + ".level")).writeInt(num(s, hero + ".expNeeded"));
        writeStats(s, rewards, before);
        rewards.writeInt(0).writeInt(0).writeInt(0).send(s.out);
        set(s, questState(id), 4);
        Packet left = new Packet(29);
        List<String> quests = new ArrayList<>();
        for (String list : new String[] {"items.", "specialItems."}) {
            for (String q : Pets.keys(s, list + s.player)) {
                if (stateOf(q) != 4) {
                    quests.add(q);
                }
            }
        }
        left.writeInt(quests.size());
        for (String q : quests) {
            String key = "item." + q;
            left.writeInt(Integer.parseInt(q)).writeString(s.get(key + ".name", "")).writeBoolean(Boolean.parseBoolean(s.get(key + ".isTop", "")))
                    .writeInt(stateOf(q)).writeInt(num(s, key + ".cost")).writeInt(num(s, key + ".category"))
                    .writeShort(num(s, key + ".rarity")).writeByte(num(s, key + ".expire"));
        }
        left.send(s.out);
    }

    /** The player's dungeon progress: the index of the last open stage. */
    private String progress(String dungeon) {
        return "progress." + s.player + "." + dungeon;
    }

    /**
     * 17 [playerId, questId]: the dungeon of that quest, as DungeonScreen's stage list (16):
     * bool ok, name, typeId, i32 n, i32 threshold, i32 count, i32 extra, n × (i32 image,
     * string label, short cost, i32 x, bool enabled, i32 stars).
     */
    private void questDungeon(Packet p) throws IOException {
        p.readInt();
        String dungeon = s.get("quest." + p.readInt() + ".dungeon", null);
        if (dungeon == null) {
            new Packet(16).writeBoolean(false).writeString(s.get("text.noDungeon", "")).send(s.out);
            return;
        }
        Packet list = new Packet(16).writeBoolean(true).writeString(s.get("dungeon." + dungeon + ".name", ""))
                .writeInt(Integer.parseInt(dungeon));
        String[] stages = s.get("dungeon." + dungeon + ".stages", "").trim().split("\\s+");
        list.writeInt(stages.length).writeInt(num(s, progress(dungeon))).writeInt(0).writeInt(0);
        for (String stage : stages) {
            String key = "stage." + stage;
            list.writeInt(num(s, key + ".image")).writeString(s.get(key + ".label", "")).writeShort(num(s, key + ".cost"))
                    .writeInt(0).writeBoolean(true).writeInt(num(s, "stars." + s.player + "." + stage));
        }
        list.send(s.out);
    }

    /**
     * 18 [playerId, dungeon, stage index, friend]: fights the stage. Its cost comes off the hero's
     * mp (体力); a hero without enough gets the refusal. The result (26, BattleResultScreen mode
     * 1: the reward, the exp, the level) goes first, then the battle.
     */
    private void startStage(Packet p) throws IOException {
        p.readInt();
        String dungeon = String.valueOf(p.readInt());
        int index = p.readInt();
        String[] stages = s.get("dungeon." + dungeon + ".stages", "").trim().split("\\s+");
        String hero = "hero." + s.player;
        if (index < 0 || index >= stages.length || index > num(s, progress(dungeon))) {
            new Packet(26).writeBoolean(false).writeString(s.get("text.stageLocked", "")).send(s.out);
            return;
        }
        String stage = "stage." + stages[index];
        int mp = num(s, hero + ".mp") - num(s, stage + ".cost");
        if (mp < 0) {
            new Packet(26).writeBoolean(false).writeString(s.get("text.noStamina", "")).send(s.out);
            return;
        }
        set(s, hero + ".mp", mp);
        String[] mine = team(s);
        String[] theirs = s.get(stage + ".rivals", "").trim().split("\\s+");
        // the stronger side wins: life times attack, summed over its units
        boolean won = strength(mine) >= strength(theirs);
        Packet result = new Packet(26).writeBoolean(true);
        int gold = won ? num(s, stage + ".gold") : 0;
        set(s, hero + ".silver", num(s, hero + ".silver") + gold);
        int[] before = statsOf(s);
        set(s, hero + ".exp", num(s, hero + ".exp") + (won ? num(s, stage + ".exp") : 0));
        levelUp(s);
        result.writeInt(gold).writeInt(num(s, hero + ".exp")).writeInt(num(s, hero + ".level"))
                .writeInt(num(s, hero + ".expNeeded"));
        writeStats(s, result, before);
        result.writeInt(0);
        boolean last = index + 1 == stages.length;
        if (won && index == num(s, progress(dungeon)) && !last) {
            set(s, progress(dungeon), index + 1);
        }
        List<String> names = new ArrayList<>();
        for (String rival : theirs) {
            names.add(s.get(rival + ".name", ""));
        }
        fight(s, result, s.get(stage + ".label", String.join(" ", names)), -1, mine, theirs, won);
        // the last stage won finishes the quests of this dungeon (124: player, n, ids)
        List<String> done = new ArrayList<>();
        for (String quest : Pets.keys(s, "items." + s.player)) {
            if (won && last && dungeon.equals(s.get("quest." + quest + ".dungeon", null)) && stateOf(quest) < 3) {
                set(s, questState(quest), 3);
                done.add(quest);
            }
        }
        if (!done.isEmpty()) {
            Packet finished = new Packet(124).writeInt(Integer.parseInt(s.player)).writeInt(done.size());
            for (String quest : done) {
                finished.writeInt(Integer.parseInt(quest));
            }
            finished.send(s.out);
        }
    }

    private static final String[] STATS = {"mpMax", "maxStamina", "spMax", "charm"};

    /** The hero's four stats that a level raises (LevelUpScreen's rows). */
    private static int[] statsOf(Session s) {
        int[] values = new int[STATS.length];
        for (int i = 0; i < STATS.length; i++) {
            values[i] = num(s, "hero." + s.player + "." + STATS[i]);
        }
        return values;
    }

    /** The stats before, then after as the client reads them: three, the progress, the fourth. */
    private static void writeStats(Session s, Packet p, int[] before) {
        for (int value : before) {
            p.writeInt(value);
        }
        int[] after = statsOf(s);
        p.writeInt(after[0]).writeInt(after[1]).writeInt(after[2]).writeInt(num(s, "hero." + s.player + ".progressNow"))
                .writeInt(after[3]);
    }

    /** A hero whose exp reaches the exp needed goes up a level: the world's levelUp steps. */
    private static void levelUp(Session s) {
        String hero = "hero." + s.player;
        int needed = num(s, hero + ".expNeeded");
        if (needed > 0 && num(s, hero + ".exp") >= needed) {
            set(s, hero + ".exp", num(s, hero + ".exp") - needed);
            set(s, hero + ".level", num(s, hero + ".level") + 1);
            set(s, hero + ".expNeeded", needed + num(s, "levelUp.expNeeded"));
            for (String stat : STATS) {
                set(s, hero + "." + stat, num(s, hero + "." + stat) + num(s, "levelUp." + stat));
            }
            set(s, hero + ".mp", num(s, hero + ".mpMax"));
            set(s, hero + ".mpCap", num(s, hero + ".mpMax"));
        }
    }
}
