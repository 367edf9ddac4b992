// Stand-in for the game's servers (not a rebuilt server): the guild's requests (240-252, as
// GuildPanel sends them), answered from the guild part of the test world (world-guild.properties),
// which they change as a server would: an accepted applicant joins, an opened chest stays opened.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers the guild requests with ids 240 to 252 and returns false for any other id without
 * reading it. Each request starts with the player's id. All reads and changes of the shared world
 * Properties happen while holding its lock, so sessions on other threads never interleave a
 * read-modify-write of the same keys. Membership, applicants, bags and opened chests are kept as
 * space-separated id lists, and the exchange, chest and challenge tables as ;-separated rows of
 * |-separated fields. Most refusals and outcomes go out as a 249 packet carrying the player's
 * current contribution, 245 sends nothing, and 252 refuses with its own 252 packet. Opening a
 * chest (251) is always followed by a fresh chest list (250).
 */
final class Guild implements Session.Requests {
    private final Session s;

    Guild(Session s) {
        this.s = s;
    }

    @Override
    public boolean handle(Packet p) throws IOException {
        if (p.id < 240 || p.id > 252) {
            return false;
        }
        String player = String.valueOf(p.readInt());
        synchronized (s.server.world) {
            switch (p.id) {
                case 240:
                    open(player);
                    break;
                case 241:
                    detail(player, p.readInt());
                    break;
                case 242:
                    apply(player, p.readInt());
                    break;
                case 243:
                    members(player);
                    break;
                case 244:
                    applicants(player);
                    break;
                case 245:
                    answer(player, String.valueOf(p.readInt()), p.readBoolean());
                    break;
                case 246:
                    exchangeList(player);
                    break;
                case 247:
                    exchange(player, p.readInt());
                    break;
                case 248:
                    challenges();
                    break;
                case 249:
                    leave(player);
                    break;
                case 250:
                    chests(player);
                    break;
                case 251:
                    openChest(player, p.readInt());
                    break;
                default:
                    challenge(player, p.readInt());
                    break;
            }
        }
        return true;
    }

    private String get(String key) {
        return s.get(key, "");
    }

