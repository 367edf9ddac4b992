/*
 * Shows tasks in two tabs, a normal list and a time-limited special list, fetched from the server
 * and drawn as scrolling cards. The constructor, and onEnter2 when dataDirty is set, send request
 * 15 with the player id. Message 21 then fills normalTasks and specialTasks, clears
 * GameLoader.busy and dataDirty, and builds the ItemList through resetBattleState. In state 1 a
 * press (onPointerMove) records either a tab (dragState 4) or a list row (dragState 6) in
 * selectedStage. The release (onPointerDrag) either starts a list snap for a tab change, which
 * isReady applies later through pendingScreen 0, or passes the gesture to the list. Shared card
 * images are loaded in onEnter and dropped in onResume, while per-task images are loaded in
 * resetBattleState and dropped by releaseImagesFor(1).
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.MapData;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ItemList;
import com.fs.game.widget.ScrollArea;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TaskScreen extends DungeonScreen {
    private final int tabStart = 0;
    /**
     * The list now on screen, always the same object as normalTasks or specialTasks as picked by
     * scrollA, so it must be reassigned whenever scrollA changes.
     */
    private List items;
    /**
     * Normal tasks, kept in reverse of the order the server sent them; only handleMessage adds to
     * it and only onEnter2 clears it.
     */
    private List normalTasks;
    /**
     * Special, time-limited tasks, kept in received order; task.bonus holds their remaining time.
     */
    private List specialTasks;
    private final int padding = 15;
    private int scrollIndex;
    /**
     * Active tab: 0 shows normal tasks, any other value shows special ones; render also uses it as
     * a row index into the tab and label sprite sheets.
     */
    private int scrollA;

    private final int loadMessageId = 21;

    /**
     * Badge at the top-right corner of each normal card, "on" when task.x is non-zero and "off"
     * when it is zero.
     */
    private j countIconOn;
    private j countIconOff;

    /**
     * Images are loaded by onEnter before the first state change and the request is sent last, so
     * state 1 starts with empty lists until message 21 arrives.
     */
    public TaskScreen() {
        this.normalTasks = new ArrayList();
        this.specialTasks = new ArrayList();
        this.active = true;
        this.stage = 2;
        this.stateId = 10;
        this.onEnter();
        this.changeState(1);
        this.sendLeaveDungeon();
    }

    /**
     * Loads each task image by its rank, picks the list for the active tab and rebuilds the list
     * view; tasks with rank 0 or below keep a null image, so drawTaskItem draws placeholder
     * avatars for them.
     */
    private void resetBattleState() {
        Iterator iter;
        MapData result;
        for (iter = this.normalTasks.iterator(); iter.hasNext(); ) {
            result = (MapData) iter.next();
            if (result.rank > 0) {
                result.image = this.resourceManager.getImage(result.rank);
            }
        }

        for (iter = this.specialTasks.iterator(); iter.hasNext(); ) {
            result = (MapData) iter.next();
            if (result.rank > 0) {
                result.image = this.resourceManager.getImage(result.rank);
            }
        }

        this.items = this.scrollA == 0 ? this.normalTasks : this.specialTasks;
        this.listView = this.tryProceed();
    }

    /**
     * Builds the list view in the band between topY and bottomY, inset by 8 scaled units at top
     * and bottom, one card wide, starting at itemGap.
     */
    private ScrollArea tryProceed() {
        int listTop = this.topY + GameUtils.scaleForDevice(8);
        int listHeight = this.bottomY - listTop - GameUtils.scaleForDevice(8);
        ItemList list = new ItemList();
        list.setHost(this);
        list.setBounds(this.itemGap, listTop, this.cardBg.b(), listHeight);
        list.setItems(this.items, this.stepSize);
        list.setMargin(GameUtils.scaleForDevice(30));
        list.simple = true;
        list.startFling();
        return list;
    }

    /**
     * Asks the server for the task lists (request 15 with the player id); the reply arrives as
     * message 21 in handleMessage.
     */
    private void sendLeaveDungeon() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(15);
        writer.writeInt(this.player.playerId);
        this.saveSession(writer, true);
    }

    /**
     * Forwards to the base handler only while battleDirector is in state 2; in every other state
     * closing the result does nothing here.
     */
    @Override
    public final void onResultClosed() {
        switch (this.battleDirector.state) {
            case 2:
                super.onResultClosed();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the press: the base handler gets the first chance, then in state 1 the tab row is
     * tested before the list.
     */
    @Override
    public final void onPointerMove(int x, int y) {
        if (this.onPointerDown(x, y)) {
            if (this.dragState != 0) {
                this.highlightFlag = true;
                this.canvasRenderer.requestRepaint();
            }

        } else {
            switch (this.curState) {
                case 1: {
                    // The tab sheet holds two stacked rows (active and inactive), so one tab is
                    // half the sheet height.
                    int tabWidth = this.titleBar.b();
                    int tabHeight = this.titleBar.c() >> 1;
                    boolean handled = false;
                    // A press above the list belongs to the tab row
                    if (y < this.topY + GameUtils.scaleForDevice(4) + tabHeight) {
                        // The tabs mirror each other: the left one sits 29 scaled units from the
                        // left edge and the right one the same distance from the right edge.
                        int leftX = GameUtils.scaleForDevice(29);
                        int rightX = this.screenWidth - leftX - tabWidth;
                        int tabY = this.topY + GameUtils.scaleForDevice(5);
                        if (inRect(x, y, leftX, tabY, tabWidth, tabHeight)) {
                            this.dragState = 4;
                            this.selectedStage = 0;
                        } else if (inRect(x, y, rightX, tabY, tabWidth, tabHeight)) {
                            this.dragState = 4;
                            this.selectedStage = 1;
                        }

                        // A press inside the tab band counts as handled even when it misses both
                        // tabs, so the list below never receives it.
                        this.canvasRenderer.requestRepaint();
                        handled = true;
                    }

                    // A press on a row marks it (dragState 6) so drawTaskItem draws that row
                    // highlighted while selectedStage matches its index.
                    if (!handled && this.listView.hitTest(x, y)) {
                        this.dragState = 6;
                        this.highlightFlag = true;
                        this.selectedStage = this.listView.selectedIndex;
                        this.highlightIndex = this.listView.selectedSub;
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Handles the release: the highlight is cleared first so a gesture that leaves the row drops
     * its pressed look.
     */
    @Override
    public final void onPointerDrag(int x1, int y1, int x2, int y2) {
        this.highlightFlag = false;
        if (!this.onPointerReleased(x1, y1, x2, y2)) {
            switch (this.curState) {
                case 1:
                    if (this.dragState == 4) {
                        int tabWidth = this.titleBar.b();
                        int tabHeight = this.titleBar.c() >> 1;
                        if (y1 < this.topY + GameUtils.scaleForDevice(4) + tabHeight) {
                            // Rebuilds the rectangle of the tab that was pressed, so the release
                            // has to land on that same tab to count.
                            int tabX = this.selectedStage == 0 ? GameUtils.scaleForDevice(29) : this.screenWidth - GameUtils.scaleForDevice(29) - tabWidth;
                            if (inRect(x1, y1, tabX, this.topY + GameUtils.scaleForDevice(5), tabWidth, tabHeight) && this.scrollA != this.selectedStage) {
                                // The tab is not switched here: pendingScreen 0 makes isReady call
                                // setTabIndex(selectedStage) and restart the fling once
                                // super.isReady returns false.
                                this.pendingScreen = 0;
                                this.listView.startSnap();
                            }
                        }
                    } else {
                        // Any release that did not begin on a tab goes to the list for scrolling
                        // or item choice.
                        this.listView.onPointerDrag(x1, y1, x2, y2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the chosen task as the current stage before sending the auto-fight request, which
     * depends on stageData.
     */
    public final void setSelectedTask(MapData task) {
        this.stageData = task;
        this.sendAutoFight();
    }

    /**
     * States 11 and above are drawn by the base screen; lower states draw the background, the tab
     * list in state 1 and the footer.
     */
    @Override
    public final void render(h g) {
        if (this.curState >= 11) {
            super.render(g);
        } else {
            this.drawBackground(g, true);
            switch (this.curState) {
                case 1:
                    // The list is hidden only when the normal tab is active and empty; then a hint
                    // is shown instead once loading has finished.
                    if (this.scrollA != 0 || !this.listView.isEmpty()) {
                        this.listView.draw(g);
                        this.drawTopBar(g);
                        // Tab row: normal tasks on the left, special tasks on the right
                        int tabWidth = this.titleBar.b();
                        int tabHeight = this.titleBar.c() >> 1;
                        int leftX = GameUtils.scaleForDevice(29);
                        int rightX = this.screenWidth - leftX - tabWidth;
                        int tabY = this.topY + GameUtils.scaleForDevice(4);
                        // Each tab picks a sheet row from scrollA: with scrollA 0 the left tab
                        // uses row 0 and the right row 1, and with scrollA 1 they swap.
                        GameUtils.drawImage(g, this.titleBar, leftX, tabY, 0, tabHeight * this.scrollA, tabWidth, tabHeight);
                        GameUtils.drawImage(g, this.titleBar, rightX, tabY, 0, tabHeight * (1 - this.scrollA), tabWidth, tabHeight);
                        int labelWidth = this.digitIcon.b();
                        // The label sheet holds 16 rows; with scrollA 0 the left label is row 0
                        // and the right row 3, with scrollA 1 they are rows 1 and 2.
                        int labelHeight = this.digitIcon.c() / 16;
                        int labelOffset = this.titleBar.b() - labelWidth >> 1;
                        int labelTop = GameUtils.scaleForDevice(1);
                        GameUtils.drawImage(g, this.digitIcon, leftX + labelOffset, tabY + labelTop, 0, labelHeight * (0 + this.scrollA), labelWidth, labelHeight);
                        GameUtils.drawImage(g, this.digitIcon, rightX + labelOffset, tabY + labelTop, 0, labelHeight * (3 - this.scrollA), labelWidth, labelHeight);
                        // The timer is drawn on the special tab only while the normal tab is shown
                        // and special tasks exist.
                        if (this.scrollA == 0 && !this.specialTasks.isEmpty()) {
                            this.playerState.timer.drawAt(g, this.titleBar.b() + rightX - GameUtils.scaleForDevice(8), tabY + GameUtils.scaleForDevice(15));
                        }
                    } else if (!GameLoader.busy) {
                        int hintY = GameUtils.scaleForDevice(215);
                        // Anchor 17 combines horizontal centre and top, so the frame is centred on
                        // the screen at hintY and the hint text is centred over it.
                        g.drawImage(this.barFrame, this.screenWidth >> 1, hintY, 17);
                        g.a(13337919);
                        TextRenderer renderer = this.soundManager;
                        int width = this.screenWidth;
                        TextRenderer measureRenderer = this.soundManager;
                        TextRenderer.drawText(g, "接受主线任务可开启副本", width - TextRenderer.measureWidth(g, "接受主线任务可开启副本") >> 1, hintY + GameUtils.scaleForDevice(4));
                    }
                    break;
                default:
                    break;
            }

            this.drawFooter(g);
        }
    }

    /**
     * Draws one list card at (x, y); the normal tab shows a name bar, three star slots and a
     * badge, the special tab shows a name tag with a countdown.
     */
    public final void drawTaskItem(h g, MapData task, int index, int x, int y) {
        if (this.scrollA == 0) {
            y += GameUtils.scaleForDevice(5);
            // The pressed row (dragState 6 with highlightFlag set and index equal to
            // selectedStage) swaps both background layers for their highlighted images.
            g.drawImage(this.highlightFlag && this.dragState == 6 && index == this.selectedStage ? this.btnHighlight : this.cardBg, x, y, 0);
            g.drawImage(this.highlightFlag && this.dragState == 6 && index == this.selectedStage ? this.iconA : this.friendBg, x, y, 0);
            if (task.image != null) {
                g.drawImage(task.image, x + GameUtils.scaleForDevice(6), y + GameUtils.scaleForDevice(4), 0);
            } else {
                g.drawImage(this.avatarA, x + GameUtils.scaleForDevice(6), y + GameUtils.scaleForDevice(4), 0);
                g.drawImage(this.avatarB, x + GameUtils.scaleForDevice(10), y + GameUtils.scaleForDevice(8), 0);
            }

            // The bar is built from two slices of the same image, the left slice from its start
            // and the right slice from its end, meeting at barWidth.
            int barWidth = this.cardBg.b() - GameUtils.scaleForDevice(54) >> 1;
            int barX = x + GameUtils.scaleForDevice(70);
            int barY = y + GameUtils.scaleForDevice(35);
            GameUtils.drawImage(g, this.lockIcon, barX, barY, 0, 0, barWidth + 4, this.cardBg.c());
            GameUtils.drawImage(g, this.lockIcon, barX + barWidth, barY, this.cardBg.b() - barWidth, 0, barWidth, this.cardBg.c());
            g.a(TextRenderer.fontHuge);
            TextRenderer renderer = this.soundManager;
            int width = this.screenWidth;
            TextRenderer measureRenderer = this.soundManager;
            int nameWidth = TextRenderer.measureWidth(g, task.name);
            // Centres the name across the screen width and shifts it by x; for example width 240,
            // name width 60 and x 10 give nameX 100.
            int nameX = (width - nameWidth >> 1) + x;
            int nameY = barY + GameUtils.scaleForDevice(2);
            g.a(16772271);
            renderer = this.soundManager;
            measureRenderer = this.soundManager;
            TextRenderer.drawText(g, task.name, nameX, nameY);
            g.a(TextRenderer.fontMedium);
            int starWidth = this.starIcon.b();
            // Three star slots are centred on the screen width; with screen 240 and star width 20,
            // starX is x plus 90.
            int starX = x + (this.screenWidth - starWidth * 3 >> 1);

            int i;
            // Three empty stars are drawn first, then task.x (the star count) filled ones over
            // them. Values above 3 would draw past the third slot.
            for (i = 0; i < 3; ++i) {
                g.drawImage(this.starEmpty, starWidth * i + starX, y, 0);
            }

            for (i = 0; i < task.x; ++i) {
                g.drawImage(this.starIcon, starWidth * i + starX, y, 0);
            }

            // The badge sits flush with the right edge of the card and 5 scaled units above the
            // card top.
            int countX = this.cardBg.b() + x - this.countIconOn.b();
            int countY = y - GameUtils.scaleForDevice(5);
            if (task.x != 0) {
                g.drawImage(this.countIconOn, countX, countY, 0);
            } else {
                g.drawImage(this.countIconOff, countX, countY, 0);
            }

        } else {
            g.drawImage(this.highlightFlag && this.dragState == 6 && index == this.selectedStage ? this.btnHighlight : this.cardBg, x, y, 0);
            g.drawImage(this.highlightFlag && this.dragState == 6 && index == this.selectedStage ? this.iconA : this.friendBg, x, y, 0);
            if (task.image != null) {
                g.drawImage(task.image, x + GameUtils.scaleForDevice(6), y + GameUtils.scaleForDevice(4), 0);
            } else {
                g.drawImage(this.avatarB, x + GameUtils.scaleForDevice(10), y + GameUtils.scaleForDevice(8), 0);
            }

            // The tag is right-aligned on the card with a 4-unit gap; the name starts 9 units into
            // it.
            int tagX = this.cardBg.b() + x - this.iconStar.b() - GameUtils.scaleForDevice(4);
            int tagY = y + GameUtils.scaleForDevice(11);
            g.drawImage(this.iconStar, tagX, tagY, 0);
            g.a(16774591);
            int nameX = tagX + GameUtils.scaleForDevice(9);
            int textY = tagY + GameUtils.scaleForDevice(2);
            TextRenderer renderer = this.soundManager;
            TextRenderer.drawText(g, task.name, nameX, textY);
            renderer = this.soundManager;
            String label = task.label;
            int labelRight = this.cardBg.b() + x - GameUtils.scaleForDevice(10);
            renderer = this.soundManager;
            // task.label is right-aligned to 10 scaled units inside the card's right edge.
            TextRenderer.drawText(g, label, labelRight - TextRenderer.measureWidth(g, task.label), textY);
            int barWidth = this.iconStar.b() - GameUtils.scaleForDevice(8);
            int frameWidth = this.barFrame.b();
            int frameHeight = this.barFrame.c();
            int barX = tagX + GameUtils.scaleForDevice(4);
            int barY = y + GameUtils.scaleForDevice(38);
            // Like the name bar, this frame is drawn as a left and a right slice meeting at half
            // of barWidth.
            GameUtils.drawImage(g, this.barFrame, barX, barY, 0, 0, (barWidth >> 1) + 4, frameHeight);
            GameUtils.drawImage(g, this.barFrame, barX + (barWidth >> 1), barY, frameWidth - (barWidth >> 1), 0, barWidth >> 1, frameHeight);
            g.a(15637836);
            int infoX = barX + GameUtils.scaleForDevice(5);
            int infoY = barY + GameUtils.scaleForDevice(3);
            // task.level picks the weekday text: 1 to 7 map to the seven entries and 0 to the
            // empty string, so it must stay in 0..7.
            String[] weekdays = new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            String limitText = weekdays[task.level] + "限时！";
            renderer = this.soundManager;
            TextRenderer.drawText(g, limitText, infoX, infoY);
            GameUtils.scaleForDevice(80);
            // A bonus of zero or below means the task has ended, and no countdown is shown.
            if (task.bonus <= 0) {
                renderer = this.soundManager;
                int endX = barX + barWidth - TextRenderer.measureWidth(g, "活动结束！") - GameUtils.scaleForDevice(5);
                renderer = this.soundManager;
                TextRenderer.drawText(g, "活动结束！", endX, infoY);
            } else {
                // Remaining time, shown in days, hours or minutes
                int amount;
                String remaining;
                // With 36000 counts per hour and 600 per minute, a bonus of 36001 shows 1 hour,
                // while 36000 falls to the minute branch and shows 36000/600+1 = 61 minutes.
                if (task.bonus > GameConfig.sessionTimeout) {
                    amount = task.bonus / GameConfig.sessionTimeout;
                    remaining = "剩余时间：" + amount + "天";
                } else if (task.bonus > 36000) {
                    amount = task.bonus / 36000;
                    remaining = "剩余时间：" + amount + "小时";
                } else {
                    amount = task.bonus / 600 + 1;
                    remaining = "剩余时间：" + amount + "分钟";
                }

                int barRight = barX + barWidth;
                renderer = this.soundManager;
                int remainingX = barRight - TextRenderer.measureWidth(g, remaining) - GameUtils.scaleForDevice(5);
                renderer = this.soundManager;
                TextRenderer.drawText(g, remaining, remainingX, infoY);
            }

        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int messageId) {
        // The base screen gets every message first; only message 21 is handled here.
        if (super.handleMessage(reader, data, messageId)) {
            return true;
        } else {
            switch (messageId) {
                case 21:
                    MapData[] tasks;
                    // Clearing dataDirty here means onEnter2 will reuse these lists rather than
                    // fetching them again.
                    this.dataDirty = false;
                    int count = reader.readInt();
                    tasks = new MapData[count];

                    for (int i = 0; i < count; ++i) {
                        MapData task = new MapData();
                        // The false flag reads the normal-task header and the later true flag the
                        // special one; both come from the same stream, so their order matters.
                        task.readHeader(reader, false);
                        tasks[i] = task;
                    }

                    // Normal tasks are stored in reverse of the received order
                    while (count-- > 0) {
                        this.normalTasks.add(tasks[count]);
                    }

                    count = reader.readInt();

                    for (int i = 0; i < count; ++i) {
                        MapData task = new MapData();
                        task.readHeader(reader, true);
                        this.specialTasks.add(task);
                    }

                    // Clearing busy lets render show the empty-list hint when the normal tab has
                    // no tasks.
                    GameLoader.busy = false;
                    // Outside state 1 the state change rebuilds the view; already in state 1 the
                    // list view is rebuilt directly so the new tasks show.
                    if (this.curState != 1) {
                        this.changeState(1);
                    } else {
                        this.resetBattleState();
                    }

                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Always reports ready; when the base screen returns false, a pending tab switch
     * (pendingScreen 0) is applied and the list fling restarts.
     */
    @Override
    public final boolean isReady() {
        if (!super.isReady()) {
            switch (this.pendingScreen) {
                case 0:
                    this.setTabIndex(this.selectedStage);
                    this.listView.startFling();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Loads the card, badge, tag and highlight images by resource id; onResume drops these same
     * fields, so onEnter must run again before drawing cards.
     */
    @Override
    public final void onEnter() {
        super.onEnter();
        this.countIconOn = this.resourceManager.getImage(2866);
        this.countIconOff = this.resourceManager.getImage(2868);
        this.cardBg = this.resourceManager.getImage(2090);
        this.friendBg = this.resourceManager.getImage(2996);
        this.iconA = this.resourceManager.getImage(3010);
        this.iconStar = this.resourceManager.getImage(2947);
        this.lockIcon = this.resourceManager.getImage(2948);
        this.btnHighlight = this.resourceManager.getImage(2428);
        this.btnAlt = this.resourceManager.getImage(2430);
    }

    /**
     * For state 1, when the base class does not handle it, loading images means loading task
     * images and rebuilding the list view; always returns true.
     */
    @Override
    public final boolean loadPanelImages(int state) {
        if (!super.loadPanelImages(state)) {
            switch (state) {
                case 1:
                    this.resetBattleState();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Drag movement scrolls the list only when the press started on a row (dragState 6).
     */
    @Override
    public final boolean onDragRegion(int x1, int y1, int x2, int y2) {
        this.highlightFlag = false;
        if (this.curState >= 11) {
            return super.onDragRegion(x1, y1, x2, y2);
        } else {
            switch (this.curState) {
                case 1:
                    // Without a row press, case 1 falls through to default and the drag is
                    // reported as unhandled.
                    if (this.dragState == 6) {
                        this.listView.startDrag(x2, y2);
                        return true;
                    }
                default:
                    return false;
            }
        }
    }

    /**
     * Releases the current state's images, then drops every image loaded in onEnter by setting its
     * field to null.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.releaseImagesFor(this.curState);
        ResourceDownloader downloader = this.resourceManager;
        j image = this.countIconOn;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.countIconOff;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.cardBg;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.friendBg;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.iconA;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.iconStar;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.lockIcon;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.btnHighlight;
        ResourceDownloader.prepare();
        downloader = this.resourceManager;
        image = this.btnAlt;
        ResourceDownloader.prepare();
        this.countIconOff = null;
        this.countIconOn = null;
        this.btnHighlight = this.cardBg = this.friendBg = this.iconA = this.iconStar = this.lockIcon = this.btnAlt = null;
    }

    @Override
    public final void update() {
        super.update();
    }

    /**
     * For state 1 it drops the list view and every task image but keeps the task data, so
     * resetBattleState can later reload the images; always returns true.
     */
    @Override
    public final boolean releaseImagesFor(int state) {
        if (!super.releaseImagesFor(state)) {
            switch (state) {
                case 1:
                    this.listView = null;
                    Iterator iter = this.normalTasks.iterator();

                    MapData task;
                    while (iter.hasNext()) {
                        task = (MapData) iter.next();
                        if (task.image != null) {
                            ResourceDownloader downloader = this.resourceManager;
                            j image = task.image;
                            ResourceDownloader.prepare();
                            task.image = null;
                        }
                    }

                    iter = this.specialTasks.iterator();

                    while (iter.hasNext()) {
                        task = (MapData) iter.next();
                        if (task.image != null) {
                            ResourceDownloader downloader = this.resourceManager;
                            j image = task.image;
                            ResourceDownloader.prepare();
                            task.image = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Switching to the tab already shown does nothing; otherwise the shown list is swapped, the
     * view rebuilt and the scroll index reset to 0.
     */
    public final void setTabIndex(int tab) {
        if (this.scrollA != tab) {
            this.scrollA = tab;
            this.items = this.scrollA == 0 ? this.normalTasks : this.specialTasks;
            this.listView = this.tryProceed();
            this.scrollIndex = 0;
        }
    }

    /**
     * When the data is marked stale, both lists and the view are cleared and a new request is
     * sent; otherwise state 1 is entered again with the lists already held.
     */
    @Override
    public final void onEnter2() {
        if (this.dataDirty) {
            this.listView = null;
            this.normalTasks.clear();
            this.specialTasks.clear();
            this.sendLeaveDungeon();
        } else {
            this.changeState(1);
        }

    }
}
