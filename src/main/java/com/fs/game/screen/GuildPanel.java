package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GuildInfo;
import com.fs.game.HeroInfo;
import com.fs.game.MenuEntry;
import com.fs.game.MessageBox;
import com.fs.game.PlayerInfo2;
import com.fs.game.RankEntry;
import com.fs.game.SkillInfo;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ChestList;
import com.fs.game.widget.ItemListView;
import com.fs.game.widget.QuestList;
import com.fs.game.widget.ScrollArea;
import com.fs.game.widget.SkillList;
import com.fs.game.widget.StatList;
import com.fs.game.widget.SwitchListView;

import javax.microedition.lcdui.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Guild screen (帮派), open from level 15. A player without a guild sees the list of guilds
 * (SkillList of PlayerInfo2) and can look at one (its members in a ChestList of RankEntry) or ask
 * to join. A guild member gets the guild menu (SwitchListView) leading to the member list
 * (QuestList of GuildInfo), the join requests (the same list, answered with accept/refuse), the
 * guild challenges (ItemListView of SkillInfo; one starts a battle), the rank chests (ChestList
 * of RankEntry, opened once each) and the exchange (StatList of MenuEntry, paid with
 * contribution).
 *
 * Packets, chosen (no caller shows them), each request [id, playerId, ...]: 240 open, answered by
 * 240 [bool inGuild; then str guild, int contribution; or int n, n x (int id, PlayerInfo2.read)];
 * 241 [guildId] a guild's details, answered by 241 (PlayerInfo2.readDetailed); 242 [guildId]
 * apply; 243 members, answered by 243 [int n, n x GuildInfo.readDetail]; 244 applicants,
 * answered by 244 [int n, n x GuildInfo.readSummary2]; 245 [applicantId, bool accept], no answer;
 * 246 the exchange, answered by 246 [int contribution, int n, n x (str name, str description,
 * int guild level needed, int cost, int quantity, int iconId)]; 247 [index] exchange one;
 * 248 challenges, answered by 248 [int n, n x (int index, str name, str text, int iconId)];
 * 249 leave; 250 the rank chests, answered by 250 [int n, n x (int rank, str name, int level
 * needed, int imageId)]; 251 [rank] open a chest, answered by 249 then 250; 252 [index] start a
 * challenge, answered by 252 [bool ok; then BattleResultScreen(7).readData, and the battle (232,
 * then 71); or str text]. 249 answers apply, exchange, leave and a chest: [bool ok, str text,
 * int contribution].
 *
 * Changing the shown list slides the old rows out (startSnap); processState, called by every list
 * when that ends, shows the pending view and slides its rows in (startFling).
 */
public final class GuildPanel extends BottomBarScreen {
    // views
    private static final int VIEW_GUILDS = 0;
    private static final int VIEW_GUILD_DETAIL = 1;
    private static final int VIEW_MENU = 2;
    private static final int VIEW_MEMBERS = 3;
    private static final int VIEW_REQUESTS = 4;
    private static final int VIEW_CHALLENGES = 5;
    private static final int VIEW_CHESTS = 6;
    private static final int VIEW_SHOP = 7;

    // requests
    private static final int OP_OPEN = 240;
    private static final int OP_GUILD_DETAIL = 241;
    private static final int OP_JOIN = 242;
    private static final int OP_MEMBERS = 243;
    private static final int OP_REQUESTS = 244;
    private static final int OP_ANSWER_REQUEST = 245;
    private static final int OP_SHOP = 246;
    private static final int OP_EXCHANGE = 247;
    private static final int OP_CHALLENGES = 248;
    private static final int OP_LEAVE = 249;
    private static final int OP_CHESTS = 250;
    private static final int OP_OPEN_CHEST = 251;
    private static final int OP_CHALLENGE = 252;

    // replies
    private static final int MSG_GUILDS = 240;
    private static final int MSG_GUILD_DETAIL = 241;
    private static final int MSG_MEMBERS = 243;
    private static final int MSG_REQUESTS = 244;
    private static final int MSG_SHOP = 246;
    private static final int MSG_CHALLENGES = 248;
    private static final int MSG_RESULT = 249;
    private static final int MSG_CHESTS = 250;
    private static final int MSG_CHALLENGE = 252;

