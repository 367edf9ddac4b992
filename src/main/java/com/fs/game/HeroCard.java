package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.c;
import javax.microedition.lcdui.j;

public final class HeroCard implements Comparable {
    private static j starImage;
    private static j barImage;
    private static j frameImage;
    public int slot;
    public int groupIndex;
    /** In the player's squad (HeroInfo.readSquad); groupIndex is then its squad slot. */
    public boolean grouped;

    public String name;
    public int typeId;
    public int portraitId;
    public int baseImageId;
    public int costValue;
    public int priceValue;
    public int gradeValue;

    public int frameIndex;

    public javax.microedition.lcdui.j baseImage;
    public javax.microedition.lcdui.j overlayImage;
    public javax.microedition.lcdui.j sideBadgeImage;
    public static final int[] sideBadgeIds = { 0, 2358, 2357, 2359 };

    public int starCount;
    public int rankId;
    public static final int[] levelIconIds = { 2292, 2292, 2294, 2293, 2295, 2290, 2291 };

    // Values marked with HeroInfo.xorKey are stored masked in memory.
    public int exp;
    public int expMax;
    public int level;
    public int lifeValue;
    public int powerValue;
    public int attackValue;
    public int defenseValue;
    public int sortOrder;

    public boolean isElite;
    public boolean isSpecial;
    public boolean isFree;

    public boolean hasPassive;
    public String passiveName;
    public String passiveDesc;

    public boolean hasSkillInfo;
    public String skillName;
    public String skillDesc;

    public int dataPos;
    public int attackBase;
    public int defenseBase;
    public int speedBase;
    public int intelBase;
    public boolean isEnabled;
    public boolean isHidden;
    public boolean isDisabled;
    public boolean isRare;
    public final boolean isExempt() { return isFree || colorIndex == 0; }

    private int portraitOffsetX;
    private int portraitOffsetY;
    private int statA;
    private int statB;
    private int statC;
    private int statD;
    private boolean isScaled;
    private int customIconId;

    public int colorIndex;
    public int advanceLevel;
    public int levelLimit;
    private final int maxLevelCap = 10;

    private final int cardWidth = UiConstants.screenWidth;
    private final int cardHeight = UiConstants.screenHeight;

    public j portraitImage;
    public j customIcon;

    private j pipImage;
    private j colorTabImage;
    private j advanceBgImage;
    private j advanceImage;
    private j passiveIcon;
    private j skillIcon;
    private j expBarImage;

    private j backgroundImage;
    private j shadowImage;
    private j coverImage;

    private j panelImage;
    private j footerImage;
    private j[] frameParts;

    private int titleX;
    private int titleY;
    private int badgeX;
    private int badgeY;

    private TextRenderer painter;

    public HeroCard() {
        this.groupIndex = -1;
        this.painter = TextRenderer.getInstance();
    }

    public HeroCard(int slot) {
        this.groupIndex = -1;
        this.painter = TextRenderer.getInstance();
        this.slot = slot;
        this.readRecord(slot);
    }

    // Each record is 26 bytes long, after a 2-byte header.
    private void readRecord(int slot) {
        FishBufferReader reader = new FishBufferReader(ExtraItemManager.getInstance().data);
        reader.readPos = (slot - 1) * 26 + 2;
        this.dataPos = reader.readByte();
        this.portraitOffsetX = GameUtils.scaleForDevice(reader.readShort());
        this.portraitOffsetY = GameUtils.scaleForDevice(reader.readShort());
        this.attackBase = GameUtils.scaleForDevice(reader.readShort());
        this.defenseBase = GameUtils.scaleForDevice(reader.readShort());
        this.speedBase = GameUtils.scaleForDevice(reader.readShort());
        this.intelBase = GameUtils.scaleForDevice(reader.readShort());
        this.isEnabled = reader.readBoolean();
        this.statA = GameUtils.scaleForDevice(reader.readShort());
        this.statB = GameUtils.scaleForDevice(reader.readShort());
        this.statC = GameUtils.scaleForDevice(reader.readShort());
        this.statD = GameUtils.scaleForDevice(reader.readShort());
        this.isScaled = reader.readBoolean();
        this.customIconId = reader.readShort();
        this.isHidden = reader.readBoolean();
    }

