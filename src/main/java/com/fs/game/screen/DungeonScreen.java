package com.fs.game.screen;

import com.fs.game.DialogPanel;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroInfo;
import com.fs.game.MapData;
import com.fs.game.MenuItem;
import com.fs.game.MessageBox;
import com.fs.game.PlayerCard;
import com.fs.game.RankItem;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ScrollArea;
import com.fs.game.widget.ShopList;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that lead into dungeon stages: QuestPage (stateId 7) and TaskScreen
 * (stateId 10). curState 1 to 10 belong to the subclass (its own lists and panels); this class
 * owns the states from 11 on: 11 is the stage list of the opened dungeon and 15 plays a story
 * dialog, whose end calls onResultClosed. Subclasses extend the hooks changeState runs
 * (loadPanelImages, releaseImagesFor) and call super first; a true result means the state was
 * handled here.
 */
public abstract class DungeonScreen extends BottomBarScreen {
    /** Stage list of the dungeon in stageData. */
    protected static final int STATE_STAGES = 11;
    /** Story dialog collected by battleDirector. */
    protected static final int STATE_DIALOG = 15;

    /** Story dialog of dungeon messages; its state 2 means "back to the stage list". */
    private static final int DIALOG_DUNGEON = 121;
    // The dungeon requests, the stage list reply and the stage result use ids that no other class
    // sends or handles; nothing else in the client records their numbers.
    private static final int OP_OPEN_DUNGEON = 16;
    private static final int OP_OPEN_QUEST_DUNGEON = 17;
    private static final int OP_START_STAGE = 18;
    private static final int MSG_STAGE_LIST = 16;
    /**
     * The answer to a started stage, before its battle (as ArenaScreen's 60): bool ok; ok: the
     * result, as BattleResultScreen mode 1 reads it; else the refusal's text.
     */
    private static final int MSG_STAGE_RESULT = 26;

    /**
     * Collects a story dialog that arrives in chunks (messages 19, 20 and 121) and hands it to the
     * shared DialogPanel once complete. state tells which message sent it: 0 for 19, 1 for 20 and
     * 2 for 121.
     */
    static final class BattleDirector {
        List battles = new ArrayList();
        GrowableByteBuffer buffer;
        int state;
        /** Number of dialog entries of the last completed dialog. */
        int total;

        /**
         * Parses the completed buffer into battles. The panel keeps the parsed entries, so the
         * dialog can be drawn straight away by state 15.
         */
        void finishChunk() {
            DialogPanel panel = DialogPanel.getInstance();
            panel.release();
            panel.session = this.buffer;
            panel.loadItems(true);
            this.buffer = null;
            this.battles = panel.items;
            this.total = this.battles.size();
        }
    }

    int curState;
    /**
     * What the current press started on: 0 nothing, 1 a bottom bar slot, 2 the dialog, 3 the
     * stage list, 4 a tab, 5 a panel button, 6 a list row, 7 the back button of the stage list.
     */
    int dragState;
    boolean highlightFlag;
    int highlightIndex;
    /** The pressed tab or list row, depending on dragState. */
    int selectedStage;
    /** What isReady does once a list has finished its slide: 0 (subclass) switch tab, 1 back. */
    int pendingScreen;
    /** Height of one list row. */
    int stepSize;
    /** Left edge of the lists. */
    int itemGap;
    /** Top and bottom of the area between the hero panel and the bottom bar. */
    int topY;
    int bottomY;
    /** Offset that centres a layout made for an 800 pixel high screen. */
    int centerY;
    /** Set when a stage was started, so the lists are requested again on return. */
    boolean dataDirty;
    ScrollArea listView;
    LevelUpScreen subScreen;
    BattleDirector battleDirector;
    /** The dungeon whose stages state 11 shows, and the stage started last. */
    MapData stageData;
    MenuItem currentStage;
    /**
     * Helper player fighting along in the next stage; StoryScene adds its first card. Nothing in
     * this client picks one, so it stays null unless a caller sets it.
     */
    public PlayerCard friend;

    j titleBar;
    j digitIcon;
    j cardBg;
    j friendBg;
    j iconA;
    j iconStar;
    j lockIcon;
    j btnHighlight;
    j btnAlt;
    j barFrame;
    j starIcon;
    j starEmpty;
    j avatarA;
    j avatarB;
    j bottomButton;
    j bottomButtonHi;
    j progressBar;
    j cardFrame;
    j numIcon;

    private boolean questDungeon;