    // menu of a guild member; the index is the view it opens minus VIEW_MEMBERS, the last leaves
    private static final String[] MENU = {"帮派成员", "入帮申请", "帮派挑战", "排行宝箱", "帮派兑换", "退出帮派"};

    // confirmations answered through onResult
    private static final int ASK_NONE = 0;
    private static final int ASK_JOIN = 1;
    private static final int ASK_EXCHANGE = 2;
    private static final int ASK_LEAVE = 3;

    private static GuildPanel instance;

    private final SkillList guildList = new SkillList();
    private final ChestList rankList = new ChestList();
    private final SwitchListView menuList = new SwitchListView();
    private final QuestList memberList = new QuestList();
    private final StatList shopList = new StatList();
    private final ItemListView challengeList = new ItemListView();

    private final List guilds = new ArrayList();
    private final List detailMembers = new ArrayList();
    private final List members = new ArrayList();
    private final List shopItems = new ArrayList();
    private final List challenges = new ArrayList();
    private final List chests = new ArrayList();

    private int view = VIEW_GUILDS;
    private int pendingView = -1;
    private boolean inGuild;
    private String guildName = "";
    private int contribution;
    private PlayerInfo2 shownGuild;
    private PlayerInfo2 chosenGuild;
    private int chosenItem;
    // the request that 249 answers
    private int resultFor;
    private int asking = ASK_NONE;

    private int listTop;
    private int listBottom;
    private final int rowHeight = GameUtils.scaleForDevice(64);
    private final int menuRowHeight = GameUtils.scaleForDevice(44);
    // what the current press started on: 0 nothing, 1 the bottom bar, 2 the list, 3 the back button
    private int pressTarget;
    private int pressedSlot;

    public GuildPanel() {
        instance = this;
        active = true;
        stage = 2;
        stateId = 14;
        onEnter();
        listTop = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(40);
        listBottom = screenHeight - getBarHeight() - GameUtils.scaleForDevice(8);
        int listX = GameUtils.scaleForDevice(10);
        int listW = screenWidth - (listX << 1);
        ScrollArea[] lists = {guildList, rankList, menuList, memberList, shopList, challengeList};
        for (int i = 0; i < lists.length; i++) {
            lists[i].setBounds(listX, listTop, listW, listBottom - listTop);
        }
        guildList.setHost(this);
        rankList.setHost(this);
        menuList.setRenderer(this);
        memberList.setHost(this);
        shopList.setHost(this);
        challengeList.setRenderer(this);
        // Areas of a row, tested in this order: the button(s) at its right end (0, and 1 left of
        // it for the request view), then the whole row.
        int buttonW = GameUtils.scaleForDevice(70);
        int buttonH = GameUtils.scaleForDevice(30);
        int buttonX = listW - buttonW - GameUtils.scaleForDevice(8);
        int buttonY = rowHeight - buttonH >> 1;
        guildList.addRegion(buttonX, buttonY, buttonW, buttonH);
        guildList.addRegion(0, 0, listW, rowHeight);
        memberList.addRegion(buttonX, buttonY, buttonW, buttonH);
        memberList.addRegion(buttonX - buttonW - GameUtils.scaleForDevice(6), buttonY, buttonW, buttonH);
        memberList.addRegion(0, 0, listW, rowHeight);
        shopList.addRegion(buttonX, buttonY, buttonW, buttonH);
        shopList.addRegion(0, 0, listW, rowHeight);
        challengeList.simple = true;
        rankList.simple = true;
        menuList.setItems(MENU, menuRowHeight);
        GameLoader.busy = true;
        send(OP_OPEN, 0);
    }

    /**
     * The guild screen on the stack, or null when none was opened.
     */
    public static GuildPanel getInstance() {
        return instance;
    }

    private void send(int op, int value) {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(op);
        writer.writeInt(this.player.playerId);
        writer.writeInt(value);
        saveSession(writer, true);
    }

    private ScrollArea listOf(int v) {
        switch (v) {
            case VIEW_GUILDS:
                return guildList;
            case VIEW_GUILD_DETAIL:
            case VIEW_CHESTS:
                return rankList;
            case VIEW_MENU:
                return menuList;
            case VIEW_MEMBERS:
            case VIEW_REQUESTS:
                return memberList;
            case VIEW_SHOP:
                return shopList;
            default:
                return challengeList;
        }
    }

