/*
 * Models one combatant on the battle screen and draws it each frame. A unit is built either from a
 * HeroCard for the friendly side or from fields read in order from a FishBufferReader for the
 * other side; both constructors place the unit, fetch its images through ResourceDownloader and
 * then derive centerX and centerY. Slot 0 is the main unit, drawn through drawAt with a pulsing
 * tint at full charge; other slots sit in a two-column, three-row grid and are drawn in draw with
 * HP and charge gauges and a ready animation. Per-frame state such as scale, tint, overlay color,
 * doubled and locked is set by callers before draw and cleared by resetRenderState at the end of
 * the non-expanded path, while animTick is shared by both full-charge cycles.
 */
package com.fs.game;

import com.fs.game.screen.StoryScene;
import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class BattleUnit
{
    /**
     * Layout bases shared by all units: the friendly main unit sits at (panelWidth, panelTop), and
     * grid units start at (baseX, baseY), stepping colSpacing per column and rowSpacing per row;
     * non-friendly positions mirror these against UiConstants.colorLight.
     */
    public static int panelWidth;
    public static int panelTop;
    public static int colSpacing;
    public static int rowSpacing;
    public static int baseX;
    public static int baseY;
    /**
     * Size of a main unit's card, fixed in the static initializer; used to mirror the non-friendly
     * main unit and to place its effects and its highlight panel.
     */
    public static final int cardWidth;
    public static final int cardHeight;
    /**
     * Two independent effect overlays; each draw that shows one advances its tick by one until it
     * reaches 2, and the tick then holds at 2.
     */
    public boolean showEffect;
    public int effectId;
    public int effectFrame;
    public int effectTick;
    public boolean showEffect2;
    public int effect2Id;
    public int effect2Frame;
    public int effect2Tick;
    /**
     * True only for slot 0; selects the drawAt path and the card layout instead of the grid
     * layout.
     */
    public boolean isMain;
    /**
     * Per-frame flags: highlighted applies a tint and draws the cursor, locked suppresses the
     * full-charge animation, and doubled adds a second copy shifted by doubleOffset.
     * resetRenderState clears locked and doubled after every non-expanded draw, so callers must
     * set them again each frame.
     */
    public boolean highlighted;
    public boolean locked;
    public boolean doubled;
    public int doubleOffset;
    /**
     * flipped mirrors the main unit's image and moves its anchor to the other card edge; expanded
     * switches draw to the enlarged single-unit view.
     */
    public boolean flipped;
    public int anchorOffset;
    public boolean expanded;
    public boolean friendly;
    public int slot;
    public int typeIndex;
    /**
     * Every gauge divides by maxHp or chargeMax, so both must be non-zero before any draw.
     */
    public int maxHp;
    public int hp;
    public int chargeMax;
    public int charge;
    /**
     * Counter for both full-charge cycles: 0 to 19 plus a pause up to 24 for grid units, and 0 to
     * 43 plus a pause up to 48 for the main unit; both ranges fit in a byte.
     */
    public byte animTick;
    public byte kind;
    /**
     * A positive auxImageA selects levelIconIds[auxImageA - 1], and a positive auxImageB selects
     * sideBadgeIds[auxImageB], so entry 0 of the badge table is not reached from this class.
     */
    public int auxImageA;
    public int auxImageB;
    public int spriteId;
    public int posX;
    public int posY;
    public int centerX;
    public int centerY;
    public j image;
    public j overlayImage;
    public j badgeImage;
    /**
     * Render state for the next draw: scale defaults to 1, a null tintColor means untinted, and
     * overlayColor -1 means no overlay; any overlayColor of 0 or more takes precedence over the
     * tint.
     */
    private float scaleX;
    private float scaleY;
    private int raise;
    private float[] tintColor;
    private int overlayColor;
    
    /**
     * The field defaults are repeated in each constructor, so a unit always starts unscaled,
     * untinted and without an overlay.
     */
    public BattleUnit() {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.overlayColor = -1;
    }
    
    /**
     * Builds a friendly unit from a hero card.
     */
    public BattleUnit(final HeroCard heroCard, final int slot) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.overlayColor = -1;
        this.friendly = true;
        this.slot = slot;
        this.typeIndex = heroCard.typeId;
        this.isMain = (slot == 0);
        // The card stores life XORed with HeroInfo.xorKey; XORing again yields the value used for
        // both hp and maxHp.
        this.maxHp = (this.hp = (heroCard.lifeValue ^ HeroInfo.xorKey));
        // The pair of assignments leaves chargeMax at 100 and charge at 0.
        this.charge = (this.chargeMax = 100);
        this.charge = 0;
        this.animTick = 0;
        this.auxImageA = heroCard.starCount;
        this.auxImageB = heroCard.frameIndex;
        // friendly must already be true here, because loadConfig reads it to decide flipped.
        if (this.isMain) {
            this.spriteId = heroCard.portraitId;
            this.loadConfig(heroCard);
            this.posX = BattleUnit.panelWidth;
            this.posY = BattleUnit.panelTop;
        }
        else {
            final ResourceDownloader instance = ResourceDownloader.getInstance();
            this.spriteId = heroCard.baseImageId;
            this.image = instance.getImage(heroCard.baseImageId);
            // Grid placement: column = 1 - (slot - 1) / 3 puts slots 1 to 3 in column 1 and slots
            // 4 to 6 in column 0, and (slot - 1) % 3 gives the row. Example: slot 5 gives column 0
            // and row 1, so posY = baseY + scaleForDevice(3) + rowSpacing.
            final int column = 1 - (slot - 1) / 3;
            this.posX = BattleUnit.baseX + GameUtils.scaleForDevice(4) + column * BattleUnit.colSpacing;
            this.posY = BattleUnit.baseY + GameUtils.scaleForDevice(3) + (slot - 1) % 3 * BattleUnit.rowSpacing;
            if (this.auxImageA > 0) {
                this.overlayImage = instance.getImage(HeroCard.levelIconIds[this.auxImageA - 1]);
            }
            if (this.auxImageB > 0) {
                this.badgeImage = instance.getImage(HeroCard.sideBadgeIds[this.auxImageB]);
            }
        }
        // The center is derived only after both branches have set image, offset by half of
        // image.b() and image.c().
        this.centerX = this.posX + (this.image.b() >> 1);
        this.centerY = this.posY + (this.image.c() >> 1);
    }
    
    /**
     * Builds a non-friendly unit from a buffer. The read order is spriteId, slot, then hp and
     * maxHp when readCurrentHp is true or only maxHp otherwise, then a hero id, auxImageA and
     * auxImageB; changing that order shifts every later field.
     */
    public BattleUnit(final FishBufferReader fishBufferReader, final boolean readCurrentHp) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.overlayColor = -1;
        this.friendly = false;
        this.spriteId = fishBufferReader.readInt();
        this.slot = fishBufferReader.readInt();
        this.isMain = (this.slot == 0);
        if (readCurrentHp) {
            this.hp = fishBufferReader.readInt();
            this.maxHp = fishBufferReader.readInt();
        }
        else {
            this.maxHp = fishBufferReader.readInt();
            this.hp = this.maxHp;
        }
        this.charge = (this.chargeMax = 100);
        this.charge = 0;
        this.animTick = 0;
        final int heroId = fishBufferReader.readInt();
        this.auxImageA = fishBufferReader.readInt();
        this.auxImageB = fishBufferReader.readInt();
        // A temporary HeroCard carries the hero id and the read sprite id into loadConfig, so the
        // portrait comes from spriteId, which is the same id reloadImages uses.
        if (this.isMain) {
            final HeroCard heroCard = new HeroCard(heroId);
            heroCard.portraitId = this.spriteId;
            this.loadConfig(heroCard);
            // Mirror of the friendly main position: the card's far edge sits panelWidth in from
            // UiConstants.colorLight.
            this.posX = UiConstants.colorLight - BattleUnit.panelWidth - BattleUnit.cardWidth;
            this.posY = BattleUnit.panelTop;
        }
        else {
            final ResourceDownloader instance = ResourceDownloader.getInstance();
            this.image = instance.getImage(this.spriteId);
            if (this.auxImageA > 0) {
                this.overlayImage = instance.getImage(HeroCard.levelIconIds[this.auxImageA - 1]);
            }
            if (this.auxImageB > 0) {
                this.badgeImage = instance.getImage(HeroCard.sideBadgeIds[this.auxImageB]);
            }
            final int column = 1 - (this.slot - 1) / 3;
            // Mirrors the friendly grid formula against UiConstants.colorLight; subtracting
            // image.b() turns the mirrored edge back into the left edge that posX holds.
            this.posX = UiConstants.colorLight - BattleUnit.baseX - GameUtils.scaleForDevice(4) - column * BattleUnit.colSpacing - this.image.b();
            this.posY = BattleUnit.baseY + GameUtils.scaleForDevice(3) + (this.slot - 1) % 3 * BattleUnit.rowSpacing;
        }
        this.centerX = this.posX + (this.image.b() >> 1);
        this.centerY = this.posY + (this.image.c() >> 1);
    }
    
    /**
     * Takes the portrait image and the placement values from the card. flipped changes only when
     * dataPos is non-zero: a friendly unit flips for dataPos 1 and a non-friendly one for dataPos
     * 2. anchorOffset and raise come from attackBase and defenseBase and later shift the drawAt
     * position.
     */
    private void loadConfig(final HeroCard heroCard) {
        this.image = ResourceDownloader.getInstance().getImage(heroCard.portraitId);
        if (heroCard.dataPos != 0) {
            this.flipped = ((!this.friendly && heroCard.dataPos == 2) || (this.friendly && heroCard.dataPos == 1));
        }
        this.anchorOffset = heroCard.attackBase;
        this.raise = heroCard.defenseBase;
    }
    
    /**
     * Re-fetches each image by its stored id, which restores image after unloadImage; main units
     * have no level icon or badge, so only image is refreshed for them.
     */
    public final void reloadImages() {
        this.image = ResourceDownloader.getInstance().getImage(this.spriteId);
        if (!this.isMain) {
            if (this.auxImageA > 0) {
                this.overlayImage = ResourceDownloader.getInstance().getImage(HeroCard.levelIconIds[this.auxImageA - 1]);
            }
            if (this.auxImageB > 0) {
                this.badgeImage = ResourceDownloader.getInstance().getImage(HeroCard.sideBadgeIds[this.auxImageB]);
            }
        }
    }
    
    public final void setScale(final float scaleX, final float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
    
    /**
     * Allocates a new four-element array on each call; draw calls it every frame while
     * highlighted, and resetRenderState drops the array again.
     */
    public final void setTint(final float n, final float n2, final float n3, final float n4) {
        this.tintColor = new float[4];
        this.tintColor[0] = n;
        this.tintColor[1] = n2;
        this.tintColor[2] = n3;
        this.tintColor[3] = n4;
    }
    
    /**
     * Draws one frame. The expanded branch renders the enlarged view with bar frames from
     * UiAssets.frameImages and draws nothing while highlighted. Otherwise the main unit goes
     * through drawAt and grid units through the layered path below; only this non-expanded branch
     * ends with resetRenderState, so state set before an expanded draw carries over to the next
     * call.
     */
    public final void draw(final h graphics) {
        // Highlight applies a uniform 0.8 tint before any branch, so the tinted path draws the
        // unit, and both full-charge counters are parked while it lasts.
        if (this.highlighted) {
            this.setTint(0.8f, 0.8f, 0.8f, 1.0f);
        }
        if (this.expanded) {
            if (!this.highlighted) {
                final j[] framePic = UiAssets.getInstance().frameImages;
                graphics.e(0, 0, UiConstants.colorLight, UiConstants.colorDark - GameUtils.scaleForDevice(42));
                graphics.a(this.image, this.centerX, this.centerY, 3);
                graphics.b();
                final int barX = GameUtils.scaleForDevice(168);
                final int barY = UiConstants.colorDark - GameUtils.scaleForDevice(96);
                final int barSpacing = GameUtils.scaleForDevice(21);
                graphics.a(framePic[0], barX, barY, 0);
                graphics.a(framePic[0], barX, barY + barSpacing, 0);
                final int barWidth = framePic[1].b();
                final int barHeight = framePic[1].c();
                final int fillX = barX + GameUtils.scaleForDevice(3);
                final int fillY = barY + GameUtils.scaleForDevice(3);
                // Fill widths are proportional: barWidth 100, hp 30 and maxHp 120 give hpWidth 25.
                // The hp product is taken in long so that large hp values cannot overflow before
                // the division.
                final int hpWidth = (int)((long)barWidth * this.hp / this.maxHp);
                final int chargeWidth = barWidth * this.charge / this.chargeMax;
                if (hpWidth > 0) {
                    GameUtils.drawImage(graphics, framePic[1], fillX, fillY, 0, 0, hpWidth, barHeight);
                }
                if (chargeWidth > 0) {
                    GameUtils.drawImage(graphics, framePic[2], fillX, fillY + barSpacing, 0, 0, chargeWidth, barHeight);
                }
                // In the expanded view the effects sit at fixed points measured from
                // UiConstants.colorLight, not relative to the unit.
                if (this.showEffect) {
                    UiAssets.getInstance().spriteAt(this.effectId).drawSized(graphics, this.effectFrame, this.effectTick, UiConstants.colorLight - GameUtils.scaleForDevice(45), GameUtils.scaleForDevice(30));
                    if (this.effectTick < 2) {
                        ++this.effectTick;
                    }
                }
                if (this.showEffect2) {
                    UiAssets.getInstance().spriteAt(this.effect2Id).drawSized(graphics, this.effect2Frame, this.effect2Tick, UiConstants.colorLight - GameUtils.scaleForDevice(30), GameUtils.scaleForDevice(65));
                    if (this.effect2Tick < 2) {
                        ++this.effect2Tick;
                    }
                }
            }
        }
        else {
            if (this.isMain) {
                this.drawAt(graphics, this.centerX, this.centerY);
                if (!this.highlighted) {
                    if (this.showEffect) {
                        // Effect positions depend on the side: they are measured from posX for
                        // friendly units and from the card's far edge for non-friendly ones.
                        UiAssets.getInstance().spriteAt(this.effectId).drawSized(graphics, this.effectFrame, this.effectTick, this.friendly ? (this.posX + GameUtils.scaleForDevice(25)) : (this.posX + BattleUnit.cardWidth - GameUtils.scaleForDevice(40)), this.posY + GameUtils.scaleForDevice(10));
                        if (this.effectTick < 2) {
                            ++this.effectTick;
                        }
                    }
                    if (this.showEffect2) {
                        UiAssets.getInstance().spriteAt(this.effect2Id).drawSized(graphics, this.effect2Frame, this.effect2Tick, this.friendly ? (this.posX + GameUtils.scaleForDevice(40)) : (this.posX + BattleUnit.cardWidth - GameUtils.scaleForDevice(25)), this.posY + GameUtils.scaleForDevice(45));
                        if (this.effect2Tick < 2) {
                            ++this.effect2Tick;
                        }
                    }
                }
                // The highlight panel is centered on the card, mirrored against
                // UiConstants.colorLight for the non-friendly side, and uses first argument 1 for
                // friendly units and 0 otherwise.
                if (this.highlighted) {
                    if (this.friendly) {
                        UiAssets.getInstance().panelSprite.drawSized(graphics, 1, 2, BattleUnit.cardWidth >> 1, (BattleUnit.cardHeight >> 1) + BattleUnit.panelTop);
                    }
                    else {
                        UiAssets.getInstance().panelSprite.drawSized(graphics, 0, 2, UiConstants.colorLight - (BattleUnit.cardWidth >> 1), (BattleUnit.cardHeight >> 1) + BattleUnit.panelTop);
                    }
                }
            }
            else {
                final int imageWidth = this.image.b();
                final int imageHeight = this.image.c();
                // Layer precedence: an overlay color wins over a tint, and a tint wins over the
                // plain scaled draw. With doubled set, a second tinted copy sits doubleOffset to
                // the right for friendly units and to the left otherwise.
                if (this.overlayColor >= 0) {
                    graphics.a(this.image, this.image.b(), this.image.c(), 0, this.centerX, this.centerY, 3, this.scaleX, this.scaleY, this.overlayColor);
                }
                else if (this.tintColor != null) {
                    graphics.a(this.image, 0, this.image.b(), this.image.c(), 0, this.centerX, this.centerY, 3, this.scaleX, this.scaleY, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
                    if (this.doubled) {
                        graphics.a(this.image, 0, this.image.b(), this.image.c(), 0, this.friendly ? (this.centerX + this.doubleOffset) : (this.centerX - this.doubleOffset), this.centerY, 3, this.scaleX, this.scaleY, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
                    }
                }
                else {
                    graphics.b(this.image, this.centerX, this.centerY, 3, this.scaleX, this.scaleY);
                }
                // The level icon follows the same precedence, so it stays in step with the base
                // image.
                if (this.overlayImage != null) {
                    if (this.overlayColor >= 0) {
                        graphics.a(this.overlayImage, this.overlayImage.b(), this.overlayImage.c(), 0, this.centerX, this.centerY, 3, this.scaleX, this.scaleY, this.overlayColor);
                    }
                    else if (this.tintColor != null) {
                        graphics.a(this.overlayImage, 0, this.overlayImage.b(), this.overlayImage.c(), 0, this.centerX, this.centerY, 3, this.scaleX, this.scaleY, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
                        if (this.doubled) {
                            graphics.a(this.overlayImage, 0, this.overlayImage.b(), this.overlayImage.c(), 0, this.friendly ? (this.centerX + this.doubleOffset) : (this.centerX - this.doubleOffset), this.centerY, 3, this.scaleX, this.scaleY, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
                        }
                    }
                    else {
                        graphics.b(this.overlayImage, this.centerX, this.centerY, 3, this.scaleX, this.scaleY);
                    }
                }
                // Badges appear only in the plain state and are drawn twice, once on each side of
                // center. Example: scaleX 1, imageWidth 60 and scaleForDevice(4) = 4 give badgeDx
                // 34; with image.c() 80 and a badge c() of 20, badgeDy is (60 >> 1) - 40 = -10,
                // because the subtraction binds before the shift.
                if (this.badgeImage != null && this.tintColor == null && this.overlayColor == -1) {
                    final int badgeDx = GameUtils.scaleForDevice(4) + ((int)(this.scaleX * imageWidth) >> 1);
                    final int badgeDy = (this.image.c() - this.badgeImage.c() >> 1) - ((int)(this.scaleY * imageHeight) >> 1);
                    graphics.b(this.badgeImage, this.centerX - badgeDx, this.centerY + badgeDy, 20, this.scaleX, this.scaleY);
                    graphics.a(this.badgeImage, this.centerX + badgeDx, this.centerY + badgeDy, 24, this.scaleX, this.scaleY);
                }
                final j panelBorderImage = UiAssets.getInstance().panelBorderImage;
                final j panelShadowImage = UiAssets.getInstance().panelShadowImage;
                final int gaugeWidth = panelShadowImage.b();
                final int gaugeHeight = panelShadowImage.c();
                final int margin = GameUtils.scaleForDevice(4);
                // The gauge sits at the lower left of the scaled image, inset by margin. Its top
                // half shows hp and its bottom half shows charge, both cropped from
                // panelShadowImage. Example: gaugeWidth 40, hp 50 and maxHp 200 crop 10 pixels.
                if (this.tintColor == null && this.overlayColor == -1) {
                    final int gaugeX = this.centerX + margin - (int)((imageWidth >> 1) * this.scaleX);
                    final int gaugeY = this.centerY + ((int)(imageHeight * this.scaleY) >> 1) - gaugeHeight - margin;
                    graphics.a(panelBorderImage, gaugeX, gaugeY, 0);
                    final int hpWidth = this.hp * gaugeWidth / this.maxHp;
                    final int chargeWidth = this.charge * gaugeWidth / this.chargeMax;
                    final int halfHeight = gaugeHeight >> 1;
                    if (hpWidth > 0) {
                        GameUtils.drawImage(graphics, panelShadowImage, gaugeX, gaugeY, 0, 0, hpWidth, halfHeight);
                    }
                    if (chargeWidth > 0) {
                        GameUtils.drawImage(graphics, panelShadowImage, gaugeX, gaugeY + halfHeight, 0, halfHeight, chargeWidth, panelShadowImage.c() - halfHeight);
                    }
                }
                if (!this.highlighted) {
                    if (this.showEffect) {
                        UiAssets.getInstance().spriteAt(this.effectId).drawSized(graphics, this.effectFrame, this.effectTick, this.centerX + GameUtils.scaleForDevice(9) - (imageWidth >> 1), this.centerY + GameUtils.scaleForDevice(10) - (imageHeight >> 1));
                        if (this.effectTick < 2) {
                            ++this.effectTick;
                        }
                    }
                    if (this.showEffect2) {
                        UiAssets.getInstance().spriteAt(this.effect2Id).drawSized(graphics, this.effect2Frame, this.effect2Tick, this.centerX + this.image.b() - GameUtils.scaleForDevice(9) - (imageWidth >> 1), this.centerY + GameUtils.scaleForDevice(45) - (imageHeight >> 1));
                        if (this.effect2Tick < 2) {
                            ++this.effect2Tick;
                        }
                    }
                }
                // Full charge: play the ready animation, then pause for a few frames
                if (this.charge >= this.chargeMax && this.tintColor == null && this.overlayColor < 0 && !this.highlighted && !this.locked) {
                    // From 0 to 19, frame = animTick >> 1 runs 0 to 9; layer 0 draws while frame
                    // is below numberSprite.lastFrame and layer 1 while frame is below 9. Values
                    // 20 to 24 are the pause, and 25 wraps to 0, so one cycle takes 25 draw calls.
                    if (this.animTick >= 20) {
                        ++this.animTick;
                        if (this.animTick > 24) {
                            this.animTick = 0;
                        }
                    }
                    else {
                        final int frame = this.animTick >> 1;
                        if (frame < UiAssets.getInstance().numberSprite.lastFrame) {
                            UiAssets.getInstance().numberSprite.drawSized(graphics, 0, frame, this.centerX, this.centerY + (this.image.c() >> 1));
                        }
                        if (frame < 9) {
                            UiAssets.getInstance().numberSprite.drawSized(graphics, 1, frame, this.centerX, this.centerY + (this.image.c() >> 1));
                        }
                        ++this.animTick;
                    }
                }
                else if (this.tintColor != null || this.overlayColor >= 0 || this.highlighted || this.locked) {
                    // Any tint, overlay, highlight or lock parks the counter at 20, the start of
                    // the pause, so the animation resumes from frame 0 five calls after the unit
                    // is plain again.
                    this.animTick = 20;
                }
                if (this.highlighted) {
                    graphics.a(UiAssets.getInstance().cursorImage, this.centerX, this.centerY, 3);
                }
            }
            // Per-frame state is cleared here, so callers must apply scale, tint, overlay, doubled
            // and locked again before each frame.
            this.resetRenderState();
        }
    }
    
    /**
     * Draws the main unit's image around the given point. When flipped, the anchor moves to the
     * card's other edge: drawX = centerX + cardWidth - image.b() + anchorOffset; otherwise drawX =
     * centerX - anchorOffset. drawY subtracts raise from centerY.
     */
    public final void drawAt(final h graphics, final int centerX, final int centerY) {
        final int drawX = (this.flipped ? (BattleUnit.cardWidth + -this.image.b() + this.anchorOffset) : (-this.anchorOffset)) + centerX;
        final int drawY = centerY - this.raise;
        // Full charge: pulse a red tint, then pause for a few frames
        if (this.charge >= this.chargeMax && this.tintColor == null && this.overlayColor < 0 && !this.highlighted && !this.locked) {
            // animTick / 4 maps 0 to 43 onto phases 0 to 10. The second and third tint components
            // fall from 0.9 to 0.5 and back, symmetric around phases 4 to 6, and 44 to 48 is the
            // pause. The entry check requires a null tintColor, so the pulse continues only
            // because draw's resetRenderState removes the tint set here after each frame.
            if (this.animTick >= 44) {
                ++this.animTick;
                if (this.animTick > 48) {
                    this.animTick = 0;
                }
            }
            else {
                switch (this.animTick / 4) {
                    case 0:
                    case 10: {
                        this.setTint(1.0f, 0.9f, 0.9f, 1.0f);
                        break;
                    }
                    case 1:
                    case 9: {
                        this.setTint(1.0f, 0.8f, 0.8f, 1.0f);
                        break;
                    }
                    case 2:
                    case 8: {
                        this.setTint(1.0f, 0.7f, 0.7f, 1.0f);
                        break;
                    }
                    case 3:
                    case 7: {
                        this.setTint(1.0f, 0.6f, 0.6f, 1.0f);
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        this.setTint(1.0f, 0.5f, 0.5f, 1.0f);
                        break;
                    }
                }
                ++this.animTick;
            }
        }
        else if (this.tintColor != null || this.overlayColor >= 0 || this.highlighted || this.locked) {
            // Parks at 44, the start of the pause, while any other tint, overlay, highlight or
            // lock is active.
            this.animTick = 44;
        }
        // The overlay returns early, so an overlay and a tint are never combined; transform 2 is
        // passed when flipped.
        if (this.overlayColor >= 0) {
            graphics.a(this.image, this.image.b(), this.image.c(), this.flipped ? 2 : 0, drawX, drawY, 3, this.scaleX, this.scaleY, this.overlayColor);
            return;
        }
        if (this.tintColor != null) {
            final int transform = this.flipped ? 2 : 0;
            graphics.a(this.image, 0, this.image.b(), this.image.c(), transform, drawX, drawY, 3, this.scaleX, this.scaleY, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
            if (this.doubled) {
                // The x expression reduces to drawX + doubleOffset for friendly units and drawX -
                // doubleOffset otherwise.
                graphics.a(this.image, 0, this.image.b(), this.image.c(), transform, (this.friendly ? (this.doubleOffset + centerX) : (centerX - this.doubleOffset)) + drawX - centerX, drawY, 3, this.scaleX, this.scaleY, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
            }
            return;
        }
        // Reached only with no overlay and no tint; flipped and unflipped images go through
        // different graphics calls.
        if (this.flipped) {
            graphics.a(this.image, drawX, drawY, 3, this.scaleX, this.scaleY);
            return;
        }
        graphics.b(this.image, drawX, drawY, 3, this.scaleX, this.scaleY);
    }
    
    /**
     * Calls ResourceDownloader.prepare and then drops image. draw and drawAt read image without a
     * null check, so reloadImages must run before the next draw.
     */
    public final void unloadImage() {
        ResourceDownloader.getInstance();
        ResourceDownloader.prepare();
        this.image = null;
    }
    
    /**
     * Draws the HP and charge bars at (x, y), mirrored against UiConstants.colorLight for
     * non-friendly units. panelImage is cut into three rows of c() / 3: the third row (source y
     * rowHeight << 1) is the background for both bars, row 0 is the hp fill and row 1 the charge
     * fill, and the bars sit rowStep apart, one pixel more than a row.
     */
    public final void drawShadow(final h graphics, final int x, final int y) {
        final j panelImage = UiAssets.getInstance().panelImage;
        final int barWidth = panelImage.b();
        final int rowHeight = panelImage.c() / 3;
        final int rowStep = rowHeight + 1;
        final int barX = this.friendly ? x : (UiConstants.colorLight - barWidth - x);
        GameUtils.drawImage(graphics, panelImage, barX, y, 0, rowHeight << 1, barWidth, rowHeight);
        GameUtils.drawImage(graphics, panelImage, barX, y + rowStep, 0, rowHeight << 1, barWidth, rowHeight);
        final int hpWidth = this.hp * barWidth / this.maxHp;
        final int chargeWidth = this.charge * barWidth / this.chargeMax;
        if (hpWidth > 0) {
            // Non-friendly fills are anchored at the right: with barWidth 90 and hpWidth 30,
            // offset 60 draws the last 30 source pixels at barX + 60.
            final int offset = this.friendly ? 0 : (barWidth - hpWidth);
            GameUtils.drawImage(graphics, panelImage, barX + offset, y, offset, 0, hpWidth, rowHeight);
        }
        // During tutorial step 11 the charge bar blinks
        if (TeachManager.getInstance().isTypeActive(1) && TeachManager.getInstance().stepIndex == 11) {
            if (StoryScene.sceneCount < 10) {
                ++StoryScene.sceneCount;
                return;
            }
            if (++StoryScene.sceneCount >= 30) {
                StoryScene.sceneCount = 0;
            }
        }
        if (chargeWidth > 0) {
            final int offset = this.friendly ? 0 : (barWidth - chargeWidth);
            GameUtils.drawImage(graphics, panelImage, barX + offset, y + rowStep, offset, rowHeight, chargeWidth, rowHeight);
        }
    }
    
    /**
     * Restores the defaults for scale, tint, overlay, doubled and locked; highlighted, expanded
     * and the effect fields keep their values.
     */
    public final void resetRenderState() {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.tintColor = null;
        this.overlayColor = -1;
        this.doubled = false;
        this.locked = false;
    }
    
    /**
     * Any non-negative overlayColor sends draw and drawAt into the overlay path, and for grid
     * units it also hides the badges and gauge and parks the ready animation until
     * resetRenderState runs.
     */
    public final void flashWhite() {
        this.overlayColor = 16777215;
    }
    
    static {
        // Card size scales with the device through GameUtils.scaleForDevice.
        cardWidth = GameUtils.scaleForDevice(160);
        cardHeight = GameUtils.scaleForDevice(186);
    }
}
