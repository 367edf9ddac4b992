/*
 * Shows modal popups over the game screen: a two-button confirmation box, a titled list panel, a
 * stamina/soul potion panel, a bag-full panel with three choices, and a short centered flash
 * message. One shared instance holds the state code, the message and list layout, the animation
 * counters and every image. The show and read methods fill these fields and set state, and
 * drawState dispatches on state each frame. The findTouched methods hit-test taps against the same
 * geometry that the draw code uses. Open and close animations advance one step per draw call, so
 * drawing also moves the animation, and images must be loaded before the draws that use them.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * 通用弹窗面板 —— 确认提示、选项列表、体力/武魂药剂及宠物背包已满提示
 * 提供绘制、交互判定和资源管理能力
 */
public final class PetBagPanel implements UiConstants {
    
    /**
     * The single shared panel, created on the first getInstance call and reused afterwards.
     */
    private static PetBagPanel instance;
    /**
     * Static list-panel size read by the draw and hit-test code; loadImages later resets the width
     * to a scaled 264, so the value depends on whether it has run.
     */
    public static int panelWidth = GameUtils.scaleForDevice(270);
    public static int panelHeight = GameUtils.scaleForDevice(315);
    
    /**
     * Frame counter for the flash text only, running from 0 to 17; it is separate from animSteps,
     * which drives the panel animations.
     */
    private int animStep;
    /**
     * gaugeImage is the background of drawTextBox and sets that box's minimum height; frameImage
     * is drawn twice, each copy stretched to half the panel width, by drawPanelFull.
     */
    private j gaugeImage, frameImage;
    /**
     * Row backgrounds; the selected variant replaces the plain one when hasSelection is set and
     * selectedIndex equals the row.
     */
    private j slotImage, slotSelectedImage;
    /**
     * By their placement in drawBorderFrame, entries 0 to 3 sit at the top-left, top-right,
     * bottom-left and bottom-right corners.
     */
    private j[] buttonImages;
    /**
     * By their placement in drawBorderFrame, entry 0 tiles the top edge, 1 the bottom edge, 2 the
     * left side and 3 the right side.
     */
    private j[] borderImages;
    private j tipCornerImage, panelCornerTop, panelCornerBottom;
    private j coinIconA, coinIconB, staminaIcon, soulIcon;
    private j chooseIconA, chooseIconB, sliderImage, scrollBarImage, hintImage;
    private j listBackImage;
    
    /**
     * Set by setMessage; beginClose treats it as something open even when state is 0.
     */
    public boolean hasTitle;
    /** 页面文字 */
    public String text;
    /** 是否正在显示中央提示文字 */
    public boolean textActive;
    /** 当前提示类型：0-无 1-晶魂不足 2-金币不足 3-退出副本确认 4-扩充背包 */
    public int promptType;
    /** 当前弹窗类型：0-不显示 1-确认提示 2-选项列表 3-体力/武魂药剂 5-背包已满 */
    public int state;
    /** 是否显示入场动画 */
    public boolean animateIn;
    /** 是否显示出场动画 */
    public boolean animateOut;
    /**
     * Step counter shared by both open/close animations: drawProgressBar counts it from 0 to 4,
     * drawAnimatedPanel from 0 to 2, and startCloseAnimation presets it to 3 or 1 so it can count
     * back down.
     */
    public int animSteps;
    public String message;
    /**
     * Height last returned by drawTextBox in drawConfirmPrompt: 0 right after showPrompt and -1
     * while the box animation runs, and findTouchedButton ignores taps while it is not positive.
     */
    public int promptHeight;
    public boolean hasSelection;
    public int selectedIndex;
    /**
     * Number of list rows; the hit-test methods also return this value for taps outside the panel,
     * so it cannot be confused with a row index.
     */
    public int itemCount;
    public String[] itemLabels;
    /**
     * Offset of the first row below the panel top, with itemSpacing as the distance between row
     * tops; both are shared by drawState and findTouchedChoice.
     */
    public int listTop;
    public int itemSpacing;
    /** 是否为战斗宠物背包 */
    public boolean isBattle;
    /** true: 体力   false: 武魂 */
    public boolean isStaminaMode;
    /**
     * Filled by readState: checksum holds the owned potion count xored with HeroInfo.xorKey, and
     * the draw code xors it again to get the count back.
     */
    public GoodsItem petData;
    /**
     * Filled by readState: count is the price drawn on the buy line, and isEquipped chooses which
     * coin icon is shown and how high it sits.
     */
    public ItemInfo shopEntry;
    /**
     * capImage is the background of both confirm buttons, stripeImage holds the two button labels
     * stacked vertically, and trackImage is cropped to width by drawPanelFull.
     */
    public j capImage, stripeImage, trackImage;
    /**
     * Text of the running flash message; null when none is running.
     */
    private String pendingText;
    private final int padding = 16;
    private final int gap = 2;
    private TextRenderer textDrawer;
    private ResourceDownloader resources;

    /**
     * Private so that every caller goes through getInstance; it caches the text renderer and
     * resource downloader singletons.
     */
    private PetBagPanel() {
        textDrawer = TextRenderer.getInstance();
        resources = ResourceDownloader.getInstance();
    }

    public static PetBagPanel getInstance() {
        if (instance == null) {
            instance = new PetBagPanel();
        }
        return instance;
    }

    /**
     * Hit-tests the bag-full panel (state 5) with the geometry drawn by drawState case 5: a scaled
     * 230-high panel centered on screen, with three rows starting 54 below its top, 54 apart. It
     * returns itemCount for a tap outside the panel, 0 to 2 for a tap on a row, and -1 for a tap
     * inside the panel but on no row. With a scale of 1, top 100 and a row height of 40, row 0
     * spans y 154 to 193, so y=160 returns 0 and y=200 returns -1.
     */
    public final int findTouchedItem(int x, int y) {
        int width = panelWidth;
        int height = GameUtils.scaleForDevice(230);
        int left = (colorLight - width) >> 1;
        int top = (colorDark - height) >> 1;
        if (!GameUtils.inRect(x, y, left, top, width, height)) {
            return this.itemCount;
        } else {
            int slotWidth = slotImage.b();
            int slotHeight = slotImage.c();
            int slotY = top + GameUtils.scaleForDevice(54);
            int step = GameUtils.scaleForDevice(54);

            // The three rows match the three labels and icon frames drawn in state 5; each row is
            // centered horizontally by slotWidth.
            for (int index = 0; index < 3; ++index) {
                if (GameUtils.inRect(x, y, (colorLight - slotWidth) >> 1, slotY, slotWidth, slotHeight)) {
                    return index;
                }
                slotY += step;
            }

            return -1;
        }
    }