    /**
     * Slides the current rows out; processState then shows the new view. The menu
     * (SwitchListView) calls no one when its rows are out, so it gives way at once.
     */
    private void switchTo(int v) {
        pendingView = v;
        ScrollArea list = listOf(view);
        if (list.isEmpty() || list == menuList) {
            processState();
        } else {
            list.startSnap();
        }
    }

    /**
     * End of a slide-out: the pending view becomes current and its rows slide in.
     */
    public final void processState() {
        if (pendingView < 0) {
            return;
        }
        view = pendingView;
        pendingView = -1;
        switch (view) {
            case VIEW_GUILDS:
                guildList.setItems(guilds, rowHeight);
                break;
            case VIEW_GUILD_DETAIL:
                rankList.setItems(detailMembers, rowHeight);
                break;
            case VIEW_CHESTS:
                rankList.setItems(chests, rowHeight);
                break;
            case VIEW_MENU:
                menuList.setItems(MENU, menuRowHeight);
                break;
            case VIEW_MEMBERS:
            case VIEW_REQUESTS:
                memberList.setItems(members, rowHeight);
                break;
            case VIEW_SHOP:
                shopList.setItems(shopItems, rowHeight);
                break;
            default:
                challengeList.setItems(challenges, rowHeight);
                break;
        }
        listOf(view).startFling();
    }

    // ---- rows ----

    private void drawRowFrame(h g, int x, int y) {
        g.a(14856309);
        g.c(x, y + GameUtils.scaleForDevice(2), screenWidth - (x << 1), rowHeight - GameUtils.scaleForDevice(4));
    }

    private void drawButton(h g, String label, int rowX, int rowY, int area, boolean pressed) {
        int w = GameUtils.scaleForDevice(70);
        int bh = GameUtils.scaleForDevice(30);
        int bx = rowX + screenWidth - (rowX << 1) - w - GameUtils.scaleForDevice(8) - area * (w + GameUtils.scaleForDevice(6));
        int by = rowY + (rowHeight - bh >> 1);
        g.a(pressed ? 10506797 : 13346142);
        g.c(bx, by, w, bh);
        g.a(16777215);
        TextRenderer.drawText(g, label, bx + (w - TextRenderer.measureWidth(g, label) >> 1), by + GameUtils.scaleForDevice(6));
    }

    private boolean isPressed(ScrollArea list, int index, int area) {
        return pressTarget == 2 && list == listOf(view) && list.selectedIndex == index && list.selectedSub == area;
    }

    /**
     * Guild list row: name, leader, members and the join button.
     */
    public final void drawMemberCard(h g, PlayerInfo2 guild, int index, int x, int y) {
        drawRowFrame(g, x, y);
        int textX = x + GameUtils.scaleForDevice(10);
        int lineY = y + GameUtils.scaleForDevice(8);
        g.a(guild.isRecommended ? 16711680 : 6766114);
        TextRenderer.drawText(g, guild.name, textX, lineY);
        g.a(6766114);
        TextRenderer.drawText(g, "帮主：" + guild.desc, textX, lineY + TextRenderer.getLineSpacing(g));
        TextRenderer.drawText(g, "人数：" + guild.currentCount + "/" + guild.maxCount + "  战力：" + (guild.power ^ HeroInfo.xorKey), textX,
                lineY + (TextRenderer.getLineSpacing(g) << 1));
        drawButton(g, "申请", x, y, 0, isPressed(guildList, index, 0));
    }

    /**
     * The join button (area 0) asks to join, the rest of the row shows the guild's details.
     */
    public final void sendPetAction(PlayerInfo2 guild, int area) {
        if (area == 0) {
            if (guild.isFull) {
                this.pointerHandler.setMessage("该帮派人数已满");
                return;
            }
            chosenGuild = guild;
            asking = ASK_JOIN;
            this.pointerHandler.showPrompt("确定申请加入" + guild.name + "吗？");
        } else {
            chosenGuild = guild;
            GameLoader.busy = true;
            send(OP_GUILD_DETAIL, guild.id);
        }
    }