    public DungeonScreen() {
        this.battleDirector = new BattleDirector();
        this.pendingScreen = -1;
        this.stepSize = GameUtils.scaleForDevice(87);
        this.itemGap = GameUtils.scaleForDevice(8);
        this.centerY = screenHeight - GameUtils.scaleForDevice(800) >> 1;
        if (this.centerY < 0) {
            this.centerY = 0;
        }
    }

    /**
     * Called by the lists when a fling ends; nothing is locked here, so it always returns false.
     */
    public static boolean isSupported() {
        return false;
    }

    /**
     * Leaves the current state through releaseImagesFor and enters the new one through
     * loadPanelImages.
     */
    public final void changeState(int state) {
        releaseImagesFor(this.curState);
        this.dragState = 0;
        this.highlightFlag = false;
        this.curState = state;
        loadPanelImages(state);
    }

    /**
     * Builds what a state shows. Returns true for the states handled here (11 and up).
     */
    public boolean loadPanelImages(int state) {
        this.topY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
        this.bottomY = screenHeight - getBarHeight();
        switch (state) {
            case STATE_STAGES: {
                ShopList list = new ShopList();
                list.setHost(this);
                int listTop = this.topY + GameUtils.scaleForDevice(48);
                int listBottom = this.bottomY - this.bottomButton.c() - GameUtils.scaleForDevice(12);
                list.setBounds(this.itemGap, listTop, this.cardBg.b(), listBottom - listTop);
                list.setItems(this.stageData.items, this.stepSize);
                list.setMargin(GameUtils.scaleForDevice(30));
                // A tap anywhere on a card picks the stage, as on TaskScreen's list.
                list.simple = true;
                list.startFling();
                this.listView = list;
                for (int i = 0; i < this.stageData.items.size(); i++) {
                    MenuItem stage = (MenuItem) this.stageData.items.get(i);
                    if (stage.type > 0) {
                        stage.icon = this.resourceManager.getImage(stage.type);
                    }
                }
                return true;
            }
            case STATE_DIALOG:
                DialogPanel.getInstance().build();
                return true;
            default:
                return state >= STATE_STAGES;
        }
    }

    /**
     * Drops what a state built. Returns true for the states handled here (11 and up).
     */
    public boolean releaseImagesFor(int state) {
        switch (state) {
            case STATE_STAGES:
                this.listView = null;
                if (this.stageData != null) {
                    for (int i = 0; i < this.stageData.items.size(); i++) {
                        MenuItem stage = (MenuItem) this.stageData.items.get(i);
                        if (stage.icon != null) {
                            ResourceDownloader.prepare();
                            stage.icon = null;
                        }
                    }
                }
                return true;
            case STATE_DIALOG:
                DialogPanel.getInstance().release();
                return true;
            default:
                return state >= STATE_STAGES;
        }
    }