    private void drawStatCell(javax.microedition.lcdui.h g, int value, int x, int y, boolean flagged) {
        if (!flagged) {
            g.a(16706470);
            TextRenderer.drawNumberWithPad(g, value, x, y, 1);
        } else {
            this.painter.drawOutlinedNumber(g, value, x, y);
        }
    }

    public final void loadBaseImages() {
        ResourceDownloader d = ResourceDownloader.getInstance();
        this.baseImage = d.getImage(this.baseImageId);
        int idx = this.starCount - 1;
        if (idx >= levelIconIds.length) {
            idx = levelIconIds.length - 1;
        }

        this.overlayImage = d.getImage(levelIconIds[idx]);
        idx = this.frameIndex;
        if (idx >= sideBadgeIds.length) {
            idx = sideBadgeIds.length - 1;
        }

        if (sideBadgeIds[idx] != 0) {
            this.sideBadgeImage = d.getImage(sideBadgeIds[idx]);
        }

    }

    public final void readFromStream(FishBufferReader reader) {
        this.typeId = reader.readInt();
        this.name = reader.readString();
        this.slot = reader.readInt();
        this.readRecord(this.slot);
        this.portraitId = reader.readInt();
        this.baseImageId = reader.readInt();
        this.starCount = reader.readInt();
        this.expMax = reader.readInt();
        this.powerValue = reader.readInt() ^ HeroInfo.xorKey;
        this.rankId = reader.readInt();
        this.level = reader.readInt() ^ HeroInfo.xorKey;
        this.exp = reader.readInt();
        this.lifeValue = reader.readInt() ^ HeroInfo.xorKey;
        this.attackValue = reader.readInt() ^ HeroInfo.xorKey;
        this.defenseValue = reader.readInt() ^ HeroInfo.xorKey;
        this.isElite = reader.readBoolean();
        this.isSpecial = reader.readBoolean();
        reader.readInt();
        this.levelLimit = reader.readInt() - 1 ^ HeroInfo.xorKey;
        this.hasPassive = reader.readBoolean();
        if (this.hasPassive) {
            this.passiveName = reader.readString();
            this.passiveDesc = reader.readString();
        }

        this.hasSkillInfo = reader.readBoolean();
        if (this.hasSkillInfo) {
            this.skillName = reader.readString();
            this.skillDesc = reader.readString();
        }

        this.colorIndex = reader.readInt();
        this.costValue = reader.readInt();
        this.gradeValue = reader.readInt();
        this.priceValue = reader.readInt();
        this.isFree = reader.readBoolean();
        this.isRare = reader.readBoolean();
        this.advanceLevel = reader.readInt();
        this.frameIndex = reader.readByte();
    }

    public final void drawCard(javax.microedition.lcdui.h g) {
        int y = ((int) (c.R_2 / c.U) - 480 >> 1) + 40;
        this.drawPortraitPage(g, y, true);
    }

    public final void drawStars(javax.microedition.lcdui.h g, int y, float scale) {
        int bgWidth = this.panelImage.b();
        int bgHeight = this.panelImage.c();
        int x = GameUtils.scaleForDevice(40);
        y = GameUtils.scaleForDevice(y + 39);
        int pipWidth = this.pipImage.b() + GameUtils.scaleForDevice(1);
        int startX = x + (bgWidth - this.starCount * pipWidth >> 1);
        int startY = y + GameUtils.scaleForDevice(4);

        for(int i = 0; i < this.starCount; ++i) {
            g.b(this.pipImage, (this.pipImage.b() >> 1) + (pipWidth * i + startX), startY + (this.pipImage.c() >> 1), 3, scale);
        }

    }