    /**
     * Member row of a guild's details, or a rank chest (its image shows whether it is open).
     */
    public final void drawSkillCard(h g, RankEntry entry, int index, int x, int y) {
        drawRowFrame(g, x, y);
        int textX = x + GameUtils.scaleForDevice(10);
        if (entry.avatar != null) {
            g.a(entry.avatar, textX, y + (rowHeight >> 1), 6);
            textX += entry.avatar.b() + GameUtils.scaleForDevice(8);
        }
        int lineY = y + GameUtils.scaleForDevice(12);
        g.a(6766114);
        TextRenderer.drawText(g, entry.name, textX, lineY);
        if (view == VIEW_CHESTS) {
            TextRenderer.drawText(g, "贡献排名第" + entry.rank + "名以内  需要等级：" + entry.level, textX,
                    lineY + TextRenderer.getLineSpacing(g));
            return;
        }
        TextRenderer.drawText(g, "Lv." + entry.level + "  " + GuildInfo.GUILD_TITLES[Math.max(0, Math.min(3, entry.rank))],
                textX, lineY + TextRenderer.getLineSpacing(g));
        String state = entry.isOnline ? "在线" : "离线";
        g.a(entry.isOnline ? 3381555 : 10066329);
        TextRenderer.drawText(g, state, x + screenWidth - (x << 1) - TextRenderer.measureWidth(g, state) - GameUtils.scaleForDevice(10), lineY);
    }

    /**
     * A rank chest opens; a member of a guild's details shows his name.
     */
    public final void onRewardSelected(RankEntry entry) {
        if (view == VIEW_CHESTS) {
            GameLoader.busy = true;
            resultFor = OP_OPEN_CHEST;
            send(OP_OPEN_CHEST, entry.rank);
        } else if (shownGuild != null) {
            this.pointerHandler.setMessage(entry.name + "  Lv." + entry.level + "|" + shownGuild.name);
        }
    }

    /**
     * Member (or, in the request view, applicant) row.
     */
    public final void drawPlayerCard(h g, GuildInfo member, int index, int x, int y) {
        drawRowFrame(g, x, y);
        int textX = x + GameUtils.scaleForDevice(10);
        if (member.avatar != null) {
            g.a(member.avatar, textX, y + (rowHeight >> 1), 6);
            textX += member.avatar.b() + GameUtils.scaleForDevice(8);
        }
        int lineY = y + GameUtils.scaleForDevice(8);
        g.a(6766114);
        TextRenderer.drawText(g, member.playerName, textX, lineY);
        if (view == VIEW_REQUESTS) {
            TextRenderer.drawText(g, "战力：" + member.power, textX, lineY + TextRenderer.getLineSpacing(g));
            drawButton(g, "同意", x, y, 0, isPressed(memberList, index, 0));
            drawButton(g, "拒绝", x, y, 1, isPressed(memberList, index, 1));
        } else {
            TextRenderer.drawText(g, "Lv." + (member.level + 1) + "  排名：" + member.ranking, textX,
                    lineY + TextRenderer.getLineSpacing(g));
            TextRenderer.drawText(g, "贡献度：" + member.contribution, textX, lineY + (TextRenderer.getLineSpacing(g) << 1));
            if (member.statusText != null) {
                TextRenderer.drawText(g, member.statusText,
                        x + screenWidth - (x << 1) - TextRenderer.measureWidth(g, member.statusText) - GameUtils.scaleForDevice(10), lineY);
            }
        }
    }

    /**
     * Join requests: area 0 accepts, area 1 refuses. Members: nothing to do but show the name.
     */
    public final void selectTarget(GuildInfo member, int index, int area) {
        if (view == VIEW_REQUESTS) {
            if (area != 0 && area != 1) {
                return;
            }
            PacketWriter writer = new PacketWriter();
            writer.writeInt(OP_ANSWER_REQUEST);
            writer.writeInt(this.player.playerId);
            writer.writeInt(member.playerId);
            writer.writeBoolean(area == 0);
            // no answer comes: the row goes at once
            saveSession(writer, false);
            members.remove(index);
            memberList.sendUse(members.size());
        } else {
            this.pointerHandler.setMessage(member.playerName + "|贡献度：" + member.contribution);
        }
    }