    /**
     * Measures the widest '|'-separated line, caps the width at a scaled 280 and counts the
     * wrapped lines in that width. The box height is the text height plus a scaled 65 with buttons
     * or 50 without, but never less than the gauge image. It returns that height once the opening
     * animation is done and -1 while drawProgressBar is still animating. The spacing is set to 10
     * for measuring and put back to 1 on both paths.
     */
    public final int drawTextBox(h g, String content, boolean withButtons) {
        TextRenderer.setSpacing(10);
        String[] lines = GameUtils.splitString(content, '|');
        int textWidth = 0;

        for (int index = 0; index < lines.length; ++index) {
            int lineWidth = textDrawer.measureWidth(g, lines[index]);
            if (lineWidth > textWidth) {
                textWidth = lineWidth;
            }
        }

        // Lines wider than the cap are wrapped by countLines and drawWrappedDefault instead of
        // widening the box.
        if (textWidth > GameUtils.scaleForDevice(280)) {
            textWidth = GameUtils.scaleForDevice(280);
        }
        // Lines are counted over the whole content at the capped width, so both '|' breaks and
        // wrapping add lines.
        int lineCount = textDrawer.countLines(g.k(), content, textWidth);
        int textHeight = lineCount * textDrawer.getLineSpacing(g);
        int extra = withButtons ? GameUtils.scaleForDevice(65) : GameUtils.scaleForDevice(50);
        int boxHeight = textHeight + extra;
        // 内容不足背景图高度时按背景图高度显示，文字垂直居中
        boolean stretched = boxHeight < gaugeImage.c();

        if (stretched) {
            boxHeight = gaugeImage.c();
        }

        int top = (colorDark - boxHeight) >> 1;
        if (!drawProgressBar(g, top, boxHeight)) {
            // The spacing is reset before returning -1, so other text is not drawn with the wider
            // spacing.
            TextRenderer.setSpacing(1);
            boxHeight = -1;
        } else {
            int textX = (colorLight - textWidth) >> 1;
            int textY = top + GameUtils.scaleForDevice(25);
            if (stretched) {
                // Centers the text in the space left above the button area. For example, a
                // 200-high gauge box with extra 65 and text 40 high moves the text down by
                // (200-65-40)>>1 = 47.
                textY += (boxHeight - extra - textHeight) >> 1;
            }

            g.a(15985355);
            // A single line is centered by its own measured width rather than by the capped
            // textWidth.
            if (lineCount == 1) {
                textDrawer.drawTextDefault(g, content, (colorLight - textDrawer.measureWidth(g, content)) >> 1, textY);
            } else {
                // Wrapped text is drawn between g.e and g.b at the capped width.
                g.e(textX, textY, textWidth, boxHeight);
                textDrawer.drawWrappedDefault(g, content, textX, textY);
                g.b();
            }

            TextRenderer.setSpacing(1);
        }
        return boxHeight;
    }

    /**
     * Loads the frame images and potion-panel icons, then reads five values in a fixed order that
     * must match the data source: owned count, type id, price, a flag and a level. It then
     * switches to state 3 with a message built from isStaminaMode, so the caller sets that flag
     * first. The opening animation restarts from step 0.
     */
    public final void readState(FishBufferReader reader) {
        loadFrameImages();
        // 金币物品图标
        this.coinIconA = this.resources.getImage(2032);
        this.coinIconB = this.resources.getImage(2033);
        this.staminaIcon = this.resources.getImage(624);
        this.soulIcon = this.resources.getImage(626);
        this.chooseIconA = this.resources.getImage(2185);
        this.chooseIconB = this.resources.getImage(2443);
        this.sliderImage = this.resources.getImage(2999);
        this.scrollBarImage = this.resources.getImage(3045);
        this.hintImage = this.resources.getImage(3011);
        this.petData = new GoodsItem();
        // The read count is stored xored with HeroInfo.xorKey, the same form as the HeroInfo
        // values that drawState xors back.
        this.petData.checksum = reader.readInt() ^ HeroInfo.xorKey;
        this.petData.typeId = reader.readInt();
        this.shopEntry = new ItemInfo();
        this.shopEntry.count = reader.readInt();
        // isEquipped holds the negation of the read flag; drawState uses it to choose coinIconB
        // and its higher offset.
        this.shopEntry.isEquipped = !reader.readBoolean();
        this.shopEntry.level = reader.readInt();
        state = 3;
        String kind = isStaminaMode ? "体力" : "武魂";
        StringBuilder builder = new StringBuilder();
        builder.append(kind).append("不足，是否使用或购买").append(kind).append("药剂？");
        message = builder.toString();
        itemLabels = new String[]{"使用", "购买并使用", "放弃"};
        // Only one row is active even though three labels are set: case 3 draws one action slot,
        // and findTouchedChoice reports the close icon as 2 on its own.
        itemCount = 1;
        listTop = GameUtils.scaleSize(155);
        itemSpacing = GameUtils.scaleSize(50);
        animateIn = true;
        animSteps = 0;
    }

    /**
     * Shows plain text with no panel: one trailing '|' is stripped, hasTitle and text are set, and
     * state becomes 0, so drawCurrentPanel draws the text. value must be non-empty, because
     * charAt(length-1) throws on an empty string.
     */
    public final void setMessage(String value) {
        String trimmed = value;
        if (value.charAt(value.length() - 1) == '|') {
            trimmed = value.substring(0, value.length() - 1);
        }

        this.hasTitle = true;
        this.text = trimmed;
        animateIn = true;
        state = 0;
        animSteps = 0;
    }