    public final void drawBaseAndBadge(javax.microedition.lcdui.h g, int x, int y) {
        if (this.baseImage != null) {
            g.a(this.baseImage, x, y, 0);
            if (this.overlayImage != null) {
                g.a(this.overlayImage, x, y, 0);
            }

            if (this.sideBadgeImage != null) {
                int gap = GameUtils.scaleForDevice(4);
                int offsetY = this.baseImage.c() - this.sideBadgeImage.c() >> 1;
                g.a(this.sideBadgeImage, x - gap, y + offsetY, 0);
                int clipW = this.sideBadgeImage.b();
                int clipH = this.sideBadgeImage.c();
                int rightRefX = this.baseImage.b() + x + gap;
                GameUtils.drawImageClipped(g, this.sideBadgeImage, 0, 0, clipW, clipH, 2, rightRefX, y + offsetY, 24);
            }
        }

    }

    public final void drawBaseScaled(javax.microedition.lcdui.h g, int x, int y, float scale) {
        if (this.baseImage != null) {
            int refX = this.baseImage.b() >> 1;
            int refY = this.baseImage.c() >> 1;
            x += refX;
            y += refY;
            int anchor = 3;
            g.b(this.baseImage, x, y, anchor, scale);
            if (this.overlayImage != null) {
                anchor = 3;
                g.b(this.overlayImage, x, y, anchor, scale);
            }

            if (this.sideBadgeImage != null) {
                int gap = GameUtils.scaleForDevice(4);
                int offsetX = refX + gap;
                int leftScaledX = (int)((float)x - (float)offsetX * scale + (float)(this.sideBadgeImage.b() >> 1));
                int rightScaledX = (int)((float)offsetX * scale + (float)x - (float)(this.sideBadgeImage.b() >> 1));
                g.b(this.sideBadgeImage, leftScaledX, y, 3, scale);
                g.a(this.sideBadgeImage, rightScaledX, y, 3, scale);
            }
        }

    }

    public final void drawDetails(javax.microedition.lcdui.h g, int x, int y, boolean showBar, boolean showAdvance) {
        g.a(frameImage, x, y, 36);
        int pad = GameUtils.scaleForDevice(13);
        int iconX = x + pad;
        int iconY = y - pad;
        if (isScaled) {
            int imgW = customIcon.b();
            int imgH = customIcon.c();
            GameUtils.drawImageClipped(g, customIcon, 0, 0, imgW, imgH, 2, iconX, iconY, 36);
        } else {
            g.a(customIcon, iconX, iconY, 36);
        }

        if (showBar) {
            int cellW = barImage.b() / 5;
            int cellH = barImage.c();
            int[] tabIndex = new int[]{4, 0, 1, 2};
            int tabCol = tabIndex[this.colorIndex];
            GameUtils.drawImage(g, barImage, x, y - cellH, cellW * tabCol, 0, cellW, cellH);
        }

        if (showAdvance) {
            int cellW = barImage.b() / 5;
            int cellH = barImage.c();
            int drawY = y - GameUtils.scaleForDevice(174);
            GameUtils.drawImage(g, barImage, x, drawY, cellW * 3, 0, cellW, cellH);
            int bookW = advanceImage.b() >> 2;
            int bookH = advanceImage.c();
            int bookY = this.advanceLevel != 3 ? drawY + GameUtils.scaleForDevice(5) : drawY;
            GameUtils.drawImage(g, advanceImage, x + (cellW - bookW >> 1), bookY, bookW * this.advanceLevel, 0, bookW, bookH);
        }

        int starX = showAdvance ? GameUtils.scaleForDevice(10) + x : GameUtils.scaleForDevice(38) + x;
        int starY = y - GameUtils.scaleForDevice(10);
        int gap = starImage.b() - GameUtils.scaleForDevice(1);

        for(int i = 0; i < this.starCount; ++i) {
            g.a(starImage, gap * i + starX, starY, 36);
        }

    }