    /**
     * Runs when a list has finished sliding. Returns true when pendingScreen was one of the
     * values handled here.
     */
    public boolean isReady() {
        switch (this.pendingScreen) {
            case 1:
                this.pendingScreen = -1;
                this.stageData = null;
                returnToList();
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the subclass list again; subclasses restore their selection.
     */
    public void returnToList() {
        changeState(1);
    }

    /**
     * Called when the screen is shown again after a stage battle.
     */
    public void onEnter2() {
        changeState(this.stageData != null ? STATE_STAGES : 1);
    }

    /**
     * The story dialog has been read to its end. A dungeon dialog (state 2) leads to the stage
     * list; the quest dialogs are handled by QuestPage.
     */
    public void onResultClosed() {
        if (this.stageData != null) {
            changeState(STATE_STAGES);
        } else {
            changeState(1);
        }
    }

    /**
     * A stage battle has been received. The stage that was fought counts as passed, so the next
     * stage of the dungeon opens.
     */
    public void applyDropGain() {
        if (this.stageData != null && this.currentStage != null) {
            this.currentStage.done = true;
            int next = this.stageData.items.indexOf(this.currentStage) + 1;
            if (next > 0 && next < this.stageData.items.size()) {
                ((MenuItem) this.stageData.items.get(next)).selected = true;
                if (this.stageData.threshold < next) {
                    this.stageData.threshold = next;
                }
            }
        }
    }

    /**
     * Opens the dungeon in stageData (chosen in TaskScreen). The stage list follows as message
     * 16, possibly after a story dialog (121).
     */
    public final void sendAutoFight() {
        this.questDungeon = false;
        PacketWriter writer = new PacketWriter();
        writer.writeInt(OP_OPEN_DUNGEON);
        writer.writeInt(this.player.playerId);
        writer.writeInt(this.stageData.typeId);
        saveSession(writer, true);
    }

    /**
     * Opens the dungeon of a quest. Its name comes with the stage list, so stageData starts
     * empty.
     */
    public final void sendEnterStage(RankItem quest) {
        this.questDungeon = true;
        this.stageData = new MapData();
        PacketWriter writer = new PacketWriter();
        writer.writeInt(OP_OPEN_QUEST_DUNGEON);
        writer.writeInt(this.player.playerId);
        writer.writeInt(quest.id);
        saveSession(writer, true);
    }

    /**
     * Starts one stage. The battle then arrives as messages 25/232 and 71, and this screen is
     * where the battle result returns to.
     */
    private void sendStartStage(MenuItem stage) {
        this.currentStage = stage;
        this.dataDirty = true;
        PacketWriter writer = new PacketWriter();
        writer.writeInt(OP_START_STAGE);
        writer.writeInt(this.player.playerId);
        writer.writeInt(this.stageData.typeId);
        writer.writeInt(stage.id);
        writer.writeInt(this.friend != null ? this.friend.playerId : 0);
        saveSession(writer, true);
    }

    /**
     * A tap on a stage card. Locked stages (not selected by the dungeon threshold) only show a
     * note.
     */
    public final void onStageSelected(MenuItem stage, int part) {
        if (!stage.selected) {
            this.pointerHandler.showMessage("该关卡尚未开启");
        } else {
            sendStartStage(stage);
        }
    }

    public final void drawStageCard(h g, MenuItem stage, int index, int x, int y) {
        boolean pressed = this.highlightFlag && this.dragState == 3 && this.listView != null
                && this.listView.selectedIndex == index;
        g.a(pressed ? this.btnHighlight : this.cardBg, x, y, 0);
        g.a(pressed ? this.iconA : this.friendBg, x, y, 0);
        if (stage.icon != null) {
            g.a(stage.icon, x + GameUtils.scaleForDevice(6), y + GameUtils.scaleForDevice(4), 0);
        } else {
            g.a(this.avatarA, x + GameUtils.scaleForDevice(6), y + GameUtils.scaleForDevice(4), 0);
        }
        int textX = x + GameUtils.scaleForDevice(80);
        g.a(TextRenderer.fontHuge);
        g.a(0x9A3C00);
        if (stage.label != null) {
            TextRenderer.drawText(g, stage.label, textX, y + GameUtils.scaleForDevice(11));
        }
        g.a(TextRenderer.fontMedium);
        // Stars: three empty ones, then stage.level filled ones over them.
        int starW = this.starIcon.b();
        int starY = y + GameUtils.scaleForDevice(40);
        for (int i = 0; i < 3; i++) {
            g.a(this.starEmpty, textX + starW * i, starY, 0);
        }
        for (int i = 0; i < stage.level && i < 3; i++) {
            g.a(this.starIcon, textX + starW * i, starY, 0);
        }
        if (!stage.selected) {
            g.a(this.lockIcon, x + this.cardBg.b() - this.lockIcon.b() - GameUtils.scaleForDevice(6),
                    y + (this.cardBg.c() - this.lockIcon.c() >> 1), 0);
        } else if (stage.count > 0) {
            g.a(0xFFF5BF);
            String cost = "体力 " + stage.count;
            TextRenderer.drawText(g, cost, x + this.cardBg.b() - TextRenderer.measureWidth(g, cost)
                    - GameUtils.scaleForDevice(12), starY);
        }
    }

    /**
     * Fills the screen, draws the message bar and the hero panel and, if withPanel, the panel
     * between them and the bottom bar.
     */
    public final void drawBackground(h g, boolean withPanel) {
        GameUtils.setClipAndSize(g, 13346142);
        MessageBox.getInstance().drawMessage(g);
        this.player.draw(g);
        if (withPanel) {
            this.inputManager.drawPanel(g, this.topY, this.bottomY - this.topY, false,
                    this.topY + GameUtils.scaleForDevice(48), true);
        }
    }

    /** Draws the frame and title row over the panel, after the list so the list stays inside. */
    public final void drawTopBar(h g) {
        this.inputManager.drawFrameWithTitle(g, this.topY, this.bottomY - this.topY,
                this.topY + GameUtils.scaleForDevice(48));
    }

    /**
     * Draws the bottom bar and, in the states from 11, the level-up overlay. The tutorial and the
     * dialogs are drawn over every screen by GameLoader.
     */
    public final void drawFooter(h g) {
        drawBottomBar(g);
        if (this.subScreen != null && this.curState >= STATE_STAGES) {
            this.subScreen.paint(g);
        }
    }

    public final void renderOverlayNow(h g) {
        drawFooter(g);
    }

    @Override
    public void render(h g) {
        switch (this.curState) {
            case STATE_STAGES: {
                drawBackground(g, true);
                if (this.listView != null) {
                    this.listView.draw(g);
                }
                drawTopBar(g);
                g.a(0xFFF5BF);
                g.a(TextRenderer.fontHuge);
                if (this.stageData.name != null) {
                    TextRenderer.drawText(g, this.stageData.name, GameUtils.scaleForDevice(20),
                            this.topY + GameUtils.scaleForDevice(12));
                }
                g.a(TextRenderer.fontMedium);
                int backY = this.bottomY - this.bottomButton.c() - GameUtils.scaleForDevice(8);
                g.a(this.highlightFlag && this.dragState == 7 ? this.bottomButtonHi : this.bottomButton,
                        screenWidth >> 1, backY, 17);
                g.a(0);
                TextRenderer.drawText(g, "返回", screenWidth - TextRenderer.measureWidth(g, "返回") >> 1,
                        backY + (this.bottomButton.c() - TextRenderer.getLineHeight(g) >> 1));
                break;
            }
            case STATE_DIALOG:
                drawBackground(g, false);
                DialogPanel.getInstance().draw(g);
                break;
            default:
                drawBackground(g, true);
                break;
        }
        drawFooter(g);
    }

    private boolean isBackButtonHit(int x, int y) {
        int w = this.bottomButton.b();
        int h = this.bottomButton.c();
        return inRect(x, y, screenWidth - w >> 1, this.bottomY - h - GameUtils.scaleForDevice(8), w, h);
    }

    /**
     * Takes a press first. Returns true when it was used here (the level-up overlay, the bottom
     * bar or one of the states from 11); the subclass then leaves it alone.
     */
    public final boolean onPointerDown(int x, int y) {
        this.dragState = 0;
        if (this.subScreen != null) {
            this.subScreen.onPointerPressed(x, y);
            return true;
        }
        this.selectedIndex = hitSlot(x, y);
        if (this.selectedIndex >= 0) {
            this.dragState = 1;
            return true;
        }
        switch (this.curState) {
            case STATE_STAGES:
                if (isBackButtonHit(x, y)) {
                    this.dragState = 7;
                } else if (this.listView != null && this.listView.onPointerPressed(x, y)) {
                    this.dragState = 3;
                }
                return true;
            case STATE_DIALOG:
                DialogPanel.getInstance().onPress(x, y);
                this.dragState = 2;
                return true;
            default:
                return this.curState >= STATE_STAGES;
        }
    }

    /**
     * Takes a release first, with the same rule as onPointerDown.
     */
    public final boolean onPointerReleased(int x, int y, int x2, int y2) {
        if (this.subScreen != null) {
            this.subScreen.onPointerReleased(x, y);
            return true;
        }
        switch (this.dragState) {
            case 1:
                this.dragState = 0;
                if (hitSlot(x, y) == this.selectedIndex) {
                    // Leaving the stage list gives up the dungeon, so that is confirmed first;
                    // the answer comes back as dialog 3, which opens the tab.
                    if (this.curState == STATE_STAGES && this.selectedIndex > 0) {
                        this.pointerHandler.showLeaveDungeonConfirm();
                    } else {
                        openTab(this.selectedIndex);
                    }
                }
                return true;
            case 2:
                this.dragState = 0;
                if (DialogPanel.getInstance().onRelease(x, y)) {
                    // The dialog stays up while the answer to what it led to is awaited (QuestPage
                    // takes 18 on state 15 as that answer).
                    onResultClosed();
                }
                return true;
            case 3:
                this.dragState = 0;
                this.listView.onDragRegion(x, y, x2, y2);
                return true;
            case 7:
                this.dragState = 0;
                if (isBackButtonHit(x, y) && this.listView != null) {
                    this.pendingScreen = 1;
                    this.listView.startSnap();
                }
                return true;
            default:
                return this.curState >= STATE_STAGES;
        }
    }

    @Override
    public boolean onDragRegion(int x, int y, int x2, int y2) {
        if (this.curState == STATE_STAGES && this.dragState == 3 && this.listView != null) {
            this.listView.startDrag(x2, y2);
            return true;
        }
        return false;
    }

    /**
     * The level-up overlay has been closed.
     */
    @Override
    public void onStart() {
        if (this.subScreen != null) {
            this.subScreen.release();
            this.subScreen = null;
        }
    }

    @Override
    public boolean handleMessage(FishBufferReader reader, byte[] data, int type) {
        if (super.handleMessage(reader, data, type)) {
            return true;
        }
        switch (type) {
            case MSG_STAGE_LIST:
                GameLoader.busy = false;
                if (!reader.readBoolean()) {
                    this.pointerHandler.showMessage(reader.readString());
                    this.stageData = null;
                    return true;
                }
                this.stageData.readItems(reader, this.questDungeon);
                this.friend = null;
                // A dungeon dialog (121) still playing leads to the list when it is closed; a quest's
                // dialog has been read when its stages arrive.
                if (this.curState != STATE_DIALOG || this.battleDirector.state != 2) {
                    changeState(STATE_STAGES);
                }
                return true;
            case MSG_STAGE_RESULT:
                if (!reader.readBoolean()) {
                    GameLoader.busy = false;
                    this.pointerHandler.showMessage(reader.readString());
                    return true;
                }
                (GameConfig.soundManager = new BattleResultScreen(1)).readData(reader);
                return true;
            case DIALOG_DUNGEON: {
                int total = reader.readInt();
                int offset = reader.readInt();
                int length = reader.readInt();
                if (offset == 0) {
                    this.battleDirector.battles.clear();
                    this.battleDirector.buffer = new GrowableByteBuffer(type, total);
                    this.battleDirector.state = 2;
                }
                this.battleDirector.buffer.append(data, reader.readPos, length);
                if (offset + length >= total) {
                    GameLoader.busy = false;
                    this.battleDirector.finishChunk();
                    if (!this.battleDirector.battles.isEmpty()) {
                        changeState(STATE_DIALOG);
                    }
                }
                return true;
            }
            case 71:
                // BaseScreen passes the last battle chunk on for stateId 7 and 10 and keeps the
                // scene set until it has been seen here.
                if (GameConfig.imageManager != null) {
                    applyDropGain();
                    GameConfig.imageManager = null;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onEnter() {
        this.inputManager.loadImages();
        this.titleBar = this.resourceManager.getImage(2970);
        this.digitIcon = this.resourceManager.getImage(2006);
        this.barFrame = this.resourceManager.getImage(2994);
        this.cardFrame = this.resourceManager.getImage(2999);
        this.starIcon = this.resourceManager.getImage(2866);
        this.starEmpty = this.resourceManager.getImage(2868);
        this.avatarA = this.resourceManager.getImage(2887);
        this.avatarB = this.resourceManager.getImage(2901);
        this.bottomButton = this.resourceManager.getImage(2125);
        this.bottomButtonHi = this.resourceManager.getImage(2440);
        this.btnAlt = this.resourceManager.getImage(2430);
        this.progressBar = this.resourceManager.getImage(2132);
        this.numIcon = this.resourceManager.getImage(2001);
        // The stage cards use the same card images as the TaskScreen rows.
        this.cardBg = this.resourceManager.getImage(2090);
        this.friendBg = this.resourceManager.getImage(2996);
        this.iconA = this.resourceManager.getImage(3010);
        this.lockIcon = this.resourceManager.getImage(2948);
        this.btnHighlight = this.resourceManager.getImage(2428);
        this.topY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
        this.bottomY = screenHeight - getBarHeight();
    }

    @Override
    public void onResume() {
        if (this.subScreen != null) {
            this.subScreen.release();
            this.subScreen = null;
        }
        this.inputManager.releaseImages();
        ResourceDownloader.prepare();
        this.titleBar = this.digitIcon = this.barFrame = this.cardFrame = null;
        this.starIcon = this.starEmpty = this.avatarA = this.avatarB = null;
        this.bottomButton = this.bottomButtonHi = this.btnAlt = this.progressBar = this.numIcon = null;
        this.cardBg = this.friendBg = this.iconA = this.lockIcon = this.btnHighlight = null;
    }

    @Override
    public void update() {
        // Battles started from this screen (stages here, quests in QuestPage) come back to it:
        // BaseScreen resets GameConfig.fontManager when the battle arrives, and StoryScene takes
        // the helper friend from it.
        if (GameConfig.uiManager == this) {
            GameConfig.fontManager = this;
        }
        MessageBox.getInstance().advance();
        if (this.listView != null) {
            this.listView.update();
        }
    }
}