    /**
     * Draws the popup chosen by state: 1 is the confirm box, 2 the titled list, 3 the potion panel
     * and 5 the bag-full choices. State 0 and any other value draw nothing.
     */
    public final void drawState(h g) {
        switch (state) {
            case 1: 
                drawConfirmPrompt(g);
                break;
            case 2: {
                int top = (colorDark - panelHeight) >> 1;
                // drawPanelAtTop returns false while the panel animates, so the text and rows only
                // appear once the opening has finished.
                if (drawPanelAtTop(g, top, true)) {
                    if (message != null && !message.equals("")) {
                        int margin = GameUtils.scaleSize(23);
                        int textTop = GameUtils.scaleSize(20);
                        int textWidth = panelWidth - (margin << 1);
                        int textHeight = textDrawer.measureLines(g, this.message, textWidth);
                        int textY = GameUtils.scaleSize(25) + top;
                        g.a(5515520);
                        // A message no taller than one line is centered by its width at a scaled
                        // 25 below the top; a longer one is wrapped in textWidth from a scaled 20.
                        if (textHeight <= textDrawer.getLineSpacing(g)) {
                            int textLineWidth = textDrawer.measureWidth(g, this.message);
                            textDrawer.drawTextDefault(g, this.message, (colorLight - textLineWidth) >> 1, textY);
                        } else {
                            int textX = (colorLight - textWidth) >> 1;
                            int clipY = textTop + top;
                            g.e(textX, clipY, textWidth, textHeight);
                            textDrawer.drawWrappedDefault(g, this.message, textX, clipY);
                            g.b();
                        }
                    }

                    // Rows start listTop below the panel top and are itemSpacing apart, so
                    // itemLabels needs at least itemCount entries.
                    for (int index = 0; index < this.itemCount; ++index) {
                        j slot;
                        if (this.hasSelection && this.selectedIndex == index) {
                            slot = slotSelectedImage;
                        } else {
                            slot = slotImage;
                        }

                        int slotY = this.listTop + top + this.itemSpacing * index;
                        g.a(slot, (colorLight - slot.b()) >> 1, slotY, 0);
                        textDrawer.drawOutlinedText(g, this.itemLabels[index],
                                (colorLight - textDrawer.measureWidth(g, this.itemLabels[index])) >> 1,
                                GameUtils.scaleForDevice(8) + slotY, 16777215, 11223821);
                    }
                }
                break;
            }
            case 3: {
                int left = (colorLight - panelWidth) >> 1;
                int top = (colorDark - panelHeight) >> 1;
                // The same animated panel is used as in state 2; nothing inside it is drawn until
                // the animation reports finished.
                if (drawPanelAtTop(g, top, true)) {
                    int textWidth = panelWidth - GameUtils.scaleSize(60);
                    int textX = (colorLight - textWidth) >> 1;
                    int textY = GameUtils.scaleSize(25) + top;
                    g.a(5515520);
                    g.e(textX, textY, textWidth, colorDark);
                    textDrawer.drawWrappedDefault(g, this.message, textX, textY);
                    g.b();
                    int x = GameUtils.scaleForDevice(18) + left;
                    int iconY = top + GameUtils.scaleSize(75);
                    j icon;
                    if (this.isStaminaMode) {
                        icon = staminaIcon;
                    } else {
                        icon = soulIcon;
                    }
                    g.a(icon, x, iconY, 0);
                    x += icon.b() + GameUtils.scaleSize(10);
                    g.a(8206353);
                    // 数值以异或方式存储
                    textDrawer.drawText(g, "拥有物品数量：" + (petData.checksum ^ HeroInfo.xorKey), x, iconY);
                    int lineY = iconY + GameUtils.scaleSize(30);

                    // The buy line shows only when the owned count is zero or less. The slider is
                    // built from two pieces so the bar is sliderWidth wide whatever the image
                    // width: the left piece comes from the image start and the right piece from
                    // its end. With sliderWidth 170, the left piece is 89 wide (85+4), and the
                    // right piece is 85 wide, taken from imageWidth-85.
                    if ((petData.checksum ^ HeroInfo.xorKey) <= 0) {
                        int sliderWidth = GameUtils.scaleForDevice(170);
                        int imageWidth = this.sliderImage.b();
                        int imageHeight = this.sliderImage.c();
                        int sliderX = x - GameUtils.scaleForDevice(4);
                        int sliderY = lineY - GameUtils.scaleForDevice(3);
                        GameUtils.drawImage(g, sliderImage, sliderX, sliderY, 0, 0, (sliderWidth >> 1) + 4, imageHeight);
                        GameUtils.drawImage(g, sliderImage, sliderX + (sliderWidth >> 1), sliderY, imageWidth - (sliderWidth >> 1), 0, sliderWidth >> 1, imageHeight);

                        x += GameUtils.scaleForDevice(2);
                        g.a(16676672);
                        textDrawer.drawText(g, "购买商品价格：", x, lineY);
                        j coinIcon = this.shopEntry.isEquipped ? this.coinIconB : this.coinIconA;
                        int coinY = this.shopEntry.isEquipped ? lineY - GameUtils.scaleSize(8) : lineY - GameUtils.scaleSize(4);
                        g.a(coinIcon, GameUtils.scaleSize(95) + x, coinY, 0);
                        g.a(16634968);

                        textDrawer.drawText(g, String.valueOf(this.shopEntry.count), GameUtils.scaleSize(130) + x, lineY);
                        // The current-to-max line moves down a row only when the buy line was
                        // drawn.
                        lineY = GameUtils.scaleSize(30) + lineY;
                    }

                    // Shows the current value and then, after " -> ", the maximum, both xored back
                    // from HeroInfo.
                    HeroInfo player = GameConfig.player;
                    String valueText;
                    if (this.isStaminaMode) {
                        valueText = "体力：" + (player.mpCurrent ^ HeroInfo.xorKey);
                    } else {
                        valueText = "武魂：" + (player.spCurrent ^ HeroInfo.xorKey);
                    }

                    g.a(8206353);
                    textDrawer.drawText(g, valueText, x, lineY);
                    int arrowX = textDrawer.measureWidth(g, valueText) + x;
                    g.a(16711680);
                    textDrawer.drawText(g, this.isStaminaMode ? " -> " + (player.mpMax ^ HeroInfo.xorKey)
                            : " -> " + (player.spMax ^ HeroInfo.xorKey), arrowX, lineY);
                    // The one action slot is highlighted when selectedIndex is 0.
                    j slot = this.hasSelection && this.selectedIndex == 0 ? slotSelectedImage : slotImage;
                    int slotY = top + listTop;
                    g.a(slot, (colorLight - slot.b()) >> 1, slotY, 0);
                    int buttonWidth = this.scrollBarImage.b();
                    int buttonHeight = this.scrollBarImage.c() >> 1;
                    // 没有物品时显示"购买并使用"，否则显示"使用"
                    GameUtils.drawImage(g, scrollBarImage, (colorLight - buttonWidth) >> 1, slotY + GameUtils.scaleForDevice(4), 0,
                            buttonHeight * ((petData.checksum ^ HeroInfo.xorKey) == 0 ? 0 : 1), buttonWidth, buttonHeight);
                    int hintY = GameUtils.scaleForDevice(195) + top;
                    g.a(this.hintImage, colorLight >> 1, hintY, 17);
                    int tipY = hintY + (this.hintImage.c() + GameUtils.scaleForDevice(4));
                    // Tip text uses spacing 8, which is reset to 1 afterwards.
                    TextRenderer.setSpacing(8);
                    // The tip area is as wide as the first tip line and five line heights tall;
                    // the wrapped second part is drawn inside it.
                    int tipWidth = textDrawer.measureWidth(g, "每天12:30-13:00、18:30-19:00");
                    int tipHeight = textDrawer.getLineSpacing(g) * 5;
                    int tipX = (colorLight - tipWidth) >> 1;
                    g.e(tipX, tipY, tipWidth, tipHeight);
                    g.a(8206353);
                    textDrawer.drawText(g, "体力、武魂会随时间自动恢复", tipX, tipY);
                    int tipLineY = tipY + textDrawer.getLineSpacing(g);
                    g.a(10697755);
                    textDrawer.drawWrappedDefault(g, new StringBuilder().append("每天12:30-13:00、18:30-19:00").append("|时间段内登录游戏便可回满体力、武魂").toString(), tipX, tipLineY);
                    g.b();
                    TextRenderer.setSpacing(1);

                    // 右上角关闭按钮
                    int closeX = colorLight - ((colorLight - panelWidth) >> 1) - GameUtils.scaleForDevice(5);
                    int closeY = top + GameUtils.scaleForDevice(5);
                    // findTouchedChoice tests a box of chooseIconB's size centered on this same
                    // point, and selectedIndex 2 highlights it.
                    g.a(this.hasSelection && this.selectedIndex == 2 ? chooseIconB : chooseIconA, closeX, closeY, 3);
                }
                break;
            }
            // The bag-full layout uses fixed offsets instead of listTop and itemSpacing. Each row
            // draws one third of listBackImage, so showBagFull, which loads it, must run before
            // this state is drawn.
            case 5: {
                int width = panelWidth;
                int height = GameUtils.scaleForDevice(230);
                int top = (colorDark - height) >> 1;
                if (drawPanelCentered(g, top, width, height, true)) {
                    g.a(5515520);
                    textDrawer.drawTextDefault(g, this.message, (colorLight - textDrawer.measureWidth(g,
                            this.message)) >> 1, GameUtils.scaleForDevice(24) + top);
                    int slotY = top + GameUtils.scaleForDevice(54);
                    int step = GameUtils.scaleForDevice(54);
                    int iconWidth = this.listBackImage.b();
                    // Frame height is one third of the image, and row index picks the frame: row 1
                    // draws rows iconHeight to 2*iconHeight of the image.
                    int iconHeight = this.listBackImage.c() / 3;

                    for (int index = 0; index < 3; ++index) {
                        g.a(this.hasSelection && this.selectedIndex == index ? slotSelectedImage : slotImage, colorLight >> 1, slotY, 17);
                        GameUtils.drawImage(g, listBackImage, (colorLight - iconWidth) >> 1, slotY, 0, iconHeight * index, iconWidth, iconHeight);
                        slotY += step;
                    }
                }
                break;
            }
            default: 
                break;
        }
    }