    public final void drawInfoPanel(javax.microedition.lcdui.h g, int x, int y, boolean[] isPos) {
        int bgWidth = this.panelImage.b();
        int bgHeight = this.panelImage.c();
        int panelX = GameUtils.scaleForDevice(x + 10);
        int panelY = GameUtils.scaleForDevice(y + 39);
        g.a(this.panelImage, panelX, panelY, 0);
        int innerX = GameUtils.scaleForDevice(1) + panelX;
        int innerY = GameUtils.scaleForDevice(1) + panelY;
        int innerWidth = bgWidth - GameUtils.scaleForDevice(2);
        int innerHeight = bgHeight - GameUtils.scaleForDevice(2);
        int cornerOverlap = this.frameParts[4].b() - 1;
        int frameStartX = innerX - cornerOverlap;
        int frameEndX = innerX + innerWidth + cornerOverlap;
        int frameWidth = innerWidth + (cornerOverlap << 1);
        int topCornerHeight = this.frameParts[1].c() - 1;
        int bottomCornerHeight = this.frameParts[5].c();
        int frameTopY = innerY - topCornerHeight;
        int frameBottomY = innerY + innerHeight + bottomCornerHeight;
        int frameHeight = topCornerHeight + innerHeight + bottomCornerHeight;

        // Top edge, tiled between the two top caps.
        int captionPartWidth = this.frameParts[2].b() - 3;
        this.frameParts[2].c();
        int captionWidth = frameWidth - (captionPartWidth << 1);
        int captionX = frameStartX + captionPartWidth;
        int repeatCount = this.frameParts[1].b() - 3;
        int repeatHeight = this.frameParts[1].c();
        int fullCount = captionWidth / repeatCount;
        if (fullCount * repeatCount < captionWidth) {
            ++fullCount;
        }

        g.e(captionX, frameTopY, captionWidth, repeatHeight);

        int i;
        for(i = 0; i < fullCount; ++i) {
            g.a(this.frameParts[1], repeatCount * i + captionX, frameTopY, 0);
        }

        g.b();

        // Bottom edge, tiled between the two bottom caps.
        captionPartWidth = this.frameParts[7].b() - 3;
        this.frameParts[7].c();
        captionWidth = frameWidth - (captionPartWidth << 1);
        captionX = frameStartX + captionPartWidth;
        repeatCount = this.frameParts[5].b() - 3;
        repeatHeight = this.frameParts[5].c();
        fullCount = captionWidth / repeatCount;
        if (fullCount * repeatCount < captionWidth) {
            ++fullCount;
        }

        g.e(captionX, frameBottomY - repeatHeight, captionWidth, repeatHeight);

        for(i = 0; i < fullCount; ++i) {
            g.a(this.frameParts[5], repeatCount * i + captionX, frameBottomY, 36);
        }

        g.b();
        g.a(this.frameParts[6], (frameWidth >> 1) + frameStartX, frameBottomY, 33);

        // Left and right edges, the left one mirrored.
        int sideHeight = frameHeight - this.frameParts[2].c() - this.frameParts[7].c() - this.frameParts[9].c() - this.frameParts[8].c() + 6 + 2;
        int sideY = this.frameParts[2].c() + frameTopY + this.frameParts[9].c() - 4;
        int sideWidth = this.frameParts[4].b();
        int sideStep = this.frameParts[4].c() - 3;
        int sideCount = sideHeight / sideStep;
        if (sideCount * sideStep < sideHeight) {
            ++sideCount;
        }

        g.e(0, sideY, this.cardWidth, sideHeight);

        for(i = 0; i < sideCount; ++i) {
            GameUtils.drawImageClipped(g, this.frameParts[4], 0, 0, sideWidth, this.frameParts[4].c(), 2, frameStartX - 1, sideY + sideStep * i, 0);
            g.a(this.frameParts[4], frameEndX + 1, sideStep * i + sideY, 24);
        }

        g.b();

        // Corners.
        GameUtils.drawImageClipped(g, this.frameParts[9], 0, 0, this.frameParts[9].b(), this.frameParts[9].c(), 2, frameStartX - 1, this.frameParts[2].c() + frameTopY - 1, 20);
        g.a(this.frameParts[9], frameEndX + 1, this.frameParts[2].c() + frameTopY - 1, 24);
        GameUtils.drawImageClipped(g, this.frameParts[8], 0, 0, this.frameParts[8].b(), this.frameParts[8].c(), 2, frameStartX - 1, frameBottomY - this.frameParts[7].c() + 1, 36);
        g.a(this.frameParts[8], frameEndX + 1, frameBottomY - this.frameParts[7].c() + 1, 40);
        GameUtils.drawImageAtY(g, this.frameParts[2], 0, this.frameParts[2].b(), this.frameParts[2].c(), 2, frameStartX, frameTopY);
        g.a(this.frameParts[2], frameEndX, frameTopY, 24);
        GameUtils.drawImageClipped(g, this.frameParts[7], 0, 0, this.frameParts[7].b(), this.frameParts[7].c(), 2, frameStartX, frameBottomY, 36);
        g.a(this.frameParts[7], frameEndX, frameBottomY, 40);

        int captionW = this.frameParts[3].b();
        this.frameParts[3].c();
        this.titleX = (frameWidth - captionW >> 1) + frameStartX;
        this.titleY = GameUtils.scaleForDevice(3) + frameTopY;
        this.badgeX = (frameWidth - this.frameParts[3].b() >> 2) + frameStartX - GameUtils.scaleForDevice(3);
        this.badgeY = GameUtils.scaleForDevice(4) + frameTopY;
        g.a(this.frameParts[3], this.titleX, this.titleY, 0);
        g.a(this.frameParts[0], this.badgeX, this.badgeY, 0);

        int nameRegionX = this.titleX + GameUtils.scaleForDevice(14);
        int nameRegionWidth = GameUtils.scaleForDevice(84);
        int nameTextX = nameRegionX + (nameRegionWidth - TextRenderer.measureWidth(g, this.name) >> 1);
        int statTextY = this.titleY + GameUtils.scaleForDevice(4);
        g.a(16514757);
        TextRenderer.drawText(g, this.name, nameTextX, statTextY);
        g.a(TextRenderer.fontSmall);

        int levelRight = this.titleX + GameUtils.scaleForDevice(165);
        int levelX = levelRight - TextRenderer.measureWidth(g, "Lv." + ((this.level ^ HeroInfo.xorKey) + 1) + "/" + ((this.levelLimit ^ HeroInfo.xorKey) + 1));
        int levelY = statTextY + GameUtils.scaleForDevice(1);
        g.a(4517425);
        StringBuilder builder = new StringBuilder();
        builder.append("Lv.").append((this.level ^ HeroInfo.xorKey) + 1);
        TextRenderer.drawText(g, builder.toString(), levelX, levelY);
        int limitX = levelX + TextRenderer.measureWidth(g, builder.toString());
        g.a(16571513);
        StringBuilder builder2 = new StringBuilder();
        builder2.append("/").append((this.levelLimit ^ HeroInfo.xorKey) + 1);
        TextRenderer.drawText(g, builder2.toString(), limitX, levelY);
        g.a(TextRenderer.fontMedium);
        if (this.exp > 0) {
            int barX = this.titleX + GameUtils.scaleForDevice(22);
            int barY = this.titleY + GameUtils.scaleForDevice(22);
            int expBarWidth = this.expBarImage.b();
            int expBarHeight = this.expBarImage.c();
            int fillWidth = expBarWidth * this.exp / this.expMax;
            if (c.S) {
                barY += 2;
                if (this.frameIndex == 3) {
                    ++barY;
                }
            }

            GameUtils.drawImage(g, this.expBarImage, barX, barY, 0, 0, fillWidth, expBarHeight);
        }

        g.a(this.portraitImage, this.portraitOffsetX + panelX, this.portraitOffsetY + panelY, 0);
        g.a(this.footerImage, panelX, this.panelImage.c() + panelY, 36);
        int tabW = this.colorTabImage.b() / 4;
        int tabH = this.colorTabImage.c();
        int dstX = this.badgeX + GameUtils.scaleForDevice(2);
        int dstY = this.badgeY + GameUtils.scaleForDevice(2);
        int[] cornerTypes = new int[]{3, 0, 1, 2};
        int tabCol = cornerTypes[this.colorIndex];
        GameUtils.drawImage(g, this.colorTabImage, dstX, dstY, tabW * tabCol, 0, tabW, tabH);

        // The tutorial hides the pips and the advance book at certain steps.
        boolean teachActive = TeachManager.getInstance().isTypeActive(4);
        if (!teachActive || TeachManager.getInstance().stepIndex != 9) {
            int pipW = this.pipImage.b();
            int pipStep = GameUtils.scaleForDevice(1) + pipW;
            int pipX = panelX + (bgWidth - this.starCount * pipStep >> 1);
            int pipY = panelY + GameUtils.scaleForDevice(4);

            for(i = 0; i < this.starCount; ++i) {
                g.a(this.pipImage, pipStep * i + pipX, pipY, 0);
            }
        }

        if (!teachActive || TeachManager.getInstance().stepIndex != 10) {
            int bookX = GameUtils.scaleForDevice(12) + panelX;
            int bookY = panelY + GameUtils.scaleForDevice(26);
            int bookW = this.advanceImage.b() >> 2;
            int bookH = this.advanceImage.c();
            g.a(this.advanceBgImage, bookX, bookY, 0);
            GameUtils.drawImage(g, this.advanceImage, bookX - GameUtils.scaleForDevice(1), bookY + GameUtils.scaleForDevice(20), bookW * this.advanceLevel, 0, bookW, bookH);
        }

        int statX = panelX + GameUtils.scaleForDevice(38);
        int statY = panelY + GameUtils.scaleForDevice(240);
        int columnGap = GameUtils.scaleForDevice(102);
        int rowGap = GameUtils.scaleForDevice(22);
        g.a(16706470);
        TextRenderer.drawText(g, "\u6218\u529b\uff1a", statX, statY);
        TextRenderer.drawText(g, "\u751f\u547d\uff1a", statX + columnGap, statY);
        TextRenderer.drawText(g, "\u653b\u51fb\uff1a", statX, statY + rowGap);
        TextRenderer.drawText(g, "\u9632\u5fa1\uff1a", statX + columnGap, statY + rowGap);
        int labelWidth = TextRenderer.measureWidth(g, "\u6218\u529b\uff1a");
        if (isPos == null) {
            isPos = new boolean[4];
        }

        this.drawStatCell(g, this.powerValue ^ HeroInfo.xorKey, statX + labelWidth, statY, isPos[0]);
        this.drawStatCell(g, this.lifeValue ^ HeroInfo.xorKey, statX + columnGap + labelWidth, statY, isPos[1]);
        this.drawStatCell(g, this.attackValue ^ HeroInfo.xorKey, statX + labelWidth, statY + rowGap, isPos[2]);
        this.drawStatCell(g, this.defenseValue ^ HeroInfo.xorKey, statX + columnGap + labelWidth, statY + rowGap, isPos[3]);
        g.a(TextRenderer.fontSmall);
        int passiveY = statY + GameUtils.scaleForDevice(43);
        g.a(this.passiveIcon, statX - GameUtils.scaleForDevice(32), passiveY, 0);
        String passiveText = this.hasPassive ? this.passiveName + "\uff1a" + this.passiveDesc : "\u65e0";
        int passiveMaxWidth = this.panelImage.b() - GameUtils.scaleForDevice(38);
        g.e(statX, passiveY, passiveMaxWidth, TextRenderer.getLineSpacing(g) << 1);
        TextRenderer.drawWrappedDefault(g, passiveText, statX, passiveY);
        g.b();
        int skillY = passiveY + (TextRenderer.getLineSpacing(g) << 1);
        g.a(this.skillIcon, statX - GameUtils.scaleForDevice(32), skillY, 0);
        String skillTextLine = this.hasSkillInfo ? this.skillName + "\uff1a" + this.skillDesc : "\u65e0";
        int skillMaxWidth = this.panelImage.b() - GameUtils.scaleForDevice(38);
        g.e(statX, skillY, skillMaxWidth, TextRenderer.getLineSpacing(g) << 1);
        TextRenderer.drawWrappedDefault(g, skillTextLine, statX, skillY);
        g.b();
        g.a(TextRenderer.fontMedium);
    }

