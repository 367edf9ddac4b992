package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.ItemManager;
import com.fs.game.SpriteEffect;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GraphicsUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.GridView;
import com.fs.game.widget.SwitchListView;
import java.util.List;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

// Numeric game values are stored masked with HeroInfo.xorKey.
public final class BattleScreen extends BottomBarScreen {
    private int mode;

    private int previousState;

    // Confirmation phase handled by onConfirm.
    private int phase;

    private HeroCard activeUnit;

    private GridView actionWidget;

    private int state;

    public int scrollOffset;

    private boolean evolving;

    private HeroCard basePet;

    private HeroCard backdrop;

    private HeroCard[] enemyList;

    private int[] requiredCounts;

    private int[] slotCounts;

    private int[] availableCounts;

    private int bonusCount;

    private int limit;

    private int bonus;

    private boolean hasBonus;

    private HeroCard activePet;

    private int[] ids;

    private int basePower;

    private int frameTick;

    private int rows;

    private int cols;

    private int entryCount;

    private int dayIndex;

    private int[] bonusA;

    private int[] bonusB;

    private int[] bonusC;

    private int[] entryLevel;

    private boolean statusFlag;

    private int dropChance;

    private boolean busy2;

    private int lastLevel;

    private boolean busyLocked;

    private int nextIndex;

    private int effectFrame;

    private String hintText;

    private boolean busy3;

    private j titleImage5;

    private j iconBadge;

    private j arrowImage;

    private j arrowSelectedImage;

    private j buttonC;

    private j iconShield;

    private j buttonB;

    private j iconBow;

    private j barImage;

    private boolean hasSelection;

    private boolean teamBusy;

    private HeroCard lastSelected;

    private int pendingCount;

    private ItemGroup currentItem;

    private int eventIndex;

    public GoodsItem context;

    private j avatarImage;

    private j bossImage;

    private j counterImage;

    private j barImage3;

    private j imgSlot;

    private j slotImage;

    private j imgCancel;

    private j imgLocked;

    private j imgSelected;

    private j imgMarkA;

    private j imgMarkB;

    private j imgMarkC;

    private j frameSprite;

    private j headerImage;

    private j imgTabA;

    private List entries;

    private j hintImage;

    private boolean modalOpen;

    private int rowHeight2;

    private int hoverIndex;

    private SwitchListView itemSelector;

    private AnimationPlayer leftPrompt;

    private AnimationPlayer fusionEffect;

    private final int gapY;

    private final int marginTop;

    private final int cellWidth2;

    private int[] buttonStates;

    private final int itemHeight;

    private List activeUnits;

    private int[] cardIds;

    private int[] cardCounts;

    private List cardList;

    private ItemManager deckHost;

    private ExtraItemManager equipData;

    private int focusIndex;

    private final String[] optionLabels;

    public int layout;