    /**
     * Places tipCornerImage at the four corners of a rectangle inset a scaled 8 on every side and
     * a further 5 horizontally. The top-left copy is drawn directly and the other three go through
     * drawImageClipped with codes 2, 1 and 3.
     */
    public final void drawFrame(h g, int x, int y, int width, int height) {
        int inset = GameUtils.scaleForDevice(5);
        int left = x + GameUtils.scaleForDevice(8);
        int top = y + GameUtils.scaleForDevice(8);
        int innerWidth = width - GameUtils.scaleForDevice(16);
        int innerHeight = height - GameUtils.scaleForDevice(16);
        int cornerWidth = this.tipCornerImage.b();
        int cornerHeight = this.tipCornerImage.c();
        g.a(this.tipCornerImage, left + inset, top, 0);
        GameUtils.drawImageClipped(g, this.tipCornerImage, 0, 0, cornerWidth, cornerHeight, 2, left + innerWidth - inset, top, 24);
        GameUtils.drawImageClipped(g, this.tipCornerImage, 0, 0, cornerWidth, cornerHeight, 1, left + inset, top + innerHeight, 36);
        GameUtils.drawImageClipped(g, this.tipCornerImage, 0, 0, cornerWidth, cornerHeight, 3, left + innerWidth - inset, top + innerHeight, 40);
    }