    /**
     * Guild shop row: icon, name, price in contribution, and the exchange button.
     */
    public final void drawItemCard(h g, MenuEntry item, int index, int x, int y) {
        drawRowFrame(g, x, y);
        int textX = x + GameUtils.scaleForDevice(10);
        if (item.icon != null) {
            g.a(item.icon, textX, y + (rowHeight >> 1), 6);
            textX += item.icon.b() + GameUtils.scaleForDevice(8);
        }
        int lineY = y + GameUtils.scaleForDevice(8);
        g.a(6766114);
        TextRenderer.drawText(g, item.name + " x" + item.quantity, textX, lineY);
        TextRenderer.drawText(g, "需要贡献度：" + item.cost, textX, lineY + TextRenderer.getLineSpacing(g));
        if (item.level > 0) {
            TextRenderer.drawText(g, "帮派" + item.level + "级开放", textX, lineY + (TextRenderer.getLineSpacing(g) << 1));
        }
        drawButton(g, "兑换", x, y, 0, isPressed(shopList, index, 0));
    }

    public final void tryExchange(MenuEntry item, int index, int area) {
        if (area != 0) {
            if (item.description != null && item.description.length() > 0) {
                this.pointerHandler.setMessage(item.description);
            }
            return;
        }
        if (contribution < item.cost) {
            this.pointerHandler.setMessage("贡献度不足");
            return;
        }
        chosenItem = index;
        asking = ASK_EXCHANGE;
        this.pointerHandler.showPrompt("确定用" + item.cost + "贡献度兑换" + item.name + "吗？");
    }

    /**
     * Challenge row: icon, name and text.
     */
    public final void drawEntry(h g, SkillInfo activity, int index, int x, int y) {
        drawRowFrame(g, x, y);
        int textX = x + GameUtils.scaleForDevice(10);
        if (activity.icon != null) {
            g.a(activity.icon, textX, y + (rowHeight >> 1), 6);
            textX += activity.icon.b() + GameUtils.scaleForDevice(8);
        }
        int lineY = y + GameUtils.scaleForDevice(8);
        g.a(6766114);
        TextRenderer.drawText(g, activity.name, textX, lineY);
        if (activity.text != null) {
            TextRenderer.drawText(g, activity.text, textX, lineY + TextRenderer.getLineSpacing(g));
        }
    }

    /**
     * Starts the challenge's battle; its result screen is built from the answer, and the battle
     * (71) then plays from this screen, stateId 14.
     */
    public final void onChallengeSelected(SkillInfo challenge) {
        GameConfig.fontManager = this;
        GameLoader.busy = true;
        send(OP_CHALLENGE, challenge.index);
    }

    /**
     * Menu row of a guild member.
     */
    public final void drawMenuItem(h g, int index, int y) {
        int x = GameUtils.scaleForDevice(40);
        int w = screenWidth - (x << 1);
        boolean pressed = pressTarget == 2 && view == VIEW_MENU && menuList.selectedIndex == index;
        g.a(pressed ? 10506797 : 14856309);
        g.c(x, y + GameUtils.scaleForDevice(3), w, menuRowHeight - GameUtils.scaleForDevice(6));
        g.a(6766114);
        TextRenderer.drawText(g, MENU[index], x + (w - TextRenderer.measureWidth(g, MENU[index]) >> 1),
                y + (menuRowHeight - TextRenderer.getLineHeight(g) >> 1));
    }

    /**
     * Menu choice: requests the data of that view (shown when it arrives), or asks to leave.
     */
    public final void refresh(int index) {
        GameLoader.busy = true;
        switch (index) {
            case 0:
                send(OP_MEMBERS, 0);
                break;
            case 1:
                send(OP_REQUESTS, 0);
                break;
            case 2:
                send(OP_CHALLENGES, 0);
                break;
            case 3:
                send(OP_CHESTS, 0);
                break;
            case 4:
                send(OP_SHOP, 0);
                break;
            default:
                GameLoader.busy = false;
                asking = ASK_LEAVE;
                this.pointerHandler.showPrompt("确定退出" + guildName + "吗？");
                break;
        }
    }

    @Override
    public final void onResult(boolean yes) {
        int question = asking;
        asking = ASK_NONE;
        if (!yes) {
            return;
        }
        switch (question) {
            case ASK_JOIN:
                GameLoader.busy = true;
                resultFor = OP_JOIN;
                send(OP_JOIN, chosenGuild.id);
                break;
            case ASK_EXCHANGE:
                GameLoader.busy = true;
                resultFor = OP_EXCHANGE;
                send(OP_EXCHANGE, chosenItem);
                break;
            case ASK_LEAVE:
                GameLoader.busy = true;
                resultFor = OP_LEAVE;
                send(OP_LEAVE, 0);
                break;
            default:
                break;
        }
    }