    public final void drawPortraitPage(javax.microedition.lcdui.h g, int y, boolean showFrame) {
        GameUtils.setClipAndSize(g, 1442561);
        int anchor = 36;
        g.a(this.backgroundImage, '\u0000', this.cardHeight >> 1, anchor);
        anchor = 0;
        g.a(this.shadowImage, '\u0000', (this.cardHeight >> 1) - GameUtils.scaleForDevice(1), anchor);
        if (showFrame) {
            anchor = 33;
            g.a(this.coverImage, this.cardWidth >> 1, this.cardHeight, anchor);
        }

        int imgW = this.coverImage.b();
        int imgH = this.coverImage.c();
        int srcX = 0;
        int srcY = 0;
        int rot = 3;
        int dstX = this.cardWidth >> 1;
        int dstY = 0;
        int anchor2 = 17;
        GameUtils.drawImageClipped(g, this.coverImage, srcX, srcY, imgW, imgH, rot, dstX, dstY, anchor2);
        this.drawInfoPanel(g, 25, y, (boolean[])null);
    }

    public final void releaseBaseImages() {
        ResourceDownloader d = ResourceDownloader.getInstance();
        j imgRef;
        if (this.baseImage != null) {
            imgRef = this.baseImage;
            d.prepare();
            this.baseImage = null;
        }

        if (this.overlayImage != null) {
            imgRef = this.overlayImage;
            d.prepare();
            this.overlayImage = null;
        }

        if (this.sideBadgeImage != null) {
            imgRef = this.sideBadgeImage;
            d.prepare();
            this.sideBadgeImage = null;
        }

    }