    /**
     * Uses withCorners for both the panel corners and the inner frame corners.
     */
    public final void drawPanel(h g, int x, int y, int width, int height, boolean withCorners, boolean withTrack) {
        drawPanelFull(g, x, y, width, height, withCorners, withCorners, withTrack);
    }

    /**
     * Draws frameImage twice, each copy scaled to half the width and the full height and
     * overlapping by the inset. For example, a 270-wide panel over a 100-wide image gives scaleX
     * 135/100 = 1.35. Corner pieces, the inner frame and the top track are then added according to
     * the flags.
     */
    public final void drawPanelFull(h g, int x, int y, int width, int height, boolean withCorners, boolean withFrame, boolean withTrack) {
        int inset = GameUtils.scaleForDevice(5);
        int frameWidth = this.frameImage.b();
        int frameHeight = this.frameImage.c();
        float scaleX = (float) (width >> 1) / frameWidth;
        float scaleY = (float) height / frameHeight;
        g.b(this.frameImage, x + inset, y, 0, scaleX, scaleY);
        g.a(this.frameImage, (width >> 1) + x - inset, y, 0, scaleX, scaleY);
        if (withCorners) {
            int cornerInset = GameUtils.scaleForDevice(5);
            int left = x + GameUtils.scaleForDevice(11);
            int top = y + GameUtils.scaleForDevice(8);
            int innerWidth = width - GameUtils.scaleForDevice(22);
            int innerHeight = height - GameUtils.scaleForDevice(16);
            int cornerWidth = this.panelCornerTop.b();
            int cornerHeight = this.panelCornerTop.c();
            g.a(this.panelCornerTop, left + cornerInset, top, 0);
            g.a(this.panelCornerBottom, left + cornerInset, top + innerHeight, 36);
            GameUtils.drawImageClipped(g, this.panelCornerTop, 0, 0, cornerWidth, cornerHeight, 2, left + innerWidth - cornerInset, top, 24);
            GameUtils.drawImageClipped(g, this.panelCornerBottom, 0, 0, cornerWidth, cornerHeight, 2, left + innerWidth - cornerInset, top + innerHeight, 40);
        }

        if (withFrame) {
            drawFrame(g, x, y, width, height);
        }

        // Crops the middle trackWidth columns of trackImage. A 300-wide image with trackWidth 260
        // is cropped from x=20.
        if (withTrack) {
            int trackWidth = width - (inset << 1);
            GameUtils.drawImage(g, this.trackImage, x + inset, y, (this.trackImage.b() - trackWidth) >> 1, 0, trackWidth, this.trackImage.c());
        }
    }

    /**
     * Builds the expand-bag question from the player's critRate (space count) and evade (crystal
     * cost) fields and the bag kind.
     */
    public final void showExpandBagPrompt(boolean battle) {
        StringBuilder builder = new StringBuilder();
        builder.append("扩充{").append(battle ? "战斗" : "材料").append("宠物背包}").append(GameConfig.player.critRate).append("个空间，需要").append(GameConfig.player.evade).append("个晶魂，是否扩充？");
        // showPrompt resets promptType to 0, so the type 4 has to be assigned after it.
        showPrompt(builder.toString());
        this.promptType = 4;
        this.isBattle = battle;
    }

    /**
     * Same list-panel size as drawPanelAtTop, but without corner pieces.
     */
    public final boolean drawPanelAtY(h g, int y) {
        return drawPanelAtTop(g, y, false);
    }

    /**
     * Draws one frame of the text-box animation and advances animSteps. Opening draws steps 0 to
     * 3: a thin bar a tenth of the height, a half-height bar with two lines, the gauge at full
     * height, then the gauge at 0.9 height. After that animateIn clears, and later calls draw the
     * full gauge and return true. Closing from animSteps 3 draws steps 2, 1 and 0, then nothing
     * once the step is negative, and returns false throughout.
     */
    public final boolean drawProgressBar(h g, int y, int height) {
        boolean finished = false;
        // The flag is captured before the step, so the opening frame that clears animateIn is
        // still drawn as an animation frame.
        boolean wasAnimatingIn = this.animateIn;
        int step = this.animSteps;
        if (this.animateIn || this.animateOut) {
            if (this.animateIn) {
                ++this.animSteps;
                if (this.animSteps >= 4) {
                    this.animateIn = false;
                }
            } else {
                // While closing, the step is decremented before drawing, so a preset of 3 draws
                // frame 2 first.
                --step;
                --this.animSteps;
            }
        }

        if (step >= 0) {
            int centerY = y + (height >> 1);
            boolean animating = wasAnimatingIn || this.animateOut;
            if (animating && step == 0) {
                // 动画第一帧：细黑条
                int barHeight = height / 10;
                g.a(-16777216, 0, centerY - (barHeight >> 1), colorLight, barHeight);
            } else if (animating && step == 1) {
                // 动画第二帧：半高黑条加两条边线
                int barHeight = height >> 1;
                int barY = centerY - (barHeight >> 1);
                g.a(-16777216, 0, barY, colorLight, barHeight);
                int lineHeight = GameUtils.scaleForDevice(2);
                g.a(8487297);
                g.c(0, barY + lineHeight, colorLight, lineHeight);
                g.c(0, barY + barHeight - (lineHeight << 1), colorLight, lineHeight);
            } else {
                float scale = (float) height / this.gaugeImage.c();
                float scaleY = animating && step == 3 ? scale * 0.9F : scale;

                g.b(this.gaugeImage, colorLight >> 1, centerY, 3, 1.0F, scaleY);
                if (!animating) {
                    finished = true;
                }
            }
        }

        return finished;
    }

    /**
     * Forwards with withTrack set, so the track strip is always drawn.
     */
    public final boolean drawPanelCentered(h g, int y, int width, int height, boolean withCorners) {
        return drawAnimatedPanel(g, y, width, height, withCorners, true);
    }