    // ---- messages ----

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int type) {
        if (super.handleMessage(reader, data, type)) {
            return true;
        }
        switch (type) {
            case MSG_GUILDS: {
                // whether the player is in a guild; a member gets the guild's name, his
                // contribution and the menu, anyone else the list of guilds
                GameLoader.busy = false;
                inGuild = reader.readBoolean();
                if (inGuild) {
                    guildName = reader.readString();
                    contribution = reader.readInt();
                    switchTo(VIEW_MENU);
                } else {
                    guilds.clear();
                    int count = reader.readInt();
                    for (int i = 0; i < count; i++) {
                        PlayerInfo2 guild = new PlayerInfo2();
                        guild.id = reader.readInt();
                        guild.read(reader);
                        guilds.add(guild);
                    }
                    switchTo(VIEW_GUILDS);
                }
                return true;
            }
            case MSG_GUILD_DETAIL: {
                GameLoader.busy = false;
                PlayerInfo2 guild = new PlayerInfo2();
                guild.readDetailed(reader, chosenGuild != null ? chosenGuild.id : 0);
                shownGuild = guild;
                detailMembers.clear();
                for (int i = 0; i < guild.members.length; i++) {
                    detailMembers.add(guild.members[i]);
                }
                switchTo(VIEW_GUILD_DETAIL);
                return true;
            }
            case MSG_MEMBERS:
            case MSG_REQUESTS: {
                GameLoader.busy = false;
                releaseAvatars();
                members.clear();
                int count = reader.readInt();
                for (int i = 0; i < count; i++) {
                    GuildInfo member = new GuildInfo();
                    if (type == MSG_MEMBERS) {
                        member.readDetail(reader);
                    } else {
                        member.readSummary2(reader);
                    }
                    members.add(member);
                }
                switchTo(type == MSG_MEMBERS ? VIEW_MEMBERS : VIEW_REQUESTS);
                return true;
            }
            case MSG_SHOP: {
                GameLoader.busy = false;
                contribution = reader.readInt();
                shopItems.clear();
                int count = reader.readInt();
                for (int i = 0; i < count; i++) {
                    MenuEntry item = new MenuEntry();
                    item.name = reader.readString();
                    item.description = reader.readString();
                    item.level = reader.readInt();
                    item.cost = reader.readInt();
                    item.quantity = reader.readInt();
                    item.icon = this.resourceManager.getImage(reader.readInt());
                    shopItems.add(item);
                }
                switchTo(VIEW_SHOP);
                return true;
            }
            case MSG_CHALLENGES: {
                GameLoader.busy = false;
                challenges.clear();
                int count = reader.readInt();
                for (int i = 0; i < count; i++) {
                    SkillInfo challenge = new SkillInfo();
                    challenge.index = reader.readInt();
                    challenge.name = reader.readString();
                    challenge.text = reader.readString();
                    challenge.icon = this.resourceManager.getImage(reader.readInt());
                    challenges.add(challenge);
                }
                switchTo(VIEW_CHALLENGES);
                return true;
            }
            case MSG_CHESTS: {
                GameLoader.busy = false;
                chests.clear();
                int count = reader.readInt();
                for (int i = 0; i < count; i++) {
                    RankEntry chest = new RankEntry();
                    chest.rank = reader.readInt();
                    chest.name = reader.readString();
                    chest.level = reader.readInt();
                    chest.avatar = this.resourceManager.getImage(reader.readInt());
                    chests.add(chest);
                }
                if (view == VIEW_CHESTS) {
                    rankList.sendUse(chests.size());
                } else {
                    switchTo(VIEW_CHESTS);
                }
                return true;
            }
            case MSG_CHALLENGE: {
                if (reader.readBoolean()) {
                    GameConfig.soundManager = new BattleResultScreen(7);
                    GameConfig.soundManager.readData(reader);
                } else {
                    GameLoader.busy = false;
                    this.pointerHandler.setMessage(reader.readString());
                }
                return true;
            }
            case MSG_RESULT: {
                // answer to join, exchange, leave and a chest: success, text, the contribution
                GameLoader.busy = false;
                boolean success = reader.readBoolean();
                this.pointerHandler.setMessage(reader.readString());
                contribution = reader.readInt();
                if (success && (resultFor == OP_JOIN || resultFor == OP_LEAVE)) {
                    // joining or leaving changes what the screen shows: ask again
                    GameLoader.busy = true;
                    send(OP_OPEN, 0);
                }
                return true;
            }
            default:
                return false;
        }
    }

    private void releaseAvatars() {
        for (int i = 0; i < members.size(); i++) {
            ((GuildInfo) members.get(i)).avatar = null;
        }
    }

    // ---- input ----

    private int backX() {
        return screenWidth - GameUtils.scaleForDevice(70);
    }

    private int backY() {
        return listTop - GameUtils.scaleForDevice(36);
    }

    private boolean hitBack(int x, int y) {
        return view != VIEW_GUILDS && view != VIEW_MENU
                && inRect(x, y, backX(), backY(), GameUtils.scaleForDevice(60), GameUtils.scaleForDevice(30));
    }

    @Override
    public final void onPointerMove(int x, int y) {
        ScrollArea list = listOf(view);
        if (list.autoScrolling || list.snapping || pendingView >= 0) {
            pressTarget = 0;
            return;
        }
        pressedSlot = hitSlot(x, y);
        if (pressedSlot >= 0) {
            pressTarget = 1;
            this.canvasRenderer.playClickSound();
        } else if (hitBack(x, y)) {
            pressTarget = 3;
            this.canvasRenderer.playClickSound();
        } else if (list.onPointerPressed(x, y)) {
            pressTarget = 2;
        } else {
            pressTarget = 0;
        }
    }

    @Override
    public final boolean onDragRegion(int x, int y, int dx, int dy) {
        if (pressTarget == 2) {
            listOf(view).startDrag(dx, dy);
            return true;
        }
        return false;
    }

    @Override
    public final void onPointerDrag(int x, int y, int dx, int dy) {
        int target = pressTarget;
        pressTarget = 0;
        if (target == 1) {
            if (hitSlot(x, y) == pressedSlot) {
                openTab(pressedSlot);
            }
        } else if (target == 3) {
            if (hitBack(x, y)) {
                switchTo(inGuild ? VIEW_MENU : VIEW_GUILDS);
            }
        } else if (target == 2) {
            listOf(view).onDragRegion(x, y, dx, dy);
        }
    }

    // ---- frame ----

    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        listOf(view).update();
    }

    @Override
    public final void render(h g) {
        GameUtils.setClipAndSize(g, 13346142);
        MessageBox.getInstance().drawMessage(g);
        this.player.draw(g);
        int titleY = listTop - GameUtils.scaleForDevice(34);
        String title = inGuild ? guildName : "帮派列表";
        if (view == VIEW_GUILD_DETAIL && shownGuild != null) {
            title = shownGuild.name;
        } else if (view >= VIEW_MEMBERS) {
            title = MENU[view - VIEW_MEMBERS];
        }
        g.a(16772271);
        TextRenderer.drawText(g, title, screenWidth - TextRenderer.measureWidth(g, title) >> 1, titleY);
        if (inGuild && view >= VIEW_MENU) {
            TextRenderer.drawText(g, "贡献度：" + contribution, GameUtils.scaleForDevice(10), titleY);
        }
        if (view != VIEW_GUILDS && view != VIEW_MENU) {
            g.a(pressTarget == 3 ? 10506797 : 14856309);
            g.c(backX(), backY(), GameUtils.scaleForDevice(60), GameUtils.scaleForDevice(30));
            g.a(6766114);
            TextRenderer.drawText(g, "返回", backX() + (GameUtils.scaleForDevice(60) - TextRenderer.measureWidth(g, "返回") >> 1),
                    backY() + GameUtils.scaleForDevice(6));
        }
        ScrollArea list = listOf(view);
        if (list.isEmpty() && !GameLoader.busy && pendingView < 0) {
            String empty = view == VIEW_REQUESTS ? "目前没有入帮申请" : "暂无内容";
            g.a(16772271);
            TextRenderer.drawText(g, empty, screenWidth - TextRenderer.measureWidth(g, empty) >> 1,
                    (listTop + listBottom) >> 1);
        } else {
            list.draw(g);
        }
        drawBottomBar(g);
    }

    @Override
    public final void onEnter() {
        this.pointerHandler.loadImages();
    }

    @Override
    public final void onResume() {
        releaseAvatars();
    }

    @Override
    public final void onStop() {
        if (instance == this) {
            instance = null;
        }
    }
}