    public final void drawAdvanceScaled(javax.microedition.lcdui.h g, int y, float scale) {
        int x = GameUtils.scaleForDevice(40);
        int top = GameUtils.scaleForDevice(y + 39);
        int bookW = this.advanceImage.b() >> 2;
        int bookH = this.advanceImage.c();
        int bookX = x + GameUtils.scaleForDevice(12);
        int bookY = top + GameUtils.scaleForDevice(26);
        g.b(this.advanceBgImage, bookX + (this.advanceBgImage.b() >> 1), bookY + (this.advanceBgImage.c() >> 1), 3, scale);
        GameUtils.drawImageScaled(g, this.advanceImage, bookX + (bookW >> 1), (int) (GameUtils.scaleForDevice(20) * scale) + ((bookH >> 1) + bookY), bookW * this.advanceLevel,
                0, bookW, bookH, scale);
    }

    public final void releaseImages() {
        ResourceDownloader d;
        j imgRef;
        if (this.portraitImage != null) {
            d = ResourceDownloader.getInstance();
            imgRef = this.portraitImage;
            d.prepare();
            this.portraitImage = null;
        }

        if (this.customIcon != null) {
            if (this.customIconId > 0) {
                imgRef = this.customIcon;
                ResourceDownloader.getInstance().prepare();
            } else {
                this.customIcon.f();
            }
            this.customIcon = null;
        }

        this.releaseBaseImages();
    }