    /**
     * Two-step grow/shrink animation, where the shown size is (animSteps+1)/2 of the full size.
     * Opening draws half size, then full size, and clears animateIn at 2. Closing from 1 draws
     * full size, then half, then nothing once the size reaches zero. The full panel is drawn
     * within the shown area, with the border frame around that area, so it appears to grow from
     * the center. It returns true only when no animation is running.
     */
    public final boolean drawAnimatedPanel(h g, int y, int width, int height, boolean withCorners, boolean withTrack) {
        int shownWidth;
        int shownHeight;
        boolean finished = true;
        if (!this.animateIn && !this.animateOut) {
            shownHeight = height;
            shownWidth = width;
        } else {
            // A 270-wide panel is drawn 135 wide at step 0 and 270 wide at step 1.
            shownWidth = (this.animSteps + 1) * width / 2;
            shownHeight = (this.animSteps + 1) * height / 2;
            if (this.animateIn) {
                ++this.animSteps;
                if (this.animSteps >= 2) {
                    this.animateIn = false;
                }
            } else {
                --this.animSteps;
            }

            finished = false;
        }

        // A step that has counted below zero while closing gives a size of zero or less, and
        // nothing is drawn.
        if (shownWidth > 0 && shownHeight > 0) {
            int inset = GameUtils.scaleForDevice(5);
            int left = (colorLight - shownWidth) >> 1;
            g.e(left + inset, y, shownWidth - (inset << 1), shownHeight);
            drawPanel(g, (colorLight - width) >> 1, y, width, height, withCorners, withTrack);
            g.b();
            drawBorderFrame(g, left, y, shownWidth, shownHeight);
        }

        return finished;
    }

    public final boolean drawPanelAtTop(h g, int y, boolean withCorners) {
        return drawPanelCentered(g, y, panelWidth, panelHeight, withCorners);
    }

    /**
     * Hit-tests list panels (states 2 and 3) with drawState's layout. In state 3 the close icon is
     * tested first and returns 2, even where it overhangs the panel edge. Otherwise it returns
     * itemCount outside the panel, -1 in the gaps between rows, and the row index on a row.
     */
    public final int findTouchedChoice(int x, int y) {
        int width = panelWidth;
        int height = panelHeight;
        int left = (colorLight - width) >> 1;
        int top = (colorDark - height) >> 1;
        if (state == 3) {
            int closeX = colorLight - ((colorLight - width) >> 1) - GameUtils.scaleForDevice(5);
            int closeY = GameUtils.scaleForDevice(5) + top;
            if (GameUtils.inRect(x, y, closeX - (chooseIconB.b() >> 1), closeY - (chooseIconB.c() >> 1), chooseIconB.b(), chooseIconB.c())) {
                return 2;
            }
        }

        if (!GameUtils.inRect(x, y, left, top, width, height)) {
            return this.itemCount;
        } else {
            int slotWidth = slotImage.b();
            int slotX = (colorLight - slotWidth) >> 1;
            int listY = top + this.listTop;
            if (GameUtils.inRect(x, y, slotX, listY, slotWidth, this.itemSpacing * this.itemCount)) {
                // Finds the row from the distance below the list top, then rejects the gap under
                // each row. With list top 200, spacing 50 and row height 40, y=245 gives index 0
                // but lies past 240, so it returns -1; y=255 gives row 1.
                int index = (y - listY) / this.itemSpacing;
                return y > this.itemSpacing * index + listY + slotImage.c() ? -1 : index;
            } else {
                return -1;
            }
        }
    }

    /**
     * Sets the list-panel size to a scaled 264 by 315 and loads the images needed by drawTextBox,
     * drawConfirmPrompt and findTouchedButton.
     */
    public final void loadImages() {
        panelWidth = GameUtils.scaleForDevice(264);
        panelHeight = GameUtils.scaleForDevice(315);
        this.gaugeImage = this.resources.fetchImage(2069);
        this.capImage = this.resources.fetchImage(2389);
        this.stripeImage = this.resources.fetchImage(2068);
    }

    /**
     * Restarts the flash only when none is running or the text changes; repeating the same text
     * while it shows keeps the current frame.
     */
    public final void showCenterText(String value) {
        if (!this.textActive || !value.equals(this.pendingText)) {
            this.textActive = true;
            this.pendingText = value;
            this.animStep = 0;
        }
    }

    /**
     * Draws one frame of the flash message and advances it, so pendingText must be set and callers
     * check textActive first. At step 0 the box is half width, text appears from step 2, and steps
     * 14 to 16 raise the box and fade it with alphas. After step 16 the flash ends and pendingText
     * is cleared.
     */
    public final void drawFlashText(h g) {
        int[] alphas = new int[]{178, 102, 51};
        int textWidth = textDrawer.measureWidth(g, this.pendingText);
        int boxHeight = GameUtils.scaleSize(34);
        int boxWidth = textWidth + GameUtils.scaleSize(40);
        if (this.animStep == 0) {
            boxWidth >>= 1;
        }
        int boxX = (colorLight - boxWidth) >> 1;
        int boxY = (colorDark - boxHeight) >> 1;
        // 最后三帧上移并逐渐透明
        if (this.animStep > 13) {
            // The lift is animStep-13 scaled 6-pixel steps, and the alpha index is animStep-14. At
            // step 15 that is 12 pixels at scale 1 and alpha 102.
            boxY -= (this.animStep - 16 + 3) * GameUtils.scaleSize(6);
            g.a(80, 55, 41, alphas[this.animStep - 16 + 2]);
        } else {
            g.a(5257001);
        }

        g.c(boxX, boxY, boxWidth, boxHeight);
        if (this.animStep > 13) {
            g.a(255, 255, 255, alphas[this.animStep - 16 + 2]);
        } else {
            g.a(16777215);
        }

        g.d(boxX, boxY, boxWidth, boxHeight);
        if (this.animStep > 13) {
            g.a(205, 255, 160, alphas[this.animStep - 16 + 2]);
        } else {
            g.a(13500320);
        }

        if (this.animStep > 1) {
            textDrawer.drawText(g, this.pendingText, (colorLight - textDrawer.measureWidth(g, this.pendingText)) >> 1, boxY + GameUtils.scaleSize(10));
        }

        ++this.animStep;
        if (this.animStep > 16) {
            this.textActive = false;
            this.pendingText = null;
        }
    }