    private int num(String key) {
        String v = get(key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private void set(String key, Object value) {
        s.server.world.setProperty(key, String.valueOf(value));
    }

    private List<String> list(String key) {
        List<String> l = new ArrayList<>();
        for (String v : get(key).trim().split("\\s+")) {
            if (!v.isEmpty()) {
                l.add(v);
            }
        }
        return l;
    }

    private void setList(String key, List<String> l) {
        set(key, String.join(" ", l));
    }

    /** The ;-separated rows of key, each split at |. */
    private List<String[]> rows(String key) {
        List<String[]> l = new ArrayList<>();
        for (String row : get(key).split("\\s*;\\s*")) {
            if (!row.isEmpty()) {
                l.add(row.split("\\|"));
            }
        }
        return l;
    }

    /**
     * Puts an item in the player's bag (bag.<playerId>); no guild reply carries goods, so the bag
     * shows it from the next enter reply on.
     */
    private void give(String player, String item) {
        List<String> owned = list("bag." + player);
        owned.add(item);
        setList("bag." + player, owned);
    }

    private void result(boolean ok, String text, String player) throws IOException {
        new Packet(249).writeBoolean(ok).writeString(text).writeInt(num("member." + player + ".contribution")).send(s.out);
    }

    /** 240: the player's guild (name, contribution), or the guilds he may join (PlayerInfo2.read). */
    private void open(String player) throws IOException {
        String guild = get("guildOf." + player);
        Packet reply = new Packet(240).writeBoolean(!guild.isEmpty());
        if (!guild.isEmpty()) {
            reply.writeString(get("guild." + guild + ".name")).writeInt(num("member." + player + ".contribution"));
        } else {
            List<String> guilds = list("guilds");
            reply.writeInt(guilds.size());
            for (String g : guilds) {
                String k = "guild." + g;
                reply.writeInt(Integer.parseInt(g)).writeString(get(k + ".name")).writeString("帮主：" + get(k + ".leader"))
                        .writeString(list(k + ".members").size() + "/" + num(k + ".max")).writeInt(num(k + ".gold"))
                        .writeBoolean(Boolean.parseBoolean(get(k + ".vip")))
                        .writeBoolean(Boolean.parseBoolean(get(k + ".recommended"))).writeInt(num(k + ".power"));
            }
        }
        reply.send(s.out);
    }

    /** 241: a guild's details and members (their levels as shown), as PlayerInfo2.readDetailed reads them. */
    private void detail(String player, int id) throws IOException {
        String k = "guild." + id;
        List<String> members = list(k + ".members");
        Packet reply = new Packet(241).writeString(get(k + ".name")).writeString(get(k + ".title"))
                .writeInt(num(k + ".power")).writeInt(0).writeInt(0).writeInt(num(k + ".level"))
                .writeInt(num("hero." + player + ".gold")).writeInt(0).writeInt(0).writeInt(members.size());
        for (String m : members) {
            reply.writeString(get("member." + m + ".name")).writeInt(num("member." + m + ".level") + 1)
                    .writeBoolean(Boolean.parseBoolean(get("member." + m + ".online"))).writeInt(num("member." + m + ".rank"));
        }
        boolean full = members.size() >= num(k + ".max");
        reply.writeString(members.size() + "/" + num(k + ".max")).writeString("帮主：" + get(k + ".leader"))
                .writeString(get(k + ".text")).writeString("无").writeString("无").writeInt(id).writeBoolean(false)
                .writeBoolean(!full && get("guildOf." + player).isEmpty()).writeBoolean(false).writeBoolean(full)
                .send(s.out);
    }

    /** 242: asks to join a guild; the player joins its applicants. */
    private void apply(String player, int id) throws IOException {
        String k = "guild." + id;
        List<String> applicants = list(k + ".applicants");
        if (!get("guildOf." + player).isEmpty()) {
            result(false, "你已经加入了帮派", player);
        } else if (list(k + ".members").size() >= num(k + ".max")) {
            result(false, "该帮派人数已满", player);
        } else if (applicants.contains(player)) {
            result(false, "你已经申请过了，请等待审核", player);
        } else {
            applicants.add(player);
            setList(k + ".applicants", applicants);
            set("member." + player + ".name", get("hero." + player + ".name"));
            set("member." + player + ".level", num("hero." + player + ".level"));
            result(true, "申请已发送，请等待帮主审核", player);
        }
    }

    /** 243: the members of the player's guild (GuildInfo.readDetail), ranked by contribution. */
    private void members(String player) throws IOException {
        String guild = get("guildOf." + player);
        List<String> members = list("guild." + guild + ".members");
        List<String> ranked = new ArrayList<>(members);
        ranked.sort((a, b) -> num("member." + b + ".contribution") - num("member." + a + ".contribution"));
        Packet reply = new Packet(243).writeInt(members.size());
        for (String m : members) {
            String k = "member." + m;
            boolean online = Boolean.parseBoolean(get(k + ".online"));
            reply.writeInt(Integer.parseInt(m)).writeInt(num(k + ".level")).writeInt(num(k + ".rank"))
                    .writeString(get(k + ".name")).writeString(get("guild." + guild + ".name"))
                    .writeInt(ranked.indexOf(m) + 1).writeInt(num(k + ".avatarId")).writeBoolean(online);
            if (!online) {
                reply.writeInt(num(k + ".offline"));
            }
            reply.writeInt(num(k + ".contribution"));
        }
        reply.send(s.out);
    }

    /** 244: who asks to join the player's guild (GuildInfo.readSummary2). */
    private void applicants(String player) throws IOException {
        List<String> applicants = list("guild." + get("guildOf." + player) + ".applicants");
        Packet reply = new Packet(244).writeInt(applicants.size());
        for (String a : applicants) {
            String k = "member." + a;
            reply.writeString(get(k + ".name") + "想加入帮派").writeInt(Integer.parseInt(a))
                    .writeString("Lv." + (num(k + ".level") + 1)).writeInt(num(k + ".avatarId")).writeBoolean(false)
                    .writeInt(num(k + ".power"));
        }
        reply.send(s.out);
    }

    /** 245: accepts (the applicant joins the members) or refuses an applicant; no reply. */
    private void answer(String player, String applicant, boolean accept) {
        String k = "guild." + get("guildOf." + player);
        List<String> applicants = list(k + ".applicants");
        if (num("member." + player + ".rank") < 2 || !applicants.remove(applicant)) {
            return;
        }
        setList(k + ".applicants", applicants);
        List<String> members = list(k + ".members");
        if (accept && get("guildOf." + applicant).isEmpty() && members.size() < num(k + ".max")) {
            members.add(applicant);
            setList(k + ".members", members);
            set("guildOf." + applicant, get("guildOf." + player));
        }
    }

    /** 246: the player's contribution and the exchange's items. */
    private void exchangeList(String player) throws IOException {
        List<String[]> items = rows("guild.exchange");
        Packet reply = new Packet(246).writeInt(num("member." + player + ".contribution")).writeInt(items.size());
        for (String[] f : items) {
            String k = "item." + f[0];
            reply.writeString(get(k + ".name")).writeString(get(k + ".name") + "：" + f[2] + "贡献度")
                    .writeInt(Integer.parseInt(f[1])).writeInt(Integer.parseInt(f[2])).writeInt(1)
                    .writeInt(Integer.parseInt(f[3]));
        }
        reply.send(s.out);
    }

    /** 247: exchanges contribution for the item at that index. */
    private void exchange(String player, int index) throws IOException {
        List<String[]> items = rows("guild.exchange");
        String[] f = index >= 0 && index < items.size() ? items.get(index) : null;
        int contribution = num("member." + player + ".contribution");
        if (f == null || get("guildOf." + player).isEmpty()) {
            result(false, "无法兑换", player);
        } else if (num("guild." + get("guildOf." + player) + ".level") < Integer.parseInt(f[1])) {
            result(false, "帮派等级不足", player);
        } else if (contribution < Integer.parseInt(f[2])) {
            result(false, "贡献度不足", player);
        } else {
            set("member." + player + ".contribution", contribution - Integer.parseInt(f[2]));
            give(player, f[0]);
            result(true, "兑换成功，获得" + get("item." + f[0] + ".name"), player);
        }
    }

    /** 248: the guild's challenges (index, name, text, icon). */
    private void challenges() throws IOException {
        List<String[]> list = rows("guild.challenges");
        Packet reply = new Packet(248).writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            String[] f = list.get(i);
            reply.writeInt(i).writeString(f[0]).writeString(f[1]).writeInt(Integer.parseInt(f[2]));
        }
        reply.send(s.out);
    }

    /** 249: leaves the guild. */
    private void leave(String player) throws IOException {
        String k = "guild." + get("guildOf." + player);
        List<String> members = list(k + ".members");
        members.remove(player);
        setList(k + ".members", members);
        set("guildOf." + player, "");
        set("member." + player + ".contribution", 0);
        result(true, "你已退出帮派", player);
    }

    /** 250: the rank chests (rank, name, level needed, image as the chest stands for the player). */
    private void chests(String player) throws IOException {
        List<String[]> list = rows("guild.chests");
        List<String> opened = list("opened." + player);
        Packet reply = new Packet(250).writeInt(list.size());
        for (String[] f : list) {
            reply.writeInt(Integer.parseInt(f[1])).writeString(f[0]).writeInt(Integer.parseInt(f[2]))
                    .writeInt(num(opened.contains(f[1]) ? "guild.chestOpenedImage" : "guild.chestImage"));
        }
        reply.send(s.out);
    }

    /** 251: opens the chest of a rank: once, from that rank of contribution on, at its level. */
    private void openChest(String player, int rank) throws IOException {
        String[] chest = null;
        for (String[] f : rows("guild.chests")) {
            if (Integer.parseInt(f[1]) == rank) {
                chest = f;
            }
        }
        List<String> opened = list("opened." + player);
        String guild = get("guildOf." + player);
        List<String> ranked = list("guild." + guild + ".members");
        ranked.sort((a, b) -> num("member." + b + ".contribution") - num("member." + a + ".contribution"));
        if (chest == null || guild.isEmpty()) {
            result(false, "没有这个宝箱", player);
        } else if (opened.contains(chest[1])) {
            result(false, "宝箱已经开启过了", player);
        } else if (ranked.indexOf(player) + 1 > rank) {
            result(false, "帮派贡献排名不足，不能开启", player);
        } else if (num("hero." + player + ".level") + 1 < Integer.parseInt(chest[2])) {
            result(false, "等级不足，不能开启", player);
        } else {
            opened.add(chest[1]);
            setList("opened." + player, opened);
            give(player, chest[3]);
            result(true, "开启" + chest[0] + "，获得" + get("item." + chest[3] + ".name"), player);
        }
        chests(player);
    }

    /** 252: starts a guild challenge: its result, then its battle (Battles.fight). */
    private void challenge(String player, int index) throws IOException {
        List<String[]> list = rows("guild.challenges");
        if (index < 0 || index >= list.size() || get("guildOf." + player).isEmpty()) {
            new Packet(252).writeBoolean(false).writeString("无法挑战").send(s.out);
            return;
        }
        String[] f = list.get(index);
        String[] mine = Battles.team(s);
        String[] theirs = f[4].trim().split("\\s+");
        boolean won = strength(mine) >= strength(theirs);
        int gained = won ? Integer.parseInt(f[3]) : 0;
        set("member." + player + ".contribution", num("member." + player + ".contribution") + gained);
        // the result as BattleResultScreen(7) reads it: the contribution won, no rewards, no goods
        Packet result = new Packet(252).writeBoolean(true).writeInt(gained).writeInt(0).writeInt(0);
        // 232, with the rival's name (the challenge) and frame: IntroScreen, shown before a guild
        // battle, reads that layout
        Battles.fight(s, result, f[0], 0, mine, theirs, won);
    }

    private long strength(String[] side) {
        long sum = 0;
        for (String unit : side) {
            sum += unit == null ? 0 : (long) num(unit + ".life") * num(unit + ".atk");
        }
        return sum;
    }
}