    @Override
    public final int compareTo(Object o) {
        HeroCard other = (HeroCard)o;
        return this.sortOrder - other.sortOrder;
    }

    public final void loadFrames() {
        ResourceDownloader d = ResourceDownloader.getInstance();
        frameImage = d.getImage(2888);
        barImage = d.getImage(2889);
        starImage = d.getImage(2890);
        this.advanceImage = d.getImage(2107);
        if (this.customIconId > 0) {
            this.customIcon = d.getImage(this.customIconId);
        } else if (this.customIcon == null) {
            this.customIcon = GameUtils.loadBitmap(this.portraitId, this.statA, this.statB, this.statC, this.statD);
        }

    }

    public final void unloadFrames() {
        ResourceDownloader d = ResourceDownloader.getInstance();
        j imgRef;
        if (this.customIconId > 0) {
            ResourceDownloader.getInstance();
            imgRef = this.customIcon;
            d.prepare();
        } else if (this.customIcon != null) {
            this.customIcon.f();
        }

        this.customIcon = null;
        imgRef = frameImage;
        d.prepare();
        imgRef = starImage;
        d.prepare();
        imgRef = barImage;
        d.prepare();
        imgRef = this.advanceImage;
        d.prepare();
        frameImage = null;
        starImage = null;
        barImage = null;
        this.advanceImage = null;
    }