    /**
     * Tiles the edge images around a rectangle and draws the four corner images last, on top. The
     * rectangle is inset a scaled 3 horizontally and grown 3 vertically, so x=100 and width 270 at
     * scale 1 give left 103 and outer width 264. Each run of sides or edges is limited to the span
     * between the corners.
     */
    public final void drawBorderFrame(h g, int x, int y, int width, int height) {
        int inset = GameUtils.scaleForDevice(5);
        int left = x - (GameUtils.scaleForDevice(2) - inset);
        int top = y - GameUtils.scaleForDevice(3);
        int outerWidth = width + (GameUtils.scaleForDevice(4) - (inset << 1));
        int outerHeight = height + GameUtils.scaleForDevice(6);
        int cornerWidth = this.buttonImages[0].b() - 4;
        int cornerHeight = this.buttonImages[0].c() - 4;
        int innerLeft = left + cornerWidth;
        int innerTop = top + cornerHeight;
        int innerWidth = outerWidth - (cornerWidth << 1);
        int innerHeight = outerHeight - (cornerHeight << 1);
        this.borderImages[2].b();
        int sideHeight = this.borderImages[2].c();
        // Rounds the tile count up. Inner height 100 with sideHeight 24 gives 100/20 = 5, and
        // since 5*20 is not less than 100 no extra tile is added.
        int sideCount = innerHeight / (sideHeight - 4);
        if ((sideHeight - 4) * sideCount < innerHeight) {
            ++sideCount;
        }

        g.e(left, innerTop, outerWidth, innerHeight);

        for (int index = 0; index < sideCount; ++index) {
            g.a(this.borderImages[2], left, (sideHeight - 2) * index + innerTop, 0);
            g.a(this.borderImages[3], left + outerWidth, (sideHeight - 2) * index + innerTop, 24);
        }

        g.b();
        int edgeWidth = this.borderImages[0].b();
        this.borderImages[0].c();
        int edgeCount = innerWidth / (edgeWidth - 4);
        if ((edgeWidth - 4) * edgeCount < innerWidth) {
            ++edgeCount;
        }

        g.e(innerLeft, top, innerWidth, outerHeight);

        for (int index = 0; index < edgeCount; ++index) {
            g.a(this.borderImages[0], (edgeWidth - 2) * index + innerLeft, top, 20);
            g.a(this.borderImages[1], (edgeWidth - 2) * index + innerLeft, top + outerHeight, 36);
        }

        g.b();
        g.a(this.buttonImages[0], left, top, 0);
        g.a(this.buttonImages[1], left + outerWidth, top, 24);
        g.a(this.buttonImages[2], left, top + outerHeight, 36);
        g.a(this.buttonImages[3], left + outerWidth, top + outerHeight, 40);
    }

    /**
     * Sets up the bag-full panel: icon strip, message and labels. listTop becomes the message
     * height plus scaled 45, but at least 65, and itemSpacing shares the rest of the panel among
     * the rows. With a 20-high message at scale 1, listTop is 65 and spacing is (315-65-30)/3 =
     * 73. The state ends at 5, so drawing goes to case 5.
     */
    public final void showBagFull(boolean battle) {
        listBackImage = resources.getImage(3035);
        String[] labels = new String[]{"宠物合成", "出售宠物", "扩充背包"};
        String prompt = new StringBuilder("{").append(battle ? "战斗" : "材料").append("宠物背包}已满，请先整理背包").toString();
        this.state = 2;
        this.message = prompt;
        this.itemCount = labels.length;
        this.itemLabels = labels;
        this.listTop = GameUtils.scaleSize(35);
        int minListTop = GameUtils.scaleSize(65);
        // The prompt is built from literals just above, so this branch always runs.
        if (prompt != null && !prompt.equals("")) {
            int margin = GameUtils.scaleSize(23);
            int textWidth = panelWidth - (margin << 1);
            // Measured with TextRenderer.fontMedium because no graphics object is available when
            // the panel is set up.
            int textHeight = textDrawer.measureLines(TextRenderer.fontMedium, this.message, textWidth);
            this.listTop = textHeight + GameUtils.scaleSize(10) + this.listTop;
            if (this.listTop < minListTop) {
                this.listTop = minListTop;
            }
        }

        this.itemSpacing = (panelHeight - this.listTop - GameUtils.scaleSize(30)) / this.itemCount;
        this.promptType = 0;
        this.animateIn = true;
        this.animSteps = 0;
        loadFrameImages();
        this.state = 5;
        this.isBattle = battle;
    }

    /**
     * Hit-tests the confirm buttons at the positions drawConfirmPrompt uses: 0 for the left one, 1
     * for the mirrored right one, and -1 otherwise or while the box is still animating.
     */
    public final int findTouchedButton(int x, int y) {
        if (this.promptHeight <= 0) {
            return -1;
        } else {
            int top = (colorDark - this.promptHeight) >> 1;
            int buttonX = GameUtils.scaleForDevice(48);
            int buttonY = top + this.promptHeight - GameUtils.scaleForDevice(28);
            int buttonWidth = this.capImage.b();
            int buttonHeight = this.capImage.c();
            return GameUtils.inRect(x, y, buttonX, buttonY, buttonWidth, buttonHeight) ? 0
                    : (GameUtils.inRect(x, y, colorLight - buttonX - buttonWidth, buttonY, buttonWidth, buttonHeight) ? 1 : -1);
        }
    }

    /**
     * Loads the frame, row, corner, border and track images shared by every panel; it must run
     * before any panel or border is drawn.
     */
    public final void loadFrameImages() {
        this.frameImage = resources.getImage(2092);
        this.slotImage = resources.getImage(2433);
        this.slotSelectedImage = resources.getImage(2434);
        this.buttonImages = new j[4];
        this.buttonImages[0] = resources.getImage(2984);
        this.buttonImages[1] = resources.getImage(2985);
        this.buttonImages[2] = resources.getImage(2991);
        this.buttonImages[3] = resources.getImage(2986);
        this.borderImages = new j[4];
        this.borderImages[0] = resources.getImage(2990);
        this.borderImages[1] = resources.getImage(2987);
        this.borderImages[2] = resources.getImage(2988);
        this.borderImages[3] = resources.getImage(2989);
        this.tipCornerImage = resources.getImage(3006);
        this.panelCornerTop = resources.getImage(3007);
        this.panelCornerBottom = resources.getImage(3008);
        this.trackImage = resources.getImage(3036);
    }