    public final void drawOption(h g, int rawIndex, int drawFlag) {
        g.setFont(TextRenderer.fontLarge);

        // The row under the pointer becomes the focused option and is drawn white.
        if (hoverIndex >= drawFlag && hoverIndex <= rowHeight2 + drawFlag) {
            focusIndex = rawIndex;
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0x501F01);
        }
        String label = optionLabels[rawIndex];
        // The subtraction binds tighter than the shift, so this is (screenWidth - labelWidth) / 2.
        // The label is centred horizontally, and dropping the implicit grouping would change the
        // result.
        int x = screenWidth - TextRenderer.measureWidth(g, label) >> 1;
        // Vertically centres the text inside a row of height rowHeight2 that starts at drawFlag.
        TextRenderer.drawText(g, label, x, (rowHeight2 - TextRenderer.getLineHeight(g) >> 1) + drawFlag);
        g.setFont(TextRenderer.fontMedium);
    }

    public final void drawCard(h g, HeroCard item, int x, int y) {
        if (item != null) {
            int cWidth = slotImage.getWidth();
            slotImage.c();
            int margin = GraphicsUtils.scaleForDevice(3);
            g.drawImage(slotImage, x, y, 0);

            // Negative type ids are sentinels: -2 draws a cancel tile, -1 a locked tile, and -3
            // only the empty slot background.
            if (item.typeId == -2) {
                g.drawImage(imgCancel, x, y, 0);
                textRenderer.drawOutlinedText(g, "取消", x + (cWidth - TextRenderer.measureWidth(g, "取消") >> 1), y + GraphicsUtils.scaleForDevice(20), 0, 0xFFFFFF);
            } else if (item.typeId == -1) {
                g.drawImage(imgLocked, x, y, 0);
            } else if (item.typeId != -3) {
                g.setFont(TextRenderer.fontSmall);
                drawPetIcon(g, item, x, y);

                // Levels are stored zero-based and masked. A stored level that unmasks to 4 is
                // shown as "Lv.5".
                this.textRenderer.drawOutlinedText(g, "Lv." + ((item.level ^ HeroInfo.xorKey) + 1), x + GraphicsUtils.scaleForDevice(6), y + GraphicsUtils.scaleForDevice(42), 0xF8E273, 0);

                // Cards that cannot be picked in the current layout are greyed out.
                boolean ready;
                // Modes 11 and 12 never grey out any card, whatever the layout.
                if (mode != 11 && mode != 12) {
                    switch (layout) {
                        case 0:
                            if (item == lastSelected) {
                                ready = false;
                            } else if (lastSelected != null) {
                                // A card can be swapped in when the new total stays within the
                                // limit, or when it is already equipped. For example, total 100,
                                // outgoing 30, candidate 40 and limit 110 give 40 + 100 - 30 =
                                // 110, which is still ready.
                                ready = !(!item.isEquipped && ((item.powerValue ^ HeroInfo.xorKey) + (gameData.totalPower ^ HeroInfo.xorKey) - (lastSelected.powerValue ^ HeroInfo.xorKey) > (gameData.powerLimit ^ HeroInfo.xorKey)));
                            } else if (item.isEquipped && item == gameData.leader) {
                                ready = false;
                            } else {
                                // A plain addition check with no outgoing card: unequipped cards
                                // must fit under powerLimit after their power is added.
                                ready = item.isEquipped || (item.powerValue ^ HeroInfo.xorKey) + (gameData.totalPower ^ HeroInfo.xorKey) <= (gameData.powerLimit ^ HeroInfo.xorKey);
                            }
                            break;
                        case 1:
                            if (!evolving) {
                                ready = (item.level ^ HeroInfo.xorKey) < (item.levelLimit ^ HeroInfo.xorKey);
                            } else {
                                // While evolving, equipped cards, elite cards and the pet being
                                // evolved cannot be chosen as material.
                                ready = item.isEquipped || item.isElite || item == activePet ? false : true;
                            }
                            break;
                        case 2:
                            ready = (item.isRare) ? true : false;
                            break;
                        case 3:
                            ready = item.isEquipped || item.isElite ? false : true;
                            break;
                        default:
                            ready = true;
                            break;
                    }
                } else {
                    ready = true;
                }

                if (!ready) {
                    g.drawImage(imgMarkC, x + margin, y + margin, 0);
                }
                if (item.isEquipped) {
                    g.drawImage(imgSelected, x - GraphicsUtils.scaleForDevice(1), y - GraphicsUtils.scaleForDevice(1), 0);
                }

                // Disabled cards reuse the greyed overlay and also get an extra mark, so they read
                // as not ready even when the layout allows them.
                if (item.isDisabled) {
                    g.drawImage(imgMarkC, x + margin, y + margin, 0);
                    g.drawImage(imgMarkA, GraphicsUtils.scaleForDevice(28) + x, GraphicsUtils.scaleForDevice(29) + y, 0);
                }

                if (item.isElite) {
                    // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the mark's right edge sits
                    // one margin inside the slot's right edge.
                    g.drawImage(imgMarkB, slotImage.getWidth() + x - margin, y + margin, 24);
                }

                g.setFont(TextRenderer.fontMedium);
            }
        }
    }

    @Override
    public final void onConfirm(boolean okPressed) {
        if (okPressed) {
            switch (phase) {
                case 1:
                    int selectedCount = 0;
                    for (HeroCard item : (List<HeroCard>) entries) {
                        if (item.isDisabled) {
                            selectedCount++;
                        }
                    }

                    // Selected cards are sent in batches of at most 400.
                    int batches = ((selectedCount - 1) / 400) + 1;
                    // The entry index carries over between batches, so each card that is not
                    // disabled is skipped and each selected card goes into exactly one batch, in
                    // list order.
                    int entryIndex = 0;

                    for (int batch = 0; batch < batches; batch++) {
                        // Only the last batch is short. For example, 850 selected cards give (849
                        // / 400) + 1 = 3 batches of 400, 400 and 50. With no selected cards,
                        // Java's truncating division gives (-1 / 400) + 1 = 1, so a single batch
                        // of size 0 is still sent.
                        int batchSize = (batch == batches - 1) ? (selectedCount - (batch * 400)) : 400;
                        PacketWriter writer = new PacketWriter();
                        writer.writeInt(33);
                        writer.writeInt(gameData.playerId);
                        writer.writeInt(selectedCount);
                        writer.writeInt(batchSize);

                        int added = 0;
                        while (entryIndex < entries.size() && added < batchSize) {
                            HeroCard item = (HeroCard) entries.get(entryIndex);
                            if (item.isDisabled) {
                                writer.writeInt(item.typeId);
                                added++;
                            }
                            entryIndex++;
                        }

                        sendPacket(writer, true);
                    }
                    break;
                case 2:
                    sendFuseRequest();
                    break;
                case 3:
                    // Energy is unmasked before being compared with the required amount.
                    // Confirming without enough energy shows the shortage message and does not
                    // finish.
                    if ((gameData.energy ^ HeroInfo.xorKey) < limit) {
                        soundPlayer.showShortage();
                    } else {
                        setFinished();
                    }
                    break;
                case 4:
                    sendStatusQuery();
                    break;
            }
        }
    }

    @Override
    public final boolean handlePacket(FishBufferReader reader, byte[] data, int type) {
        boolean z = true;
        int i;
        // The base screen gets the first chance at every packet. Types that neither level handles
        // make this return false.
        if (!super.handlePacket(reader, data, type)) {
            switch (type) {
                case 33:
                    GameLoader.busy = false;
                    gameData.readState(reader);
                    // This reaction to the reply only happens in mode 9 and when the screen came
                    // from state 0 or 1.
                    if (mode == 9 && previousState <= 1) {
                        if (!playerState.active && playerState.flags[5] && !playerState.flags[4]) {
                            playerState.show(5, false);
                        } else if (!playerState.active && playerState.flags[15]) {
                            playerState.show(15, false);
                        }
                        playerState.setStep(5, 3);
                        playerState.setStep(15, 1);
                    }
                    break;
                case 34:
                    GameLoader.busy = false;
                    equipData.dirty = true;

                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        for (int idx = 0; idx < pendingCount; idx++) {
                            int cardId = cardIds[idx];
                            int slotId = cardCounts[idx];

                            // cardCounts holds the target slot index for each pending card id. A
                            // card id that is no longer in itemMap means the slot is emptied.
                            HeroCard card = (HeroCard) equipData.itemMap.get(cardId);

                            if (card == null) {
                                HeroCard existing = gameData.slots[slotId];
                                if (existing != null) {
                                    existing.groupIndex = -1;
                                    existing.isEquipped = false;
                                    gameData.slots[slotId] = null;
                                }
                            } else {
                                // An already equipped card moves: it either takes an empty slot
                                // and vacates its old one, or trades places with the current
                                // occupant. groupIndex is kept equal to the slot index on both
                                // cards.
                                if (card.isEquipped) {
                                    HeroCard existing = gameData.slots[slotId];
                                    int oldSlot = card.groupIndex;

                                    if (existing == null) {
                                        card.groupIndex = slotId;
                                        gameData.slots[oldSlot] = null;
                                        gameData.slots[slotId] = card;
                                    } else {
                                        gameData.slots[oldSlot] = existing;
                                        gameData.slots[oldSlot].groupIndex = oldSlot;

                                        gameData.slots[slotId] = card;
                                        gameData.slots[slotId].groupIndex = slotId;
                                    }
                                } else {
                                    card.groupIndex = slotId;
                                    card.isEquipped = true;
                                    gameData.slots[slotId] = card;
                                }
                            }
                        }

                        // Team power is rebuilt from scratch over the six slots instead of being
                        // adjusted, and is stored masked again. The leader is whatever sits in
                        // slot 0, which may be null.
                        int totalPower = 0;
                        for (int idx = 0; idx < 6; idx++) {
                            HeroCard card = gameData.slots[idx];
                            if (card != null) {
                                totalPower += (card.powerValue ^ HeroInfo.xorKey);
                            }
                        }
                        gameData.totalPower = totalPower ^ HeroInfo.xorKey;
                        gameData.leader = gameData.slots[0];

                        hasSelection = false;
                        closeDialog();
                        setState(9);
                        teamBusy = false;
                        playerState.complete(5);
                    }
                    break;
                case 35:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The previous score is unmasked and kept before the new one is read in,
                        // so the old and new values can both be used afterwards.
                        lastLevel = gameData.lastScore ^ HeroInfo.xorKey;

                        // The reply must be read in exactly this order. Reserves, ranks, the flag,
                        // the drop chance and the reserve table arrive unmasked; stamina, score
                        // and the three costs are masked on arrival.
                        for (i = 0; i < 7; i++) {
                            gameData.reserves[i] = reader.readInt();
                        }
                        gameData.stamina = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.lastScore = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.rankA = reader.readInt();
                        gameData.rankB = reader.readInt();
                        gameData.costA = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.costB = reader.readInt() ^ HeroInfo.xorKey;
                        statusFlag = reader.readBoolean();
                        dropChance = reader.readInt();
                        gameData.costC = reader.readInt() ^ HeroInfo.xorKey;

                        for (i = 0; i < 7; i++) {
                            gameData.reserveTable[i] = reader.readInt();
                        }

                        busy2 = true;
                        effectFrame = 0;
                    }
                    break;
                case 36:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        activePet.costValue = reader.readInt();
                        activePet.priceValue = reader.readInt();
                        activePet.gradeValue = reader.readInt();

                        this.rows = reader.readInt();
                        cols = reader.readInt();
                        frameTick = reader.readInt();
                        basePower = reader.readInt();
                        entryCount = reader.readInt();

                        dayIndex = 0;

                        // All four per-entry arrays are sized from the server's count, and each
                        // entry brings four ints in the order A, B, C, level.
                        bonusA = new int[entryCount];
                        bonusB = new int[entryCount];
                        bonusC = new int[entryCount];
                        entryLevel = new int[entryCount];

                        for (i = 0; i < entryCount; i++) {
                            bonusA[i] = reader.readInt();
                            bonusB[i] = reader.readInt();
                            bonusC[i] = reader.readInt();
                            entryLevel[i] = reader.readInt();
                        }

                        gameData.stamina = reader.readInt() ^ HeroInfo.xorKey;
                        setState(5);
                    }
                    break;
                case 37:
                    GameLoader.busy = false;

                    basePet = new HeroCard();
                    basePet.readFromStream(reader);
                    basePet.loadBaseImages();

                    bonusCount = reader.readInt();
                    int poolSize = reader.readInt();

                    enemyList = new HeroCard[poolSize];
                    requiredCounts = new int[poolSize];
                    slotCounts = new int[poolSize];
                    availableCounts = new int[poolSize];

                    // Each pool entry is three counts followed by a full card record. The card has
                    // to be read even when its counts are not needed, or the stream falls out of
                    // step.
                    for (i = 0; i < poolSize; i++) {
                        requiredCounts[i] = reader.readInt();
                        slotCounts[i] = reader.readInt();
                        availableCounts[i] = reader.readInt();

                        enemyList[i] = new HeroCard();
                        enemyList[i].readFromStream(reader);
                        enemyList[i].loadBaseImages();
                    }

                    limit = reader.readInt();

                    // Card ids the client no longer holds are skipped silently, so activeUnits can
                    // end up shorter than cardCount.
                    int cardCount = reader.readInt();
                    activeUnits.clear();
                    for (i = 0; i < cardCount; i++) {
                        int cardId = reader.readInt();
                        HeroCard card = (HeroCard) equipData.itemMap.get(cardId);
                        if (card != null) {
                            activeUnits.add(card);
                        }
                    }

                    bonus = reader.readInt();
                    // Only a strictly positive bonus turns the bonus on.
                    hasBonus = bonus > 0;

                    closeDialog();
                    setState(7);
                    busy3 = false;
                    playerState.complete(10);
                    break;
                case 38:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        backdrop = new HeroCard();
                        backdrop.readFromStream(reader);
                        backdrop.loadBaseImages();
                        backdrop.loadPortraitAndParts();

                        int count = reader.readInt();
                        for (i = 0; i < count; i++) {
                            int cardId = reader.readInt();
                            HeroCard card = (HeroCard) equipData.itemMap.get(cardId);
                            if (card != null) {
                                equipData.remove(card);
                            }
                        }

                        gameData.stamina = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.energy = reader.readInt() ^ HeroInfo.xorKey;
                        setState(8);
                        busy3 = false;
                        playerState.complete(10);
                    }
                    break;
                case 40:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        gameData.stamina = reader.readInt() ^ HeroInfo.xorKey;
                        for (i = 0; i < entries.size(); i++) {
                            HeroCard item = (HeroCard) entries.get(i);
                            if (item.isDisabled) {
                                equipData.remove(item);
                                i--;
                            }
                        }
                        update2();
                    }
                    break;
                case 41:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The leading int is read only to advance the stream to the elite flag.
                        reader.readInt();
                        activeUnit.isElite = reader.readBoolean();
                        // The first button's state follows the elite flag, 7 when set and 0
                        // otherwise.
                        buttonStates[0] = activeUnit.isElite ? 7 : 0;
                    }
                    break;
                case 47:
                    GoodsItem goods = (GoodsItem) deckHost.items.get(currentItem.goodsId);
                    goods.readState(reader);
                    goods = (GoodsItem) deckHost.items.get(currentItem.goodsId);

                    // The group count is stored masked, so it is unmasked, decremented and masked
                    // again. A group whose goods are gone or whose checksum unmasks to 0 is reset
                    // to an empty group.
                    int count = (((ItemGroup) cardList.get(eventIndex)).count ^ HeroInfo.xorKey);
                    count--;
                    ((ItemGroup) cardList.get(eventIndex)).count = count ^ HeroInfo.xorKey;

                    if (goods == null || (goods.checksum ^ HeroInfo.xorKey) == 0) {
                        ((ItemGroup) cardList.get(eventIndex)).goodsId = 0;
                        ((ItemGroup) cardList.get(eventIndex)).count = 0 ^ HeroInfo.xorKey;
                    }
                    currentItem = null;

                    soundPlayer.visible = false;
                    hintText = soundPlayer.text;

                    busyLocked = true;
                    effectFrame = 0;
                    // Playback resumes at the event after the one just consumed, with both
                    // animations restarted from their first frame.
                    nextIndex = eventIndex + 1;
                    leftPrompt.reset();
                    fusionEffect.reset();
                    break;
                case 113:
                    update2();
                    actionWidget.alignOffset();
                    break;
                case 200:
                    GameLoader.busy = false;
                    i = reader.readInt();
                    ids = new int[i];

                    // Each record is a short, which is discarded, followed by the id that is kept.
                    for (int idx = 0; idx < i; idx++) {
                        reader.readShort();
                        ids[idx] = reader.readInt();
                    }

                    computePower();

                    SpriteEffect effectBfID = playerState.getEffect(2);
                    if (effectBfID != null) {
                        effectBfID.hasSprite = true;
                    }
                    break;
                case 238:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The consumed goods item is dropped from the shared item manager only
                        // when the reply reports success.
                        ItemManager.getInstance().remove(context);
                        backdrop = new HeroCard();
                        backdrop.readFromStream(reader);
                        backdrop.loadBaseImages();
                        backdrop.loadPortraitAndParts();

                        gameData.stamina = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.energy = reader.readInt() ^ HeroInfo.xorKey;

                        setState(13);
                    }
                    break;
                default:
                    z = false;
                    break;
            }
        }
        return z;
    }

    @Override
    public final void loadResources() {
        // Pending input is dropped before the images are reloaded. The mode-specific images are
        // loaded after the shared ones.
        inputManager.clear();

        headerImage = spriteLoader.getImage(2887);
        imgTabA = spriteLoader.getImage(2945);
        avatarImage = spriteLoader.getImage(2944);
        barImage3 = spriteLoader.getImage(2368);
        titleImage5 = spriteLoader.getImage(2963);
        arrowImage = spriteLoader.getImage(2132);
        arrowSelectedImage = spriteLoader.getImage(2442);
        iconBadge = spriteLoader.getImage(2890);
        buttonC = spriteLoader.getImage(2125);
        iconShield = spriteLoader.getImage(2440);
        barImage = spriteLoader.getImage(2010);
        bossImage = spriteLoader.getImage(2019);
        counterImage = spriteLoader.getImage(2015);
        imgSlot = spriteLoader.getImage(2133);
        slotImage = spriteLoader.getImage(2111);
        frameSprite = spriteLoader.getImage(2061);
        buttonB = spriteLoader.getImage(2433);
        iconBow = spriteLoader.getImage(2434);

        loadImages(mode);
    }

    public final void selectTab(int tab) {
        // Only the focused option of the tab picker applies; option 0 is not a tab.
        if (state == 4 && tab == focusIndex) {
            // Option 0 in the picker is not a tab, so option n selects tab n - 1. Only tabs 0 to 7
            // are accepted.
            tab -= 1;

            if (tab >= 0 && tab < 8) {
                modalOpen = false;
                itemSelector = null;

                spriteLoader.prepare();
                hintImage = null;

                // The sort order is saved and reapplied only when the tab actually changes.
                // Picking the current tab just closes the picker.
                if (ExtraItemManager.selectedTab != tab) {
                    ExtraItemManager.selectedTab = tab;
                    spriteLoader.saveConfig();

                    // Mode 10 sorts the local entry list and rebuilds it from activeUnits; every
                    // other mode sorts the shared equipment data and refreshes.
                    if (mode == 10) {
                        ExtraItemManager.sortList(ExtraItemManager.selectedTab, entries);
                    } else {
                        equipData.sortItems(ExtraItemManager.selectedTab);
                    }

                    if (mode == 10) {
                        equipData.dirty = true;
                        buildItemList(activeUnits, activeUnits.size());
                    } else {
                        update2();
                    }
                }
            }
        }
    }
}