    public final void loadPortraitAndParts() {
        ResourceDownloader d = ResourceDownloader.getInstance();
        this.portraitImage = d.getImage(this.portraitId);
        this.backgroundImage = d.getImage(2849);
        this.shadowImage = d.getImage(2850);
        this.panelImage = d.getImage(2100 + this.colorIndex);
        this.footerImage = d.getImage(2096);
        this.frameParts = new j[10];

        for(int i = 0; i < 10; ++i) {
            this.frameParts[i] = d.getImage(this.frameIndex * 10 + 2800 + i);
        }

        this.coverImage = d.getImage(2840);
        this.pipImage = d.getImage(2105);
        this.colorTabImage = d.getImage(2106);
        this.advanceBgImage = d.getImage(2057);
        this.advanceImage = d.getImage(2107);
        this.passiveIcon = d.getImage(2109);
        this.skillIcon = d.getImage(2108);
        this.expBarImage = d.getImage(2048);
    }

    public final void unloadParts() {
        ResourceDownloader d = ResourceDownloader.getInstance();

        int i;
        for(i = 0; i < 10; ++i) {
            j[] parts = this.frameParts;
            d.prepare();
            this.frameParts[i] = null;
        }

        this.frameParts = null;
        j imgRef2 = this.portraitImage;
        d.prepare();
        imgRef2 = this.backgroundImage;
        d.prepare();
        imgRef2 = this.shadowImage;
        d.prepare();
        imgRef2 = this.panelImage;
        d.prepare();
        imgRef2 = this.footerImage;
        d.prepare();
        imgRef2 = this.coverImage;
        d.prepare();
        imgRef2 = this.pipImage;
        d.prepare();
        imgRef2 = this.colorTabImage;
        d.prepare();
        imgRef2 = this.advanceBgImage;
        d.prepare();
        imgRef2 = this.advanceImage;
        d.prepare();
        imgRef2 = this.passiveIcon;
        d.prepare();
        imgRef2 = this.skillIcon;
        d.prepare();
        imgRef2 = this.expBarImage;
        d.prepare();
        this.portraitImage = null;
        this.backgroundImage = null;
        this.shadowImage = null;
        this.panelImage = null;
        this.footerImage = null;
        this.coverImage = null;
        this.pipImage = null;
        this.colorTabImage = null;
        this.advanceBgImage = null;
        this.advanceImage = null;
        this.passiveIcon = null;
        this.skillIcon = null;
        this.expBarImage = null;
    }

    /** Loads the full card page images (same as loadPortraitAndParts). */
    public final void open() {
        this.loadPortraitAndParts();
    }

    /** Releases the full card page images (same as unloadParts). */
    public final void close() {
        this.unloadParts();
    }

    /** Draws the full card page (same as drawCard). */
    public final void draw(javax.microedition.lcdui.h g) {
        this.drawCard(g);
    }

    /** Draws the full card page (same as drawCard). */
    public final void paint(javax.microedition.lcdui.h g) {
        this.drawCard(g);
    }

    /** Opens the full-screen card view: same as loadPortraitAndParts. */
    public final void show() {
        loadPortraitAndParts();
    }

    /** Closes the full-screen card view: same as unloadParts. */
    public final void hide() {
        unloadParts();
    }

    /** Same as readFromStream. */
    public final void read(FishBufferReader reader) {
        readFromStream(reader);
    }

    /** Same as loadBaseImages. */
    public final void loadImages() {
        loadBaseImages();
    }

    /** The main menu draws the side strip beside the leader card while this is set. */
    public boolean highlighted;

    /** Marks the card as picked for feeding (isDisabled) and loads the images its feed slot draws. */
    public final void onSelect() {
        this.isDisabled = true;
        loadImages();
    }

    /** Clears the feeding mark set by onSelect and releases its images. */
    public final void onDeselect() {
        this.isDisabled = false;
        releaseBaseImages();
    }
}