    public final void showPrompt(String value) {
        state = 1;
        message = value;
        this.promptHeight = 0;
        this.promptType = 0;
        this.animateIn = true;
        this.animSteps = 0;
    }

    public final void drawCurrentPanel(h g) {
        drawTextBox(g, this.text, false);
    }

    /**
     * Drops the images loaded by loadFrameImages apart from frameImage. The loop runs only while
     * buttonImages is set, so a second call skips it, and borderImages is walked with
     * buttonImages' length, both being 4.
     */
    public final void releaseFrameImages() {
        // 每张图片各释放一次
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.slotImage = null;
        this.slotSelectedImage = null;
        this.tipCornerImage = null;
        this.panelCornerTop = null;
        this.panelCornerBottom = null;
        this.trackImage = null;
        if (this.buttonImages != null) {
            for (int index = 0; index < this.buttonImages.length; ++index) {
                this.resources.prepare();
                this.resources.prepare();
                this.buttonImages[index] = null;
                this.borderImages[index] = null;
            }

            this.buttonImages = null;
        }
    }

    /**
     * Draws the confirm box and keeps its height for findTouchedButton. The buttons are added only
     * once the box is open, the right one mirrored at colorLight-buttonX. The top half of
     * stripeImage labels the left button and the bottom half labels the right one.
     */
    public final void drawConfirmPrompt(h g) {
        this.promptHeight = drawTextBox(g, this.message, true);
        if (this.promptHeight > 0) {
            int top = (colorDark - this.promptHeight) >> 1;
            int buttonX = GameUtils.scaleForDevice(48);
            int buttonY = top + this.promptHeight - GameUtils.scaleForDevice(28);
            g.a(this.capImage, buttonX, buttonY, 0);
            g.a(this.capImage, colorLight - buttonX, buttonY, 24);
            int labelWidth = this.stripeImage.b();
            int labelHeight = this.stripeImage.c() >> 1;
            int labelOffsetX = (this.capImage.b() - labelWidth) >> 1;
            int labelY = buttonY + ((this.capImage.c() - labelHeight) >> 1);
            GameUtils.drawImage(g, stripeImage, buttonX + labelOffsetX, labelY, 0, 0, labelWidth, labelHeight);
            GameUtils.drawImage(g, stripeImage, colorLight - buttonX - this.capImage.b() + labelOffsetX, labelY, 0, labelHeight, labelWidth, labelHeight);
        }

    }

    /**
     * True for any panel state; setMessage text and the flash message leave state at 0 and do not
     * count.
     */
    public final boolean isShowing() {
        return state != 0;
    }

    public final boolean isActive() {
        return isShowing();
    }

    /** Closes what shows, a panel or a message; with nothing showing there is nothing to close. */
    public final void beginClose() {
        // Text from setMessage counts as open through hasTitle even though state is 0.
        if (hasTitle || isShowing()) {
            startCloseAnimation();
        }
    }

    public final void loadSlotImages() {
        loadFrameImages();
    }

    public final void releaseImages() {
        releaseFrameImages();
    }

    /**
     * Presets animSteps for counting down: 3 for states 0 and 1, whose boxes use drawProgressBar's
     * four frames, and 1 for panels using drawAnimatedPanel's two. state itself is left unchanged.
     */
    public final void startCloseAnimation() {
        this.animateOut = true;
        this.animSteps = state <= 1 ? 3 : 1;
    }

    /**
     * Drops the bag-full strip if it was loaded, the frame images, and the nine icons loaded by
     * readState, then hides the panel and clears the message and list. loadFrameImages must run
     * again before reopening.
     */
    public final void release() {
        if (this.listBackImage != null) {
            this.resources.prepare();
            this.listBackImage = null;
        }

        releaseFrameImages();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.resources.prepare();
        this.coinIconA = null;
        this.coinIconB = null;
        this.soulIcon = null;
        this.staminaIcon = null;
        this.chooseIconA = null;
        this.chooseIconB = null;
        this.sliderImage = null;
        this.scrollBarImage = null;
        this.hintImage = null;
        this.state = 0;
        this.message = null;
        this.itemCount = 0;
        this.itemLabels = null;
    }

    public final void showCrystalShortage() {
        // showPrompt resets promptType, so each type is set after calling it.
        showPrompt("晶魂不足，是否进入充值界面进行充值？");
        this.promptType = 1;
    }

    public final void showGoldShortage() {
        showPrompt("金币不足，是否前往摇钱树？");
        this.promptType = 2;
    }

    public final void showLeaveDungeonConfirm() {
        showPrompt("当前处于副本战斗准备中，此时跳转界面将退出副本，且不返还体力，是否跳转？");
        this.promptType = 3;
    }

    /** Message box with the given text: same as setMessage. */
    public final void showMessage(String value) {
        setMessage(value);
    }

    /** Short flash text: same as showCenterText. */
    public final void showToast(String value) {
        showCenterText(value);
    }

    /** Short flash text: same as showCenterText. */
    public final void showTip(String value) {
        showCenterText(value);
    }

    /** Yes/no prompt, answered through onResult: same as showPrompt. */
    public final void showText(String value) {
        showPrompt(value);
    }

    /** Yes/no prompt, answered through onResult: same as showPrompt. */
    public final void showConfirm(String value) {
        showPrompt(value);
    }

    /** Message box with the given text: same as setMessage. */
    public final void showDialog(String value) {
        setMessage(value);
    }

    /** Message box with the given text: same as setMessage. */
    public final void showNotice(String value) {
        setMessage(value);
    }
}
