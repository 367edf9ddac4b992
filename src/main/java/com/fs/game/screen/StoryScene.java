/*
 * Drives one battle scene as a phase machine: update advances phase and phaseTick, and render
 * draws whatever that pair selects, mostly through phaseTick >> 1 as a step so each pose holds for
 * two updates. start (after loadCutscene for a one-boss scene) builds the two teams of BattleUnit
 * from player.slots and rawData, then parses stageData into meter values and a queue of
 * SkillController events. Phase 0 reveals each occupied row after its spark animation, phase 1
 * starts and advances queued events, phase 2 scrambles every unit before ending, phase 3 only
 * retries endStage, and phases 4 to 6 play one of three full-screen sequences, reset one meter and
 * fade back to phase 1. endStage leaves the screen once drawCoins has no pending toggle or bounce,
 * and onResume drops the references onEnter set, calling ResourceDownloader.prepare once per
 * image.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.BattleUnit;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroInfo;
import com.fs.game.PoseTable;
import com.fs.game.SkillController;
import com.fs.game.SoundManager;
import com.fs.game.SpriteEffect;
import com.fs.game.TeachManager;
import com.fs.game.UiAssets;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Uses the BaseScreen fields player, screenWidth, screenHeight, canvasRenderer and
 * resourceManager. render is not a pure draw: it moves phaseTick forward through isSlotBusy, steps
 * sprite frames, advances slotTicks and rewrites the anim* scratch tables, so calling it more or
 * less often than update changes timing.
 */
public final class StoryScene extends BaseScreen {

    // -- Static fields --
    public static int sceneCount;
    /**
     * Static, so it is shared by every StoryScene instance. Set by update when the head event is
     * mode 15 while teach type 12 runs and tutorialSeen is false; while set, phase 1 neither
     * advances a lone active event nor starts new ones, and onPointerMove ignores the button.
     * onTapUp clears it at teach step 12.
     */
    public static boolean skipRequested;
    /**
     * Static and reassigned by each constructor to the opposite of isTypeActive(12). False enables
     * the type-12 gates in update and hides the meter in drawPanel during steps 9 to 12; onTapUp
     * sets it to true when it releases the held mode-15 event.
     */
    public static boolean tutorialSeen;
    /**
     * Static halves computed in the constructor from the same height value; halfSpan, or half of
     * it, is added to most y positions in the board, intro and phase 2 drawing, and halfSpanRest
     * feeds BattleUnit's row layout.
     */
    public static int halfSpan = 0;
    public static int halfSpanRest = 0;

    // -- Fields --
    private boolean pointerHeld;
    /**
     * Read immediately after caption from either the rawData stream in start or the stream given
     * to loadStage.
     */
    private int subIndex;
    /**
     * Selects which third of frameBottom drawPanel shows on the right; it is read from rawData
     * only when hasSecondRow is set, otherwise it stays 0.
     */
    private int rivalFrameIndex;
    /**
     * Counts calls while the left meter is full; frames[meterTick / 3] picks the band, and the
     * count wraps at 12, so each of the four frames shows for three draws.
     */
    private int meterTick;
    /**
     * Same counter as meterTick but for the right meter in the two-meter layout, so the two full
     * meters animate independently.
     */
    private int rightMeterTick;
    /**
     * Animation players for the current full-screen sequence, created in update's phase 4 (three
     * for variant 0, four for variants 1 and 2) and cleared by releaseSprites when phase 5 ends.
     */
    private AnimationPlayer[] sprites;
    /**
     * Images for the current sequence, created next to sprites: five for variant 0 (index 0 plus
     * images 1 to 4), one for variant 1, four for variant 2.
     */
    private j[] images;
    /**
     * Copied from the applied event's playerSide. When true the sequence layers draw at their
     * table x; when false at screenWidth - x, and mirrorX flips polygon points the same way. It
     * also decides which meter is zeroed when the sequence ends.
     */
    private boolean mirrored;
    /**
     * Copied from the applied event's frameIndex; only 0, 1 and 2 have assets in phase 4, drawing
     * in render and an end tick in phase 5.
     */
    private int variant;
    /**
     * Seven entries: indexes 0 to 5 mirror player.slots and index 6 can hold a friend unit; any
     * entry may be null except 0, which drawScene, drawActorsTop and the phase 0 leader drawing
     * read unguarded.
     */
    private BattleUnit[] actors;
    /**
     * Seven entries indexed by each rival's own slot; in a loadCutscene scene only entry 0, the
     * boss, is filled.
     */
    private BattleUnit[] rivals;
    /**
     * Set only by loadCutscene. It hides the right-hand tokens and rival loops, draws the boss
     * through drawBonus and the phase 1 board, and makes start skip rawData.
     */
    private boolean singlePlayer;
    /**
     * Drawn as "x N" at the bottom-left; drawCoins adds one each time a bounce finishes.
     */
    private int coinCount;
    /**
     * How many events at the head of events have been started; only these are advanced, rendered
     * and checked for removal, and the rest wait in order.
     */
    private int activeEventCount;
    /**
     * Set when a newly started event is not finished and the next queued one is not mode 3; while
     * set no further events start until every active event reports done or none remain.
     */
    private boolean eventBlocked;
    /**
     * Fourteen unit codes giving phase 2 draw order: a code below 7 is an actors index and 7 or
     * more is a rivals index plus 7.
     */
    private int[] order;

    // -- Images --
    private j titleBar;
    /**
     * These image fields, with goalImage, are loaded by onEnter and, except goalImage, set to null
     * by onResume; onEnter runs again at the end of each full-screen sequence.
     */
    private j bannerBottom;
    private j panelBack;
    private j panelFrame;
    private j panelLabel;
    private j divider;
    private j tokenImage;
    /**
     * Rival name drawn on the right of the top panel when hasSecondRow is set; filled first by
     * start from rawData, by loadStage or by loadCutscene.
     */
    public String caption;
    private j tableTop;
    private j okButton;
    private j okButtonPressed;
    private j cancelButton;
    private j pointerImage;
    private j goalImage;

    // -- Sprite players --
    private AnimationPlayer countdownSprite;
    /**
     * Played only in phase 2 during steps 9-11, 15-17 and 20-22; update resets it when the
     * scramble starts.
     */
    private AnimationPlayer cheerSprite;
    /**
     * One player shared by the three intro rows: drawSlot sets its frame from slotTicks before
     * each draw, and its lastFrame decides when a row switches from sparks to units.
     */
    private AnimationPlayer sparkSprite;
    private j signBoard;
    private j signText;
    /**
     * Drawn only in phase 2 through drawSized with sequences 2 and 3 at fixed points.
     */
    private AnimationPlayer ribbonSprite;
    private j meterFrame;
    private j meterFill;
    private j frameTop;
    private j frameBottom;

    /**
     * Set once in renderOverlay to a sixteenth of the meter's missing amount; update adds it to
     * currentTime on each update while toggleOffSprite animates.
     */
    private int gainPerTick;
    /**
     * Gates the right-hand frame and caption in drawPanel and whether start reads rivalFrameIndex,
     * so it must be set to match rawData before start runs.
     */
    public boolean hasSecondRow;
    /**
     * currentTime and totalTime drive the left meter; drawMeter treats currentTime == totalTime as
     * full and otherwise divides by totalTime.
     */
    public int currentTime;
    public int totalTime;
    /**
     * nextTime and nextTotal drive the right meter; nextTotal 0 selects the single centred meter
     * in drawMeter and a different meterFill image in onEnter.
     */
    public int nextTime;
    public int nextTotal;
    /**
     * Set by renderOverlay at teach type 12 step 10; while set drawMeter shows toggleOffSprite at
     * the fill top, and update clears it when that sprite reaches its last frame.
     */
    public boolean bonusGiven;
    /**
     * When set, drawMeter shows toggleOnSprite at the right meter's fill top in the two-meter
     * layout.
     */
    public boolean showRight;
    /**
     * True when the first stageData byte is 0; endStage passes it to soundManager.setWinState and
     * uses it to pick teach steps.
     */
    public boolean mirrorLayout;
    /**
     * Rival team stream read by start only when singlePlayer is false, then released.
     */
    public GrowableByteBuffer rawData;
    /**
     * Stage stream read by start and restart in a fixed order and set to null afterwards.
     */
    public GrowableByteBuffer stageData;

    /**
     * 0 intro, 1 event queue, 2 scramble, 3 ending, 4 transition, 5 full-screen sequence, 6 fade
     * back; update moves between them and render switches on the same values.
     */
    private int phase;
    /**
     * update does nothing until start or restart sets this.
     */
    private boolean running;
    /**
     * Counts updates inside the current phase and is reset on each phase change; isSlotBusy may
     * also push it forward during phase 0 rendering.
     */
    private int phaseTick;
    private final int stepNone;
    private final int stepFirst;
    private final int stepSecond;
    private final int stepThird;
    private final int stepFourth;
    private final int stepFifth;
    private final int stepSixth;

    // -- Event list --
    private List events;

    // -- Asset singletons --
    private UiAssets uiAssets;
    /**
     * Singletons fetched once; uiAssets carries the toggles, ready and pendingCount state that
     * drawCoins and endStage share.
     */
    private PoseTable poseTable;

    /**
     * Phase 0 runs until phaseTick exceeds 62, i.e. for 63 updates, covering intro steps 0 to 31.
     */
    private int delayTicks;
    /**
     * Spark frame per intro row, advanced only on odd phaseTick values while that row's spark is
     * showing.
     */
    private int[] slotTicks;

    // -- Teach manager --
    private TeachManager teachManager;

    // -- Animation frame tables --
    private int animCount;
    /**
     * Scratch tables rebuilt before each use; a null table means a default (x 0 or baseX, y baseY,
     * sequence 0, scale 1, alpha and tint 1), and every scale is doubled before drawing.
     */
    private int[] animX;
    private int[] animY;
    private int[] animIndex;
    private float[] animScale;
    private float[] animAlpha;
    private float[] animTint;

    // bits 0..5: own actors by arrange index, bits 8..13: rivals
    private int actorFlags;

    // -- Constructor --
    public StoryScene() {
        stepNone = 0;
        stepFirst = 1;
        stepSecond = 2;
        stepThird = 3;
        stepFourth = 4;
        stepFifth = 5;
        stepSixth = 6;
        // The constructor fixes the queue and singletons, clears the anim* tables and sets
        // delayTicks, then computes the shared layout and teach flags below.
        this.events = new ArrayList<>();
        this.uiAssets = UiAssets.getInstance();
        this.poseTable = PoseTable.getInstance();
        this.delayTicks = 62;
        this.slotTicks = new int[3];
        this.teachManager = TeachManager.getInstance();
        this.animCount = 0;
        this.animX = null;
        this.animY = null;
        this.animIndex = null;
        this.animScale = null;
        this.animAlpha = null;
        this.animTint = null;

        this.active = true;
        this.stage = 3;

        // -- Layout calculations --
        int height = javax.microedition.lcdui.c.V;
        // The two halves always sum to height; for 101 they are 50 and 51.
        halfSpan = height >> 1;
        halfSpanRest = height - (height >> 1);

        // BattleUnit's layout fields are static, so every scene instance rewrites them for all
        // units: rows start at baseY and step by rowSpacing, columns step by colSpacing.
        BattleUnit.panelWidth = 0;
        BattleUnit.panelTop = GameUtils.scaleForDevice(27) + (halfSpan >> 1);

        // quarter, a fourth of halfSpanRest, is added to baseY and to each row gap; with
        // halfSpanRest 51 it is 12, so rows are scaleForDevice(70) + 12 apart.
        int quarter = halfSpanRest >> 2;
        BattleUnit.baseX = GameUtils.scaleForDevice(3);
        BattleUnit.baseY = GameUtils.scaleForDevice(224) + quarter + halfSpan;
        BattleUnit.colSpacing = GameUtils.scaleForDevice(70);
        BattleUnit.rowSpacing = quarter + GameUtils.scaleForDevice(70);

        this.actorFlags = 0;

        // tutorialSeen ends up false exactly when teach type 12 is active; the if/else is a plain
        // negation.
        boolean tutComplete = teachManager.isTypeActive(12);
        if (tutComplete) {
            tutorialSeen = false;
        } else {
            tutorialSeen = true;
        }
    }

    /**
     * Short form of GameUtils.scaleForDevice used by the dense render tables.
     */
    private static int scaleAt(int n) {
        return GameUtils.scaleForDevice(n);
    }

    /**
     * Switches to phase 4 for a mode-15 event: copies its side into mirrored and its frameIndex
     * into variant, then removes index 0 and decrements activeEventCount, so the event must be the
     * head and already counted active.
     */
    private void applyEvent(SkillController event) {
        this.phase = 4;
        this.phaseTick = 0;
        this.mirrored = event.playerSide;
        this.variant = event.frameIndex;
        this.events.remove(0);
        --this.activeEventCount;
        this.eventBlocked = false;
    }

    /**
     * Moves one unit during phase 2; update calls it once per update for each unlocked unit on
     * both teams, choosing the move from phaseTick >> 1. Moves toward the centre point are
     * recomputed from the unit's current centre, so a random 40-60% jump shrinks the remaining gap
     * rather than covering a fixed distance.
     */
    private void moveActor(BattleUnit unit) {
        int dy = 0;
        int step = 4;
        int centerX = this.screenWidth >> 1;
        // The centre point is the screen's horizontal middle and scaleForDevice(230) + halfSpan;
        // toCenterX and toCenterY are measured to it.
        int targetY = GameUtils.scaleForDevice(230) + halfSpan;
        boolean friendly = unit.friendly;
        boolean isMain = unit.isMain;
        int arrange = unit.slot;
        int row;
        // row is 0 for slot 0 and (slot - 1) % 3 + 1 otherwise, so slot 5 gives 4 % 3 + 1 = 2; any
        // slot maps to 0..3, which keeps the four-entry offset tables in range.
        if (arrange > 0) {
            arrange--;
            row = arrange % 3 + 1;
        } else {
            row = 0;
        }
        int toCenterX = centerX - unit.centerX;
        int toCenterY = targetY - unit.centerY;
        // A main unit is measured from centerX moved left by half its image.b() value and right by
        // half of BattleUnit.cardWidth, not from centerX itself.
        if (isMain) {
            toCenterX = centerX - (unit.centerX - (unit.image.b() >> 1) + (BattleUnit.cardWidth >> 1));
        }
        int dx;
        // Steps without a case, namely 2 to 6, 16 and 24 onward, leave both deltas at 0.
        switch (this.phaseTick >> 1) {
            case 0:
            case 1: {
                // Steps 0 and 1: friendly units move -1 in x and others +1; main units move -1 in
                // y and others +1.
                int sign = isMain ? -1 : 1;
                dx = GameUtils.scaleForDevice(friendly ? -1 : 1);
                dy = GameUtils.scaleForDevice(sign);
                break;
            }
            // Steps 7 and 9 jump 40-60% of the gap; with toCenterX 200 and a roll of 50, dx = 50 *
            // 200 / 100 = 100, truncated toward zero.
            case 7:
            case 9: {
                int percentX = GameUtils.nextRandom(40, 60);
                int percentY = GameUtils.nextRandom(40, 60);
                dx = percentX * toCenterX / 100;
                dy = percentY * toCenterY / 100;
                break;
            }
            // Step 8: friendly units move -9 in x and others +9; y comes from row, so rows 0 and 1
            // get -4, row 2 gets 0 and row 3 gets +4.
            case 8: {
                int[] offsets = {-4, -4, 0, 4};
                int stepX = friendly ? -9 : 9;
                int stepY = offsets[row];
                dx = GameUtils.scaleForDevice(stepX);
                dy = GameUtils.scaleForDevice(stepY);
                break;
            }
            // Steps 10 and 17 pair with 11 and 18: the second of each pair uses the opposite x
            // sign and the reversed y table.
            case 10:
            case 17: {
                int[] offsets = {-4, -2, 2, 4};
                int stepX = friendly ? -4 : 4;
                int stepY = offsets[row];
                dx = GameUtils.scaleForDevice(stepX);
                dy = GameUtils.scaleForDevice(stepY);
                break;
            }
            // step holds 4 here, so friendly units get +4 and the rest -4, the reverse of steps 10
            // and 17.
            case 11:
            case 18: {
                int[] offsets = {4, 2, -2, -4};
                int stepX = !friendly ? -4 : step;
                int stepY = offsets[row];
                dx = GameUtils.scaleForDevice(stepX);
                dy = GameUtils.scaleForDevice(stepY);
                break;
            }
            // Steps 12, 15, 19 and 22 move every unit +3 in x regardless of side; steps 13, 14, 20
            // and 21 move it -3 in y.
            case 12:
            case 15:
            case 19:
            case 22:
                dx = GameUtils.scaleForDevice(3);
                break;
            case 13:
            case 14:
            case 20:
            case 21:
                dy = GameUtils.scaleForDevice(-3);
                dx = 0;
                break;
            // Step 23 closes most of what is left: 70-90% in x and 90-100% in y; phase 2 then
            // idles until update ends it after tick 60.
            case 23: {
                int percentX = GameUtils.nextRandom(70, 90);
                int percentY = GameUtils.nextRandom(90, 100);
                dx = percentX * toCenterX / 100;
                dy = percentY * toCenterY / 100;
                break;
            }
            default:
                dx = 0;
                break;
        }
        // Position changes in place and nothing bounds it to the screen.
        unit.centerX = dx + unit.centerX;
        unit.centerY += dy;
    }

    /**
     * Draws one intro row (slot 0, 1 or 2) in phase 0. Until the row's spark reaches
     * sparkSprite.lastFrame it draws sparks at each occupied position taken from actorFlags;
     * afterwards it draws the units whose index is slot + 1 or slot + 4, so row 0 shows units 1
     * and 4 of each team.
     */
    private void drawSlot(h g, int slot) {
        int rivalIndex = 1;
        // slotTicks[slot] is the row's own frame count, so rows that started at different ticks
        // can sit at different spark frames.
        if (this.slotTicks[slot] >= this.sparkSprite.lastFrame) {
            for (int index = 1; index < this.actors.length; index++) {
                if (this.actors[index] != null && (index == slot + 1 || index == slot + 4)) {
                    this.actors[index].draw(g);
                }
            }
            // Rivals are skipped for a loadCutscene scene, where rivals holds only the boss at
            // index 0.
            if (!this.singlePlayer) {
                for (; rivalIndex < this.rivals.length; rivalIndex++) {
                    if (this.rivals[rivalIndex] != null && (rivalIndex == slot + 1 || rivalIndex == slot + 4)) {
                        this.rivals[rivalIndex].draw(g);
                    }
                }
            }
        } else {
            // Rows start their sparks at phaseTick 14, 20 and 26 (steps 7, 10 and 13); before that
            // the method returns without drawing, and sound 13 plays only on the exact start tick,
            // which isSlotBusy may have jumped to.
            switch (slot) {
                case 0:
                    if (this.phaseTick >= 14) {
                        if (this.phaseTick == 14) {
                            this.canvasRenderer.playSound(13);
                        }
                        break;
                    }
                    return;
                case 1:
                    if (this.phaseTick >= 20) {
                        if (this.phaseTick == 20) {
                            this.canvasRenderer.playSound(13);
                        }
                        break;
                    }
                    return;
                case 2:
                    if (this.phaseTick >= 26) {
                        if (this.phaseTick == 26) {
                            this.canvasRenderer.playSound(13);
                        }
                        break;
                    }
                    return;
                default:
                    break;
            }
            // leftX and rightX are the outer columns of each side, inset by one scaled unit; y
            // moves down by rowSpacing per row.
            int tokenWidth = this.tokenImage.b();
            this.tokenImage.c();
            int leftX = BattleUnit.baseX + GameUtils.scaleForDevice(1);
            int rightX = this.screenWidth - BattleUnit.baseX - tokenWidth - GameUtils.scaleForDevice(1);
            int y = BattleUnit.baseY + GameUtils.scaleForDevice(2) + BattleUnit.rowSpacing * slot;
            this.sparkSprite.frame = this.slotTicks[slot];
            // For row s: bit s + 3 is the outer left spot (own slots 4-6), bit s the inner left
            // (slots 1-3), bit s + 11 the outer right and bit s + 8 the inner right; row 1 reads
            // bits 4, 1, 12 and 9.
            if ((this.actorFlags >> slot + 3 & 1) == 1) {
                this.sparkSprite.drawAt(g, leftX, y);
            }
            if ((this.actorFlags >> slot & 1) == 1) {
                int x = leftX + BattleUnit.colSpacing;
                this.sparkSprite.drawAt(g, x, y);
            }
            if ((this.actorFlags >> slot + 11 & 1) == 1) {
                this.sparkSprite.drawAt(g, rightX, y);
            }
            if ((this.actorFlags >> slot + 8 & 1) == 1) {
                int x = rightX - BattleUnit.colSpacing;
                this.sparkSprite.drawAt(g, x, y);
            }
            // The spark advances only on odd phaseTick values, so each spark frame lasts two
            // updates.
            if ((this.phaseTick & 1) == 1) {
                this.slotTicks[slot]++;
            }
        }
    }

    /**
     * Returns true when any of the row's four actorFlags bits is set. For an empty row it returns
     * false and, when phaseTick sits on that row's start tick, moves it to the next row's start;
     * render checks rows 0, 1, 2 in order in one frame, so several empty rows are skipped at once.
     */
    private boolean isSlotBusy(int slot) {
        boolean busy = false;
        if ((this.actorFlags >> slot & 1) == 0 && (this.actorFlags >> slot + 3 & 1) == 0
                && (this.actorFlags >> slot + 8 & 1) == 0 && (this.actorFlags >> slot + 11 & 1) == 0) {
            // empty slot: skip ahead to the next slot's animation
            if (this.actorFlags == 0 && this.phaseTick == 14) {
                this.phaseTick = 38;
            } else {
                // With only row 2 occupied: at tick 14 row 0 jumps to 20, row 1 then sees 20 and
                // jumps to 26, and row 2 is busy, so drawSlot starts its spark and plays the sound
                // in that same frame.
                switch (slot) {
                    case 0:
                        if (this.phaseTick == 14) {
                            this.phaseTick = 20;
                        }
                        break;
                    case 1:
                        if (this.phaseTick == 20) {
                            this.phaseTick = 26;
                        }
                        break;
                    case 2:
                        if (this.phaseTick == 26) {
                            this.phaseTick = 32;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            busy = true;
        }
        return busy;
    }

    /**
     * When mirrored is false each x becomes screenWidth - x, in place, and the same array is
     * returned; when true it comes back unchanged. Callers build a fresh array per call, so no
     * point is flipped twice.
     */
    private int[] mirrorX(int[] xs) {
        if (!this.mirrored) {
            for (int index = 0; index < xs.length; index++) {
                xs[index] = this.screenWidth - xs[index];
            }
        }
        return xs;
    }

    /**
     * Variant 1 layer for steps 11 to 27: sprites[1] follows a diagonal path and sprites[2] places
     * up to five sequence frames from per-step tables. baseY is the vertical offset render passes
     * in as offsetY.
     */
    private void drawScrollers(h g, int baseY) {
        int step = this.phaseTick >> 1;
        if (step >= 11 && step < 28) {
            // The shared tables are reset first, so a table a case leaves unset falls back to the
            // defaults used in the draw loop.
            this.animCount = 0;
            this.animX = null;
            this.animY = null;
            this.animIndex = null;
            this.animScale = null;
            this.animAlpha = null;
            this.animTint = null;
            int x = GameUtils.scaleForDevice(226) + 0;
            int y = GameUtils.scaleForDevice(200) + baseY;
            // The offset grows by 2 per step after step 15 and shrinks toward step 14 before it:
            // step 20 gives 10, added to x and y, and step 12 gives 4, subtracted from x and added
            // to y; steps 14 and 15 sit on the base point.
            if (step > 15) {
                int offset = (step - 15) * 2;
                x += GameUtils.scaleForDevice(offset);
                y += GameUtils.scaleForDevice(offset);
            } else if (step < 14) {
                int offset = (14 - step) * 2;
                x -= GameUtils.scaleForDevice(offset);
                y += GameUtils.scaleForDevice(offset);
            }
            // The flipped side pairs screenWidth - x with drawRotated, the same pairing the other
            // sequence layers use.
            if (this.mirrored) {
                this.sprites[1].drawScaled(g, x, y, 2.0F);
            } else {
                this.sprites[1].drawRotated(g, this.screenWidth - x, y, 2.0F);
            }
            this.sprites[1].step();
            // Steps 12 to 16 repeat at 19 to 23 with identical tables, 17, 18 and 24 have their
            // own, and 11, 25, 26 and 27 draw nothing because animCount stays 0.
            switch (step) {
                case 12:
                case 19:
                    this.animCount = 3;
                    this.animIndex = new int[]{0, 1, 2};
                    this.animX = new int[]{GameUtils.scaleForDevice(45), GameUtils.scaleForDevice(138), GameUtils.scaleForDevice(199)};
                    this.animY = new int[]{GameUtils.scaleForDevice(163), GameUtils.scaleForDevice(349), GameUtils.scaleForDevice(63)};
                    break;
                case 13:
                case 20:
                    this.animCount = 4;
                    this.animIndex = new int[]{0, 1, 2, 4};
                    this.animX = new int[]{-GameUtils.scaleForDevice(6), GameUtils.scaleForDevice(147), GameUtils.scaleForDevice(235),
                            GameUtils.scaleForDevice(207)};
                    this.animY = new int[]{GameUtils.scaleForDevice(172), GameUtils.scaleForDevice(400), GameUtils.scaleForDevice(32),
                            GameUtils.scaleForDevice(126)};
                    this.animScale = new float[]{1.5F, 1.5F, 1.5F, 1.0F};
                    break;
                case 14:
                case 21:
                    this.animCount = 5;
                    this.animIndex = new int[]{5, 1, 6, 2, 4};
                    this.animX = new int[]{GameUtils.scaleForDevice(79), GameUtils.scaleForDevice(161), GameUtils.scaleForDevice(64),
                            GameUtils.scaleForDevice(286), GameUtils.scaleForDevice(266)};
                    this.animY = new int[]{GameUtils.scaleForDevice(40), GameUtils.scaleForDevice(488), GameUtils.scaleForDevice(359),
                            -GameUtils.scaleForDevice(40), GameUtils.scaleForDevice(111)};
                    this.animScale = new float[]{1.0F, 2.0F, 1.0F, 2.5F, 2.0F};
                    break;
                case 15:
                case 22:
                    this.animCount = 5;
                    this.animIndex = new int[]{5, 6, 2, 4, 3};
                    this.animX = new int[]{GameUtils.scaleForDevice(70), GameUtils.scaleForDevice(50), GameUtils.scaleForDevice(178),
                            GameUtils.scaleForDevice(362), GameUtils.scaleForDevice(200)};
                    this.animY = new int[]{-GameUtils.scaleForDevice(5), GameUtils.scaleForDevice(445), GameUtils.scaleForDevice(85),
                            GameUtils.scaleForDevice(92), GameUtils.scaleForDevice(281)};
                    this.animScale = new float[]{1.5F, 2.0F, 1.0F, 2.5F, 1.0F};
                    break;
                case 16:
                case 23:
                    this.animCount = 3;
                    this.animIndex = new int[]{0, 2, 3};
                    this.animX = new int[]{GameUtils.scaleForDevice(25), GameUtils.scaleForDevice(223), GameUtils.scaleForDevice(247)};
                    this.animY = new int[]{GameUtils.scaleForDevice(165), GameUtils.scaleForDevice(33), GameUtils.scaleForDevice(333)};
                    this.animScale = new float[]{1.0F, 1.5F, 1.5F};
                    break;
                case 17:
                    this.animCount = 4;
                    this.animIndex = new int[]{5, 6, 3, 2};
                    this.animX = new int[]{GameUtils.scaleForDevice(79), GameUtils.scaleForDevice(64), GameUtils.scaleForDevice(293),
                            GameUtils.scaleForDevice(286)};
                    this.animY = new int[]{GameUtils.scaleForDevice(40), GameUtils.scaleForDevice(359), GameUtils.scaleForDevice(382),
                            -GameUtils.scaleForDevice(40)};
                    this.animScale = new float[]{1.0F, 1.0F, 2.5F, 2.5F};
                    break;
                case 18:
                    this.animCount = 2;
                    this.animIndex = new int[]{5, 6};
                    this.animX = new int[]{GameUtils.scaleForDevice(70), GameUtils.scaleForDevice(50)};
                    this.animY = new int[]{-GameUtils.scaleForDevice(5), GameUtils.scaleForDevice(445)};
                    this.animScale = new float[]{1.5F, 2.0F};
                    break;
                case 24:
                    this.animCount = 1;
                    this.animIndex = new int[]{3};
                    this.animX = new int[]{GameUtils.scaleForDevice(293)};
                    this.animY = new int[]{GameUtils.scaleForDevice(382)};
                    this.animScale = new float[]{2.5F};
                    break;
                default:
                    break;
            }
            if (this.animCount != 0) {
                for (int index = 0; index < this.animCount; index++) {
                    int drawX;
                    if (this.animX == null) {
                        drawX = 0;
                    } else {
                        drawX = this.animX[index] + 0;
                    }
                    int drawY;
                    if (this.animY == null) {
                        drawY = baseY;
                    } else {
                        drawY = this.animY[index] + baseY;
                    }
                    int sequence;
                    if (this.animIndex == null) {
                        sequence = 0;
                    } else {
                        sequence = this.animIndex[index];
                    }
                    // A table scale is doubled like every sequence scale; without a table the
                    // scale is 2.
                    float scale = (this.animScale == null ? 1.0F : this.animScale[index]) * 2.0F;
                    if (this.mirrored) {
                        this.sprites[2].drawSizedScaled(g, sequence, 0, drawX, drawY, scale);
                    } else {
                        this.sprites[2].drawSequenceFlipped(g, sequence, this.screenWidth - drawX, drawY, scale);
                    }
                }
            }
        }
    }

    /**
     * Reads the meter block of the stage stream: one shared maximum, then an optional left record
     * and an optional right record, each behind a boolean. The same maximum becomes totalTime and
     * nextTotal. Without a right record nextTotal keeps its prior value, and a 0 there selects the
     * single-meter layout in drawMeter and onEnter.
     */
    private void readProgress(FishBufferReader reader) {
        int maxValue = reader.readInt();
        if (reader.readBoolean()) {
            this.currentTime = reader.readInt();
            this.totalTime = maxValue;
            // The left record's third int goes to player.progressNow.
            this.player.progressNow = reader.readInt();
        }
        if (reader.readBoolean()) {
            this.nextTime = reader.readInt();
            this.nextTotal = maxValue;
            // The right record's third int is read only to keep the stream aligned.
            reader.readInt();
        }
    }

    /**
     * Draws either one centred meter (nextTotal 0) or a left and a right meter from meterFill,
     * whose c() value is split into three equal bands (cell), then one half of meterFrame. Full
     * meters cycle through band frames; partial ones show only the last filled rows of a band, so
     * the fill rises from its bottom.
     */
    private void drawMeter(h g) {
        int width = this.meterFill.b();
        int cell = this.meterFill.c() / 3;
        // Single layout: when full it loops bands 2, 1, 0, 1, three calls each; meterTick 0-2 uses
        // entry 0, 9-11 entry 3, and 12 wraps to 0.
        if (this.nextTotal == 0) {
            int x = this.screenWidth - width >> 1;
            int y = GameUtils.scaleForDevice(2);
            if (this.currentTime == this.totalTime) {
                int[] frames = {2, 1, 0, 1};
                int frame = frames[this.meterTick / 3];
                GameUtils.drawImage(g, this.meterFill, x, y, 0, cell * frame, width, cell);
                this.meterTick++;
                if (this.meterTick >= frames.length * 3) {
                    this.meterTick = 0;
                }
            } else {
                // filled = currentTime * cell / totalTime; 30 of 120 with cell 40 gives 10. The
                // source starts filled rows before the end of the third band, the draw starts the
                // same distance above y + cell, and y moves to the fill top for the marker. When
                // currentTime equals totalTime, including both 0, the full branch runs instead.
                int filled = this.currentTime * cell / this.totalTime;
                GameUtils.drawImage(g, this.meterFill, x, y + cell - filled, 0, (cell << 1) + cell - filled, width, filled);
                y = y + cell - filled;
            }
            // The marker sits at the fill top, or at the meter's top when full.
            if (this.bonusGiven) {
                this.uiAssets.toggleOffSprite.drawAt(g, this.screenWidth >> 1, y);
            }
        } else {
            // Two-meter layout: the left meter is centred 25 scaled units left of the middle and
            // uses the first band; the right one goes through drawImageClipped at screenWidth -
            // leftX with its own rightMeterTick but the same frame table.
            int[] frames = {0, 1, 2, 1};
            int leftX = (this.screenWidth >> 1) - GameUtils.scaleForDevice(25);
            int markerY;
            if (this.currentTime == this.totalTime) {
                int frame = frames[this.meterTick / 3];
                GameUtils.drawImage(g, this.meterFill, leftX, 0, 0, cell * frame, width, cell);
                this.meterTick++;
                if (this.meterTick >= frames.length * 3) {
                    this.meterTick = 0;
                }
                markerY = 0;
            } else {
                int filled = this.currentTime * cell / this.totalTime;
                GameUtils.drawImage(g, this.meterFill, leftX, cell + 0 - filled, 0, cell - filled, width, filled);
                markerY = cell + 0 - filled;
            }
            if (this.bonusGiven) {
                this.uiAssets.toggleOffSprite.drawAt(g, (width >> 1) + leftX + GameUtils.scaleForDevice(2), markerY);
            }
            int rightX = this.screenWidth - leftX;
            if (this.nextTime == this.nextTotal) {
                int frame = frames[this.rightMeterTick / 3];
                GameUtils.drawImageClipped(g, this.meterFill, 0, cell * frame, width, cell, 2, rightX, 0, 24);
                this.rightMeterTick++;
                if (this.rightMeterTick >= frames.length * 3) {
                    this.rightMeterTick = 0;
                }
                markerY = 0;
            } else {
                // Right fill uses the same formula with nextTime and nextTotal; markerY is reused
                // for the right marker, shown when showRight is set.
                int filled = this.nextTime * cell / this.nextTotal;
                GameUtils.drawImageClipped(g, this.meterFill, 0, cell - filled, width, filled, 2, rightX, cell + 0 - filled, 24);
                markerY = cell + 0 - filled;
            }
            if (this.showRight) {
                this.uiAssets.toggleOnSprite.drawAt(g, rightX - (width >> 1) - GameUtils.scaleForDevice(2), markerY);
            }
        }
        // meterFrame is split in two by b() >> 1: the left half is drawn in the single layout and
        // the right half with two meters, both centred at the top.
        int half = this.meterFrame.b() >> 1;
        int frameHeight = this.meterFrame.c();
        GameUtils.drawImage(g, this.meterFrame, this.screenWidth - half >> 1, 0, this.nextTotal == 0 ? 0 : half, 0, half, frameHeight);
    }

    /**
     * Reads a short count and that many records, each starting with a mode byte that fixes the
     * rest of its layout; every record becomes one SkillController appended to events in stream
     * order. A mode with no case here is treated as having no payload after the mode byte. Side
     * flags throughout are bytes where 0 means true.
     */
    private void readEvents(FishBufferReader reader) {
        int count = reader.readShort();
        for (int index = 0; index < count; index++) {
            SkillController event = new SkillController();
            event.mode = reader.readByte();
            switch (event.mode) {
                // Mode 0: a phase byte, then slotCount pairs of target slot and side byte.
                case 0:
                    event.phase = reader.readByte();
                    event.slotCount = reader.readByte();
                    event.isAlly = new boolean[event.slotCount];
                    event.targetSlots = new int[event.slotCount];
                    for (int slot = 0; slot < event.slotCount; slot++) {
                        event.targetSlots[slot] = reader.readByte();
                        // isAlly is true when the side byte is 0, the same convention as every
                        // side flag below.
                        event.isAlly[slot] = reader.readByte() == 0;
                    }
                    break;
                // Modes 1 and 11 share a layout: entryCount sprite id and kind pairs, each with
                // spriteDone cleared and an empty sprites slot, then slotCount target pairs.
                case 1:
                case 11:
                    event.entryCount = reader.readByte();
                    event.sprites = new AnimationPlayer[event.entryCount];
                    event.spriteIds = new int[event.entryCount];
                    event.spriteKinds = new int[event.entryCount];
                    event.spriteDone = new boolean[event.entryCount];
                    for (int entry = 0; entry < event.entryCount; entry++) {
                        event.spriteIds[entry] = reader.readByte();
                        event.spriteKinds[entry] = reader.readByte();
                        event.spriteDone[entry] = false;
                    }
                    event.slotCount = reader.readByte();
                    event.isAlly = new boolean[event.slotCount];
                    event.targetSlots = new int[event.slotCount];
                    for (int slot = 0; slot < event.slotCount; slot++) {
                        event.targetSlots[slot] = reader.readByte();
                        event.isAlly[slot] = reader.readByte() == 0;
                    }
                    break;
                // Mode 2: anchorMode, index and reversed bytes, then a single sprite id and kind
                // held in one-entry arrays.
                case 2:
                    event.anchorMode = reader.readByte();
                    event.index = reader.readByte();
                    event.reversed = reader.readByte() == 0;
                    event.entryCount = 1;
                    event.sprites = new AnimationPlayer[event.entryCount];
                    event.spriteIds = new int[event.entryCount];
                    event.spriteKinds = new int[event.entryCount];
                    event.spriteDone = new boolean[event.entryCount];
                    event.spriteIds[0] = reader.readByte();
                    event.spriteKinds[0] = reader.readByte();
                    event.spriteDone[0] = false;
                    break;
                // Mode 3: per target, a slot, a side byte, min and max ints and effect and sub
                // type bytes; update starts a mode-3 event even while the event before it is
                // unfinished.
                case 3:
                    event.count = reader.readByte();
                    event.slotOnLeft = new boolean[event.count];
                    event.targetSlots = new int[event.count];
                    event.minValues = new int[event.count];
                    event.maxValues = new int[event.count];
                    event.effectTypes = new int[event.count];
                    event.slotFinished = new boolean[event.count];
                    event.subTypes = new int[event.count];
                    for (int slot = 0; slot < event.count; slot++) {
                        event.targetSlots[slot] = reader.readByte();
                        event.slotOnLeft[slot] = reader.readByte() == 0;
                        event.minValues[slot] = reader.readInt();
                        event.maxValues[slot] = reader.readInt();
                        event.effectTypes[slot] = reader.readByte();
                        event.subTypes[slot] = reader.readByte();
                    }
                    break;
                // Mode 4 adds one boolean per target; mode 6 adds two booleans and start and end
                // frame bytes; mode 8 adds four ints per target.
                case 4:
                    event.slotCount = reader.readByte();
                    event.isAlly = new boolean[event.slotCount];
                    event.targetSlots = new int[event.slotCount];
                    event.triggerA = new boolean[event.slotCount];
                    for (int slot = 0; slot < event.slotCount; slot++) {
                        event.targetSlots[slot] = reader.readByte();
                        event.isAlly[slot] = reader.readByte() == 0;
                        event.triggerA[slot] = reader.readBoolean();
                    }
                    break;
                case 6:
                    event.slotCount = reader.readByte();
                    event.isAlly = new boolean[event.slotCount];
                    event.targetSlots = new int[event.slotCount];
                    event.flagged = new boolean[event.slotCount];
                    event.triggerB = new boolean[event.slotCount];
                    event.startFrames = new int[event.slotCount];
                    event.endFrames = new int[event.slotCount];
                    for (int slot = 0; slot < event.slotCount; slot++) {
                        event.targetSlots[slot] = reader.readByte();
                        event.isAlly[slot] = reader.readByte() == 0;
                        event.flagged[slot] = reader.readBoolean();
                        event.triggerB[slot] = reader.readBoolean();
                        event.startFrames[slot] = reader.readByte();
                        event.endFrames[slot] = reader.readByte();
                    }
                    break;
                // Mode 7: a side byte into mirrored and a short effectId, with no target list.
                case 7:
                    event.mirrored = reader.readByte() == 0;
                    event.effectId = reader.readShort();
                    break;
                case 8:
                    event.slotCount = reader.readByte();
                    event.isAlly = new boolean[event.slotCount];
                    event.targetSlots = new int[event.slotCount];
                    event.stateValues = new int[event.slotCount];
                    event.stateDelays = new int[event.slotCount];
                    event.stateTimes = new int[event.slotCount];
                    event.stateCounts = new int[event.slotCount];
                    for (int slot = 0; slot < event.slotCount; slot++) {
                        event.targetSlots[slot] = reader.readByte();
                        event.isAlly[slot] = reader.readByte() == 0;
                        event.stateValues[slot] = reader.readInt();
                        event.stateDelays[slot] = reader.readInt();
                        event.stateTimes[slot] = reader.readInt();
                        event.stateCounts[slot] = reader.readInt();
                    }
                    break;
                // Mode 12 always has exactly one target pair and no count byte.
                case 12:
                    event.slotCount = 1;
                    event.isAlly = new boolean[event.slotCount];
                    event.targetSlots = new int[event.slotCount];
                    event.targetSlots[0] = reader.readByte();
                    event.isAlly[0] = reader.readByte() == 0;
                    break;
                // Mode 15: playerSide and frameIndex, which applyEvent copies into mirrored and
                // variant.
                case 15:
                    event.playerSide = reader.readByte() == 0;
                    event.frameIndex = reader.readByte();
                    break;
                case 16:
                    event.playerSide = reader.readByte() == 0;
                    // Masking keeps the low 16 bits, so a stored 0xFFFF reads as 65535 rather than
                    // -1.
                    event.hpValue = reader.readShort() & 0xffff;
                    break;
                default:
                    break;
            }
            this.events.add(event);
        }
    }

    /**
     * Draws the top panel (frame on both sides, meter, portrait frame, names) and the bottom table
     * with the action button and pointer. It reads player.frameIndex, player.name and
     * player.isSpecial; the right portrait and caption appear only with hasSecondRow.
     */
    private void drawPanel(h g) {
        g.a(this.panelFrame, 0, 0, 0);
        GameUtils.drawImageClipped(g, this.panelFrame, 0, 0, this.panelFrame.b(), this.panelFrame.c(), 2, this.screenWidth, 0, 24);
        // The meter is skipped only while tutorialSeen is false, type 12 is active and stepIndex
        // is 9 to 12; renderOverlay draws it whenever currentType is 12.
        if (tutorialSeen || !this.teachManager.isTypeActive(12) || this.teachManager.stepIndex < 9 || this.teachManager.stepIndex > 12) {
            this.drawMeter(g);
        }
        // frameBottom holds three portrait frames side by side, so b() / 3 is one frame and
        // player.frameIndex picks which; index 2 starts at 2 * frameWidth.
        int frameWidth = this.frameBottom.b() / 3;
        int frameHeight = this.frameBottom.c();
        int left = GameUtils.scaleForDevice(2);
        int top = GameUtils.scaleForDevice(23);
        g.a(this.frameTop, 0, 0, 0);
        GameUtils.drawImage(g, this.frameBottom, left, top - frameHeight, frameWidth * this.player.frameIndex, 0, frameWidth, frameHeight);
        if (this.hasSecondRow) {
            GameUtils.drawImageClipped(g, this.frameTop, 0, 0, this.frameTop.b(), this.frameTop.c(), 2, this.screenWidth, 0, 24);
            GameUtils.drawImageClipped(g, this.frameBottom, frameWidth * this.rivalFrameIndex, 0, frameWidth, frameHeight, 2,
                    this.screenWidth - left, top, 40);
        }
        g.a(TextRenderer.fontTiny);
        int nameX = GameUtils.scaleForDevice(28);
        int nameY = GameUtils.scaleForDevice(10);
        // width reserved for a five-character name
        int slotWidth = TextRenderer.measureWidth(g, "\u6700\u591a\u4e94\u4e2a\u5b57");
        g.a(16444312);
        String name = this.player.name;
        // Names are centred in slotWidth starting at nameX: x = nameX + (slotWidth - nameWidth) /
        // 2; the right name is placed the same way about screenWidth - nameX.
        TextRenderer.drawText(g, name, (slotWidth - TextRenderer.measureWidth(g, this.player.name) >> 1) + nameX, nameY);
        if (this.hasSecondRow) {
            String rivalName = this.caption;
            int rightX = this.screenWidth - nameX;
            TextRenderer.drawText(g, rivalName, rightX - (slotWidth + TextRenderer.measureWidth(g, this.caption) >> 1), nameY);
        }
        g.a(TextRenderer.fontMedium);
        // tableTop is drawn at x 0 and again through drawImageClipped anchored at screenWidth, the
        // same pairing used for panelFrame and frameTop.
        g.a(this.tableTop, 0, this.screenHeight, 36);
        GameUtils.drawImageClipped(g, this.tableTop, 0, 0, this.tableTop.b(), this.tableTop.c(), 2, this.screenWidth, this.screenHeight, 40);
        // Without isSpecial the cancel image is shown, and the pointer source moves down by
        // pointerHeight.
        j button = this.player.isSpecial ? this.pointerHeld ? this.okButtonPressed : this.okButton : this.cancelButton;
        int pointerWidth = this.pointerImage.b();
        int pointerHeight = this.pointerImage.c() >> 1;
        // The button sits at the middle 36 scaled units above the bottom, while onPointerMove and
        // onPointerDrag test a box of okButton's size starting 37 units above it.
        g.a(button, this.screenWidth >> 1, this.screenHeight - GameUtils.scaleForDevice(36), 17);
        GameUtils.drawImage(g, this.pointerImage, this.screenWidth - pointerWidth >> 1, this.screenHeight - GameUtils.scaleForDevice(34), 0,
                this.player.isSpecial ? 0 : pointerHeight, pointerWidth, pointerHeight);
    }

    /**
     * Runs the coin pickup in two parts: a cursor sprite plays over each rival whose
     * uiAssets.toggles entry is set; when it ends, the toggles are cleared and ready starts a
     * four-frame bounce at the bottom-left that adds one to coinCount. endStage waits for both
     * parts.
     */
    private void drawCoins(h g) {
        AnimationPlayer cursor = this.uiAssets.cursorSprite;
        boolean drawn = false;
        // Each set toggle reads rivals[index] without a null check, so it must name an existing
        // rival.
        for (int index = 0; index < this.uiAssets.toggles.length; index++) {
            if (this.uiAssets.toggles[index]) {
                BattleUnit unit = this.rivals[index];
                int posX = unit.posX;
                int posY = unit.posY;
                int x;
                int y;
                // Main units are centred using BattleUnit's card size; others use half of their
                // image's b() and c() values from posX and posY.
                if (unit.isMain) {
                    x = posX + (BattleUnit.cardWidth >> 1);
                    y = (BattleUnit.cardHeight >> 1) + posY;
                } else {
                    x = posX + (unit.image.b() >> 1);
                    y = (unit.image.c() >> 1) + posY;
                }
                cursor.drawAt(g, x, y);
                drawn = true;
            }
        }
        // The cursor advances once per frame however many toggles are set, so a batch of toggles
        // shares one animation and yields one coin.
        if (drawn) {
            if (cursor.isAtLastFrame()) {
                cursor.reset();
                this.uiAssets.ready = true;
                this.uiAssets.pendingCount = 0;
                for (int index = 0; index < this.uiAssets.toggles.length; index++) {
                    this.uiAssets.toggles[index] = false;
                }
            } else {
                cursor.advance();
            }
        }
        int x = GameUtils.scaleForDevice(25);
        int y = this.screenHeight - GameUtils.scaleForDevice(5);
        if (!this.uiAssets.ready) {
            cursor.drawSized(g, 0, 2, x, y);
        } else {
            // For pendingCount 0 the bounce draws sequence 1 frame 3 at y and again 26 units
            // higher; for 1 to 3 it draws frame 3 plus frame pendingCount - 1, both offset by 0, 4
            // or -2. After the fourth frame ready clears and the coin is counted.
            int[] bounce = {0, 0, 4, -2};
            cursor.drawSized(g, 1, 3, x, y + GameUtils.scaleForDevice(bounce[this.uiAssets.pendingCount]));
            if (this.uiAssets.pendingCount == 0) {
                cursor.drawSized(g, 1, 3, x, y - GameUtils.scaleForDevice(26));
            } else {
                cursor.drawSized(g, 1, this.uiAssets.pendingCount - 1, x, y + GameUtils.scaleForDevice(bounce[this.uiAssets.pendingCount]));
            }
            this.uiAssets.pendingCount++;
            if (this.uiAssets.pendingCount >= bounce.length) {
                this.uiAssets.ready = false;
                this.coinCount++;
            }
        }
        g.a(16513384);
        TextRenderer.drawText(g, "x " + this.coinCount, GameUtils.scaleForDevice(48), this.screenHeight - GameUtils.scaleForDevice(28));
    }

    /**
     * Draws the board panel and label at baseY once phase 0 is past tick 7, or in any other phase,
     * then both leaders' shadows at one fixed spot. A loadCutscene scene draws only the left panel
     * and the first half of panelLabel's b() width; otherwise panelBack appears on both sides and
     * the whole label is centred.
     */
    private void drawActorsTop(h g) {
        if (this.singlePlayer) {
            // The condition reduces to phase != 0 || phaseTick > 7, the same test used for the
            // shadows below.
            if (this.phase != 0 || this.phase == 0 && this.phaseTick > 7) {
                g.a(this.panelBack, 0, BattleUnit.baseY, 36);
                GameUtils.drawImage(g, this.panelLabel, this.screenWidth - this.panelLabel.b() >> 1,
                        BattleUnit.baseY - this.panelLabel.c() - GameUtils.scaleForDevice(5), 0, 0, this.panelLabel.b() >> 1, this.panelLabel.c());
            }
        } else if (this.phase != 0 || this.phase == 0 && this.phaseTick > 7) {
            g.a(this.panelBack, 0, BattleUnit.baseY, 36);
            GameUtils.drawImageClipped(g, this.panelBack, 0, 0, this.panelBack.b(), this.panelBack.c(), 2, this.screenWidth, BattleUnit.baseY, 40);
            g.a(this.panelLabel, this.screenWidth >> 1, BattleUnit.baseY - GameUtils.scaleForDevice(5), 33);
        }
        if (this.phase != 0 || this.phaseTick > 7) {
            int x = GameUtils.scaleForDevice(17);
            int y = BattleUnit.baseY - GameUtils.scaleForDevice(32);
            this.actors[0].drawShadow(g, x, y);
            if (!this.singlePlayer) {
                this.rivals[0].drawShadow(g, x, y);
            }
        }
    }

    /**
     * Phase 0 extras: in a loadCutscene scene the boss drops in from step 7 with a short bounce,
     * and from step 20 countdownSprite plays once and goalImage appears from its frame 5.
     */
    private void drawBonus(h g) {
        int step = this.phaseTick >> 1;
        if (this.singlePlayer && step >= 7) {
            int[] offsets = {200, -20, 20, -10, 0};
            // lift by step: 7 gives 200, 8 gives -20, 9 gives 20, 10 gives -10, and 11 or later 0;
            // the boss is drawn at centerY - lift, so it starts 200 scaled units higher and
            // settles.
            int lift = step < offsets.length + 7 ? GameUtils.scaleForDevice(offsets[step - 7]) : 0;
            BattleUnit boss = this.rivals[0];
            // The rectangle given to g.e stops tableTop's c() above the bottom, and g.b follows
            // the boss draw, the same bracket drawScene puts around each leader.
            g.e(0, 0, this.screenWidth, this.screenHeight - this.tableTop.c());
            g.a(boss.image, boss.centerX, boss.centerY - lift, 3);
            g.b();
        }
        if (step >= 20) {
            // Once isAtLastFrame is true the sprite is neither drawn nor stepped; the goalImage
            // check reads frame directly, apart from that.
            if (!this.countdownSprite.isAtLastFrame()) {
                this.countdownSprite.drawAt(g, this.screenWidth >> 1, GameUtils.scaleForDevice(214) + (halfSpan >> 1));
                this.countdownSprite.step();
            }
            if (this.countdownSprite.frame >= 5) {
                g.a(this.goalImage, (this.screenWidth >> 1) + GameUtils.scaleForDevice(7), GameUtils.scaleForDevice(73) + (halfSpan >> 1), 1);
            }
        }
    }

    /**
     * Draws the settled board for phases 1, 3, 4 and 6: each leader bracketed to its own half
     * above baseY - 15, then the panel and shadows, then units 1 to 6 of each team on top.
     */
    private void drawScene(h g) {
        int rivalIndex = 1;
        int clipBottom = BattleUnit.baseY - GameUtils.scaleForDevice(15);
        g.e(0, 0, this.screenWidth >> 1, clipBottom);
        this.actors[0].draw(g);
        g.b();
        if (!this.singlePlayer) {
            g.e(this.screenWidth >> 1, 0, this.screenWidth >> 1, clipBottom);
            this.rivals[0].draw(g);
            g.b();
        }
        this.drawActorsTop(g);
        for (int index = 1; index < this.actors.length; index++) {
            if (this.actors[index] != null) {
                this.actors[index].draw(g);
            }
        }
        if (!this.singlePlayer) {
            for (; rivalIndex < this.rivals.length; rivalIndex++) {
                if (this.rivals[rivalIndex] != null) {
                    this.rivals[rivalIndex].draw(g);
                }
            }
        }
    }

    /**
     * Draws the side boards: left when uiAssets.flags[0] is set and right when flags[1] is, each
     * with its spriteArray icon if that is non-null; the right one uses screenWidth - x with
     * anchor 24.
     */
    private void drawSign(h g) {
        int x = GameUtils.scaleForDevice(4);
        int y = GameUtils.scaleForDevice(176) - this.signBoard.c() + (halfSpan >> 1);
        int iconY = GameUtils.scaleForDevice(147) + (halfSpan >> 1);
        if (this.uiAssets.flags[0]) {
            g.a(this.signBoard, x, y, 0);
            if (this.uiAssets.spriteArray[0] != null) {
                this.uiAssets.spriteArray[0].drawAt(g, GameUtils.scaleForDevice(15), iconY);
            }
        }
        if (this.uiAssets.flags[1]) {
            g.a(this.signBoard, this.screenWidth - x, y, 24);
            if (this.uiAssets.spriteArray[1] != null) {
                this.uiAssets.spriteArray[1].drawAt(g, this.screenWidth - GameUtils.scaleForDevice(15) - 1, iconY);
            }
        }
    }

    /**
     * Calls reloadImages on every non-null unit of both teams after a full-screen sequence; both
     * arrays must exist with seven entries.
     */
    private void reloadActors() {
        for (int index = 0; index < 7; index++) {
            if (this.actors[index] != null) {
                this.actors[index].reloadImages();
            }
            if (this.rivals[index] != null) {
                this.rivals[index].reloadImages();
            }
        }
    }

    /**
     * Draws the left board with signText and a number centred on it: textX = x + (board b() - text
     * width) / 2.
     */
    private void drawNameTag(h g) {
        int x = GameUtils.scaleForDevice(4);
        int y = GameUtils.scaleForDevice(39) + (halfSpan >> 1);
        g.a(this.signBoard, x, y, 0);
        g.a(this.signText, GameUtils.scaleForDevice(3) + x, GameUtils.scaleForDevice(16) + y, 0);
        g.a(16773234);
        g.a(TextRenderer.fontSmall);
        // The number shown is player.sortKey XORed with HeroInfo.xorKey. It is built once for
        // measuring and again for drawing.
        int width = TextRenderer.measureWidth(g, "" + (this.player.sortKey ^ HeroInfo.xorKey));
        int textX = x + (this.signBoard.b() - width >> 1);
        int textY = y + GameUtils.scaleForDevice(37);
        TextRenderer.drawText(g, "" + (this.player.sortKey ^ HeroInfo.xorKey), textX, textY);
        g.a(TextRenderer.fontMedium);
    }

    /**
     * Leaves the battle only when no toggle is set and uiAssets.ready is false, i.e. after
     * drawCoins has finished; otherwise it does nothing, and phases 2 and 3 retry it every update.
     * On success it replaces this screen with GameConfig.soundManager, passing mirrorLayout as the
     * win state, then reports or jumps teach steps when teachManager is active.
     */
    private void endStage() {
        boolean pending = false;
        for (int index = 0; index < this.uiAssets.toggles.length; index++) {
            if (this.uiAssets.toggles[index]) {
                pending = true;
            }
        }
        if (!pending && !this.uiAssets.ready) {
            GameLoader.popScreen();
            GameConfig.soundManager.setWinState(this.mirrorLayout);
            GameLoader.pushScreen(GameConfig.soundManager);
            if (this.teachManager.active) {
                // Teach types are checked in the order 13, 1, 11, 12 and only the first match
                // acts; 11 and 12 count only with mirrorLayout set, and everything else gets
                // nextStep(6).
                if (this.teachManager.isTypeActive(13)) {
                    if (this.mirrorLayout) {
                        this.teachManager.reportProgress(4);
                    } else {
                        this.teachManager.reportProgress(50);
                    }
                } else if (this.teachManager.isTypeActive(1)) {
                    // Type 1 goes to step 20 when stepIndex is 14 to 19, otherwise to 13.
                    if (this.teachManager.stepIndex > 13 && this.teachManager.stepIndex < 20) {
                        this.teachManager.jumpToStep(1, 20);
                    } else {
                        this.teachManager.jumpToStep(1, 13);
                    }
                } else if (this.teachManager.isTypeActive(11) && this.mirrorLayout) {
                    this.teachManager.jumpToStep(11, 9);
                } else if (this.teachManager.isTypeActive(12) && this.mirrorLayout) {
                    this.teachManager.jumpToStep(12, 14);
                } else {
                    this.teachManager.nextStep(6);
                }
            }
        }
    }

    /**
     * Phase 2 drawing. Up to step 24 it draws the units in shuffled order, cheerSprite in three
     * windows, a countdown over steps 0 to 7 and four ribbon flashes; step 24 first calls
     * setClipAndSize. Steps 25 to 29 draw only fixed rectangle patterns, and later steps draw
     * nothing here.
     */
    private void drawPhaseEffects(h g) {
        int step = this.phaseTick >> 1;
        if (step == 24) {
            GameUtils.setClipAndSize(g, 16460810);
        }
        if (step > 24) {
            switch (this.phaseTick >> 1) {
                // Step 25: two nested squares at x 130 and 133 with sides 60 and 54, leaving a
                // three-unit rim.
                case 25:
                    g.a(16772203);
                    g.c(GameUtils.scaleForDevice(130), GameUtils.scaleForDevice(200) + halfSpan, GameUtils.scaleForDevice(60),
                            GameUtils.scaleForDevice(60));
                    g.a(16777215);
                    g.c(GameUtils.scaleForDevice(133), GameUtils.scaleForDevice(203) + halfSpan, GameUtils.scaleForDevice(54),
                            GameUtils.scaleForDevice(54));
                    break;
                // Step 26: three nested rings, each inner box being the outer one shrunk by twice
                // the border (middleWidth = outerWidth - 2 * sideWidth), plus a separate card
                // outline of 102 by 216.
                case 26: {
                    int outerWidth = GameUtils.scaleForDevice(176);
                    int outerHeight = GameUtils.scaleForDevice(284);
                    int outerX = this.screenWidth - outerWidth >> 1;
                    int outerY = GameUtils.scaleForDevice(92) + halfSpan;
                    int sideWidth = GameUtils.scaleForDevice(4);
                    int edgeHeight = GameUtils.scaleForDevice(3);
                    g.a(16559974);
                    g.c(outerX, outerY, outerWidth, edgeHeight);
                    g.c(outerX, outerY + outerHeight - edgeHeight, outerWidth, edgeHeight);
                    g.c(outerX, outerY, sideWidth, outerHeight);
                    g.c(outerX + outerWidth - sideWidth, outerY, sideWidth, outerHeight);
                    int middleX = outerX + sideWidth;
                    int middleY = outerY + edgeHeight;
                    int middleWidth = outerWidth - (sideWidth << 1);
                    int middleHeight = outerHeight - (edgeHeight << 1);
                    int middleBorder = GameUtils.scaleForDevice(3);
                    g.a(16772203);
                    g.c(middleX, middleY, middleWidth, middleBorder);
                    g.c(middleX, middleY + middleHeight - middleBorder, middleWidth, middleBorder);
                    g.c(middleX, middleY, middleBorder, middleHeight);
                    g.c(middleX + middleWidth - middleBorder, middleY, middleBorder, middleHeight);
                    int innerX = middleX + middleBorder;
                    int innerY = middleY + middleBorder;
                    int innerWidth = middleWidth - (middleBorder << 1);
                    int innerHeight = middleHeight - (middleBorder << 1);
                    int innerBorder = GameUtils.scaleForDevice(2);
                    g.a(16777215);
                    g.c(innerX, innerY, innerWidth, innerBorder);
                    g.c(innerX, innerY + innerHeight - innerBorder, innerWidth, innerBorder);
                    g.c(innerX, innerY, innerBorder, innerHeight);
                    g.c(innerWidth + innerX - innerBorder, innerY, innerBorder, innerHeight);
                    int cardWidth = GameUtils.scaleForDevice(102);
                    int cardHeight = GameUtils.scaleForDevice(216);
                    int cardX = this.screenWidth - cardWidth >> 1;
                    int cardY = GameUtils.scaleForDevice(118) + halfSpan;
                    g.a(16559974);
                    g.c(cardX, cardY, cardWidth, innerBorder);
                    g.c(cardX, cardY + cardHeight - innerBorder, cardWidth, innerBorder);
                    g.c(cardX, cardY, innerBorder, cardHeight);
                    g.c(cardWidth + cardX - innerBorder, cardY, innerBorder, cardHeight);
                    break;
                }
                // Steps 27 and 28: a full-height strip centred on the screen; the four colors
                // entries are drawn as one-unit lines stepping inward from each edge of the strip,
                // or of the side strips at sideX for step 28.
                case 27: {
                    int stripWidth = GameUtils.scaleForDevice(74);
                    int stripX = this.screenWidth - stripWidth >> 1;
                    g.a(16777215);
                    g.c(stripX, 0, stripWidth, this.screenHeight);
                    int[] colors = {16760414, 16770705, 16772790, 16775130};
                    int lineWidth = GameUtils.scaleForDevice(1);
                    for (int index = 0; index < colors.length; index++) {
                        g.a(colors[index]);
                        g.c(index * lineWidth + stripX, 0, lineWidth, this.screenHeight);
                        g.c(stripX + stripWidth - index * lineWidth - 1, 0, lineWidth, this.screenHeight);
                    }
                    break;
                }
                case 28: {
                    int stripWidth = GameUtils.scaleForDevice(30);
                    int stripX = this.screenWidth - stripWidth >> 1;
                    g.a(16777215);
                    g.c(stripX, 0, stripWidth, this.screenHeight);
                    int sideX = GameUtils.scaleForDevice(113);
                    int sideWidth = GameUtils.scaleForDevice(12);
                    g.c(sideX, 0, sideWidth, this.screenHeight);
                    g.c(this.screenWidth - sideWidth - sideX, 0, sideWidth, this.screenHeight);
                    int[] colors = {16760414, 16770705, 16772790, 16775130};
                    int lineWidth = GameUtils.scaleForDevice(1);
                    for (int index = 0; index < colors.length; index++) {
                        g.a(colors[index]);
                        g.c(index * lineWidth + sideX, 0, lineWidth, this.screenHeight);
                        g.c(this.screenWidth - sideX - index * lineWidth - 1, 0, lineWidth, this.screenHeight);
                    }
                    break;
                }
                // Step 29: g.b gets the top and bottom centre points, followed by two beams 136
                // units from each side and two pairs of one-unit lines at 104 and 105 from each
                // edge.
                case 29: {
                    int beamX = GameUtils.scaleForDevice(136);
                    int beamWidth = GameUtils.scaleForDevice(4);
                    g.a(16777215);
                    g.b(this.screenWidth >> 1, 0, this.screenWidth >> 1, this.screenHeight);
                    g.c(beamX, 0, beamWidth, this.screenHeight);
                    g.c(this.screenWidth - beamWidth - beamX, 0, beamWidth, this.screenHeight);
                    int edgeX = GameUtils.scaleForDevice(104);
                    int lineWidth = GameUtils.scaleForDevice(1);
                    g.a(16760670);
                    g.c(edgeX, 0, lineWidth, this.screenHeight);
                    g.c(this.screenWidth - edgeX - lineWidth, 0, lineWidth, this.screenHeight);
                    int innerX = edgeX + GameUtils.scaleForDevice(1);
                    g.a(16770705);
                    g.c(innerX, 0, lineWidth, this.screenHeight);
                    g.c(this.screenWidth - innerX - lineWidth, 0, lineWidth, this.screenHeight);
                    break;
                }
                default:
                    break;
            }
        } else {
            // cheerSprite is stepped only inside its windows, so each window resumes where the
            // last stopped.
            if (step >= 9 && step <= 11 || step >= 15 && step <= 17 || step >= 20 && step <= 22) {
                this.cheerSprite.drawAt(g, this.screenWidth >> 1, this.screenHeight - GameUtils.scaleForDevice(42));
                this.cheerSprite.step();
            }
            // Each order code maps below 7 to actors and otherwise to rivals[code - 7]; the last
            // two codes are always the leaders, so they draw over the rest.
            for (int index = 0; index < this.order.length; index++) {
                int unitIndex = this.order[index];
                BattleUnit unit;
                if (unitIndex < 7) {
                    unit = this.actors[unitIndex];
                } else {
                    unit = this.rivals[unitIndex - 7];
                }
                if (unit != null && !unit.locked) {
                    unit.draw(g);
                }
            }
            // Steps 0-2 show countdown sequence 1 frame 0; steps 3-7 show sequence 0 frames 0 to
            // 4.
            if (step < 8) {
                int x = this.screenWidth >> 1;
                int y = GameUtils.scaleForDevice(214) + (halfSpan >> 1);
                if (step >= 3) {
                    this.countdownSprite.drawSized(g, 0, step - 3, x, y);
                } else {
                    this.countdownSprite.drawSized(g, 1, 0, x, y);
                }
            }
            // Four ribbon flashes, each three steps long and switching to frame 1 on its last
            // step; consecutive flashes share a step (12 and 19).
            if (step >= 10 && step <= 12) {
                int frame = step == 12 ? 1 : 0;
                int x = GameUtils.scaleForDevice(137);
                int y = GameUtils.scaleForDevice(227);
                this.ribbonSprite.drawSized(g, 2, frame, x, halfSpan + y);
            }
            if (step >= 12 && step <= 14) {
                int frame = step == 14 ? 1 : 0;
                int x = GameUtils.scaleForDevice(162);
                int y = GameUtils.scaleForDevice(300);
                this.ribbonSprite.drawSized(g, 3, frame, x, halfSpan + y);
            }
            if (step >= 17 && step <= 19) {
                int frame = step == 19 ? 1 : 0;
                int x = GameUtils.scaleForDevice(200);
                int y = GameUtils.scaleForDevice(180);
                this.ribbonSprite.drawSized(g, 2, frame, x, halfSpan + y);
            }
            if (step >= 19 && step <= 21) {
                int frame = step == 21 ? 1 : 0;
                int x = GameUtils.scaleForDevice(105);
                int y = GameUtils.scaleForDevice(345);
                this.ribbonSprite.drawSized(g, 3, frame, x, halfSpan + y);
            }
        }
    }

    /**
     * One ResourceDownloader.prepare per non-null cutscene image, so the count follows how many
     * images the variant loaded.
     */
    private void releaseSprites() {
        int imageIndex = 0;
        if (this.sprites != null) {
            for (int index = 0; index < this.sprites.length; index++) {
                if (this.sprites[index] != null) {
                    this.sprites[index] = null;
                }
            }
            this.sprites = null;
        }
        if (this.images != null) {
            for (; imageIndex < this.images.length; imageIndex++) {
                if (this.images[imageIndex] != null) {
                    ResourceDownloader.prepare();
                    this.images[imageIndex] = null;
                }
            }
            this.images = null;
        }
    }

    /**
     * Phase 4 overlay drawn over the board while update counts 18 ticks: step 0 adds nothing,
     * steps 1 and 2 draw slanted shapes from one side, steps 3 to 7 a widening band across the
     * full width with a smaller copy drawn after it, and step 8 calls setClipAndSize(g, 0).
     * mirrorX picks the side from mirrored.
     */
    private void drawTransition(h g) {
        int step = this.phaseTick >> 1;
        if (step != 0) {
            if (step >= 8) {
                GameUtils.setClipAndSize(g, 0);
            } else if (step == 1) {
                int[] xs = {0, 0, GameUtils.scaleForDevice(30), GameUtils.scaleForDevice(30)};
                int[] ys = {GameUtils.scaleForDevice(248), GameUtils.scaleForDevice(255), GameUtils.scaleForDevice(245),
                        GameUtils.scaleForDevice(244)};
                int[] shapeX = this.mirrorX(xs);
                g.a(16777215);
                g.a(shapeX, ys);
                int thickness = GameUtils.scaleForDevice(1);
                int lineEndY = GameUtils.scaleForDevice(185);
                // thickness is scaleForDevice(1), so the g.b call repeats once per scaled unit,
                // each time one unit higher at both ends.
                for (int line = 0; line < thickness; line++) {
                    if (this.mirrored) {
                        g.b(shapeX[3], ys[3] - line, this.screenWidth, lineEndY - line);
                    } else {
                        g.b(this.screenWidth, ys[3] - line, shapeX[3], lineEndY - line);
                    }
                }
            } else if (step == 2) {
                int[] xs = {0, 0, GameUtils.scaleForDevice(230), GameUtils.scaleForDevice(230)};
                int[] ys = {GameUtils.scaleForDevice(242), GameUtils.scaleForDevice(261), GameUtils.scaleForDevice(204),
                        GameUtils.scaleForDevice(202)};
                int[] shapeX = this.mirrorX(xs);
                g.a(16777215);
                g.a(shapeX, ys);
                int thickness = GameUtils.scaleForDevice(1);
                int lineEndY = GameUtils.scaleForDevice(185);
                for (int line = 0; line < thickness; line++) {
                    if (this.mirrored) {
                        g.b(shapeX[3], ys[3] - line, this.screenWidth, lineEndY - line);
                    } else {
                        g.b(this.screenWidth, ys[3] - line, shapeX[3], lineEndY - line);
                    }
                }
                // Step 2 adds a three-point shape drawn with g.a(0) after the first shape.
                int[] shadowXs = {0, 0, GameUtils.scaleForDevice(185)};
                int[] shadowYs = {GameUtils.scaleForDevice(246), GameUtils.scaleForDevice(257), GameUtils.scaleForDevice(212)};
                int[] shadowX = this.mirrorX(shadowXs);
                g.a(0);
                g.a(shadowX, shadowYs);
            } else {
                // Each frames row gives four y values for the points (0, 0, w, w) in xs; step 5
                // uses row 2: 172, 346, 238 and 137 scaled.
                int[][] frames = {{GameUtils.scaleForDevice(228), GameUtils.scaleForDevice(283), GameUtils.scaleForDevice(198),
                        GameUtils.scaleForDevice(168)},
                        {GameUtils.scaleForDevice(210), GameUtils.scaleForDevice(306), GameUtils.scaleForDevice(213),
                        GameUtils.scaleForDevice(156)},
                        {GameUtils.scaleForDevice(172), GameUtils.scaleForDevice(346), GameUtils.scaleForDevice(238),
                        GameUtils.scaleForDevice(137)},
                        {GameUtils.scaleForDevice(131), GameUtils.scaleForDevice(392), GameUtils.scaleForDevice(268),
                        GameUtils.scaleForDevice(112)},
                        {GameUtils.scaleForDevice(66), GameUtils.scaleForDevice(468), GameUtils.scaleForDevice(334),
                        GameUtils.scaleForDevice(66)}};
                int[] xs = {0, 0, this.screenWidth, this.screenWidth};
                // step is 3 to 7 here because the branches above take 0, 1, 2 and 8 onward, so
                // subtracting 3 indexes rows 0 to 4.
                step -= 3;
                int[] ys = frames[step];
                int[] shapeX = this.mirrorX(xs);
                g.a(16777215);
                g.a(shapeX, ys);
                // shrink the shape for the black inner fill
                for (int index = 0; index < ys.length; index++) {
                    // The first and last y move 4 units one way and the middle two 4 units the
                    // other, pulling every edge in; ys is the frames row changed in place, rebuilt
                    // on the next call.
                    if (index != 0 && index != ys.length - 1) {
                        ys[index] -= GameUtils.scaleForDevice(4);
                    } else {
                        ys[index] += GameUtils.scaleForDevice(4);
                    }
                }
                g.a(0);
                g.a(shapeX, ys);
            }
        }
    }

    /**
     * Variant 2 sequence: images 1 to 3 appear one by one and stack, sprites[0] draws copies from
     * per-step tables, sprites[1] another layer, images[0] twice in steps 11 to 14, sprites[3] in
     * steps 12 to 23 and sprites[2] in steps 12 to 18. All x values count from the left when
     * mirrored and from screenWidth otherwise.
     */
    private void drawCutsceneSprites(h g) {
        int step = this.phaseTick >> 1;
        int baseX = GameUtils.scaleForDevice(131);
        int baseY = GameUtils.scaleForDevice(268) + (javax.microedition.lcdui.c.V >> 1);
        if (step >= 5 && step <= 26) {
            int textX = GameUtils.scaleForDevice(263);
            int textTop = GameUtils.scaleForDevice(56) + (javax.microedition.lcdui.c.V >> 1);
            // Each halfHeight is half an image's c() value; the stacking below places images by
            // centre with a four-unit gap between them.
            int[] halfHeights = {this.images[1].c() >> 1, this.images[2].c() >> 1, this.images[3].c() >> 1};
            int[] xs = {textX, textX - GameUtils.scaleForDevice(4), textX - GameUtils.scaleForDevice(6)};
            int[] ys = {textTop, 0, 0};
            // zoom shrinks a newly shown image from 2x its base scale of 2 down to 1.2x over four
            // steps.
            float[] zoom = {2.0F, 1.7F, 1.4F, 1.2F};
            float[] scales = {2.0F, 2.0F, 2.0F};
            switch (step) {
                // Cases 7 and 8 fall into the case-5/6 code: at step 7 image 1 gets zoom[0] = 2
                // and image 0 zoom[2] = 1.4, at step 8 image 1 gets 1.7 and image 0 gets 1.2.
                case 7:
                case 8:
                    scales[1] *= zoom[step - 7];
                case 5:
                case 6: {
                    float current = scales[0];
                    scales[0] = zoom[step - 5] * current;
                    break;
                }
                // Steps 9 and 10 finish image 1 with zoom[2] and zoom[3]; image 2 enters at step
                // 12 at 2x and at step 13 at 1.5x.
                case 9:
                case 10: {
                    float current = scales[1];
                    scales[1] = zoom[step - 7] * current;
                    break;
                }
                case 12:
                    scales[2] *= 2.0F;
                    break;
                case 13:
                    scales[2] *= 1.5F;
                    break;
                // Steps 15 to 17 lift image 2 by 4, 3 and 2 units before the stacking adds its
                // offsets.
                case 15:
                    ys[2] -= GameUtils.scaleForDevice(4);
                    break;
                case 16:
                    ys[2] -= GameUtils.scaleForDevice(3);
                    break;
                case 17:
                    ys[2] -= GameUtils.scaleForDevice(2);
                    break;
                // Steps 25 and 26 enlarge all three by 1.2 and 1.5, shift them right and lift
                // image 0.
                case 25:
                    scales[0] *= 1.2F;
                    scales[1] *= 1.2F;
                    scales[2] *= 1.2F;
                    xs[0] += GameUtils.scaleForDevice(25);
                    xs[1] += GameUtils.scaleForDevice(25);
                    xs[2] += GameUtils.scaleForDevice(25);
                    ys[0] -= GameUtils.scaleForDevice(33);
                    break;
                case 26:
                    scales[0] *= 1.5F;
                    scales[1] *= 1.5F;
                    scales[2] *= 1.5F;
                    xs[0] += GameUtils.scaleForDevice(70);
                    xs[1] += GameUtils.scaleForDevice(70);
                    xs[2] += GameUtils.scaleForDevice(70);
                    ys[0] -= GameUtils.scaleForDevice(110);
                    break;
                default:
                    break;
            }
            // From step 18 the stack uses current scales: with halfHeight 10 and scale 2, image
            // 0's centre is textTop + 20 and image 1 starts at textTop + 44 before its own half
            // height is added. Before step 18 every half height is doubled, the base scale, so
            // zooming images keep fixed centres.
            if (step >= 18) {
                int line = 0;
                while (true) {
                    ys[line] = (int) (ys[line] + halfHeights[line] * scales[line]);
                    if (2 == line) {
                        break;
                    }
                    int next = line + 1;
                    ys[next] = (int) (ys[next] + (ys[line] + halfHeights[line] * scales[line] + GameUtils.scaleForDevice(4)));
                    line++;
                }
            } else {
                ys[0] = (int) (ys[0] + halfHeights[0] * 2.0F);
                ys[1] = (int) (ys[1] + (ys[0] + halfHeights[0] * 2.0F + halfHeights[1] * 2.0F + GameUtils.scaleForDevice(4)));
                float thirdY = ys[2];
                float secondBottom = ys[1] + halfHeights[1] * 2.0F;
                ys[2] = (int) (thirdY + (halfHeights[2] * 2.0F + secondBottom + GameUtils.scaleForDevice(4)));
            }
            // The loop stops at image 1 before step 7 and at image 2 before step 12, so they
            // appear in order; images[line + 1] leaves index 0 to the later draw.
            for (int line = 0; line < 3 && (line != 1 || step >= 7) && (line != 2 || step >= 12); line++) {
                if (this.mirrored) {
                    g.a(this.images[line + 1], xs[line], ys[line], 3, 255, scales[line], scales[line]);
                } else {
                    g.a(this.images[line + 1], this.screenWidth - xs[line], ys[line], 3, 255, scales[line], scales[line]);
                }
            }
        }
        // Steps 3 to 11 draw nothing here because animCount stays 0, while 18 to 24 draw one copy
        // at baseX, baseY at scale 2.
        int trailStep = this.phaseTick >> 1;
        if (trailStep <= 27) {
            this.animCount = 0;
            this.animX = null;
            this.animY = null;
            this.animIndex = null;
            this.animScale = null;
            this.animAlpha = null;
            this.animTint = null;
            if (trailStep > 17) {
                this.animCount = 1;
            }
            switch (trailStep) {
                case 0:
                    this.animCount = 1;
                    this.animY = new int[]{GameUtils.scaleForDevice(667)};
                    this.animScale = new float[]{4.0F, 4.0F};
                    break;
                case 1:
                    this.animCount = 1;
                    this.animY = new int[]{GameUtils.scaleForDevice(50)};
                    this.animScale = new float[]{4.0F, 4.0F};
                    break;
                case 2:
                    this.animCount = 1;
                    this.animY = new int[]{-GameUtils.scaleForDevice(357)};
                    this.animScale = new float[]{4.0F, 4.0F};
                    break;
                case 12:
                    this.animCount = 4;
                    this.animY = new int[]{-GameUtils.scaleForDevice(100), -GameUtils.scaleForDevice(60), -GameUtils.scaleForDevice(30),
                            GameUtils.scaleForDevice(0)};
                    this.animAlpha = new float[]{0.4F, 0.6F, 0.8F, 1.0F};
                    break;
                case 13:
                    this.animCount = 4;
                    this.animY = new int[]{-GameUtils.scaleForDevice(66), -GameUtils.scaleForDevice(26), -GameUtils.scaleForDevice(9),
                            GameUtils.scaleForDevice(0)};
                    this.animAlpha = new float[]{0.4F, 0.6F, 0.8F, 1.0F};
                    break;
                case 14:
                    this.animCount = 3;
                    this.animX = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(5), -GameUtils.scaleForDevice(10)};
                    this.animY = new int[]{GameUtils.scaleForDevice(0), GameUtils.scaleForDevice(12), GameUtils.scaleForDevice(25)};
                    this.animAlpha = new float[]{1.0F, 0.5F, 0.6F};
                    this.animScale = new float[]{1.0F, 1.2F, 1.4F};
                    break;
                case 15:
                    this.animCount = 3;
                    this.animX = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(10), -GameUtils.scaleForDevice(20)};
                    this.animY = new int[]{GameUtils.scaleForDevice(0), GameUtils.scaleForDevice(36), GameUtils.scaleForDevice(70)};
                    this.animAlpha = new float[]{1.0F, 0.2F, 0.6F};
                    this.animScale = new float[]{1.0F, 1.6F, 2.0F};
                    break;
                case 16:
                    this.animCount = 3;
                    this.animX = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(30), -GameUtils.scaleForDevice(20)};
                    this.animY = new int[]{GameUtils.scaleForDevice(0), GameUtils.scaleForDevice(62), GameUtils.scaleForDevice(130)};
                    this.animAlpha = new float[]{1.0F, 0.2F, 0.6F};
                    this.animScale = new float[]{1.0F, 1.8F, 2.5F};
                    break;
                case 17:
                    this.animCount = 2;
                    this.animX = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(40)};
                    this.animY = new int[]{GameUtils.scaleForDevice(0), GameUtils.scaleForDevice(130)};
                    this.animAlpha = new float[]{1.0F, 0.3F};
                    this.animScale = new float[]{1.0F, 3.0F};
                    break;
                case 25:
                    this.animCount = 1;
                    this.animY = new int[]{GameUtils.scaleForDevice(20)};
                    this.animScale = new float[]{1.3F};
                    break;
                case 26:
                    this.animCount = 1;
                    this.animY = new int[]{GameUtils.scaleForDevice(20)};
                    this.animScale = new float[]{1.6F};
                    break;
                case 27:
                    this.animCount = 1;
                    this.animX = new int[]{-GameUtils.scaleForDevice(60)};
                    this.animY = new int[]{GameUtils.scaleForDevice(20)};
                    this.animScale = new float[]{3.0F};
                    break;
                default:
                    break;
            }
            if (this.animCount != 0) {
                for (int index = 0; index < this.animCount; index++) {
                    // setRegion runs only when an alpha or tint table exists, and clearFrame
                    // follows each copy under the same condition, so the calls stay paired.
                    if (this.animAlpha != null || this.animTint != null) {
                        float tint;
                        if (this.animTint == null) {
                            tint = 1.0F;
                        } else {
                            tint = this.animTint[index];
                        }
                        float alpha = this.animAlpha == null ? 1.0F : this.animAlpha[index];
                        this.sprites[0].setRegion(tint, tint, tint, alpha);
                    }
                    int x;
                    if (this.animX == null) {
                        x = baseX;
                    } else {
                        x = this.animX[index] + baseX;
                    }
                    int y;
                    if (this.animY == null) {
                        y = baseY;
                    } else {
                        y = this.animY[index] + baseY;
                    }
                    float scale = (this.animScale == null ? 1.0F : this.animScale[index]) * 2.0F;
                    if (this.mirrored) {
                        this.sprites[0].drawScaled(g, x, y, scale);
                    } else {
                        this.sprites[0].drawRotated(g, this.screenWidth - x, y, scale);
                    }
                    if (this.animAlpha != null || this.animTint != null) {
                        this.sprites[0].clearFrame();
                    }
                }
            }
        }
        // This layer covers step 2 and steps 11 to 27; step 11 skips the copies but still reaches
        // the images[0] draw below.
        int glowStep = this.phaseTick >> 1;
        if (glowStep == 2 || glowStep >= 11 && glowStep <= 27) {
            if (glowStep > 11 || glowStep == 2) {
                this.animCount = 0;
                this.animX = null;
                this.animY = null;
                this.animIndex = null;
                this.animScale = null;
                this.animAlpha = null;
                switch (glowStep) {
                    case 2:
                        this.animCount = 1;
                        this.animY = new int[]{-GameUtils.scaleForDevice(357)};
                        this.animScale = new float[]{4.0F, 4.0F};
                        break;
                    case 12:
                        this.animCount = 5;
                        this.animY = new int[]{-GameUtils.scaleForDevice(300), -GameUtils.scaleForDevice(195),
                                -GameUtils.scaleForDevice(110), -GameUtils.scaleForDevice(50), GameUtils.scaleForDevice(0)};
                        this.animAlpha = new float[]{0.4F, 0.5F, 0.6F, 0.6F, 1.0F};
                        break;
                    case 13:
                        this.animCount = 5;
                        this.animY = new int[]{GameUtils.scaleForDevice(2), -GameUtils.scaleForDevice(36), -GameUtils.scaleForDevice(80),
                                -GameUtils.scaleForDevice(150), -GameUtils.scaleForDevice(262)};
                        this.animAlpha = new float[]{1.0F, 0.8F, 0.6F, 0.5F, 0.4F};
                        break;
                    case 14:
                        this.animCount = 4;
                        this.animY = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(80),
                                -GameUtils.scaleForDevice(130), -GameUtils.scaleForDevice(200)};
                        this.animAlpha = new float[]{1.0F, 0.8F, 0.6F, 0.4F};
                        break;
                    case 15:
                        this.animCount = 4;
                        this.animY = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(30), -GameUtils.scaleForDevice(80),
                                -GameUtils.scaleForDevice(130)};
                        this.animAlpha = new float[]{1.0F, 0.8F, 0.6F, 0.4F};
                        break;
                    case 16:
                        this.animCount = 3;
                        this.animY = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(25), -GameUtils.scaleForDevice(83)};
                        this.animAlpha = new float[]{1.0F, 0.7F, 0.3F};
                        break;
                    case 17:
                        this.animCount = 2;
                        this.animY = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(18)};
                        this.animAlpha = new float[]{1.0F, 0.5F};
                        break;
                    case 18:
                        this.animCount = 2;
                        this.animY = new int[]{GameUtils.scaleForDevice(0), -GameUtils.scaleForDevice(4)};
                        this.animAlpha = new float[]{1.0F, 0.5F};
                        break;
                    case 25:
                        this.animCount = 1;
                        this.animY = new int[]{GameUtils.scaleForDevice(20)};
                        this.animScale = new float[]{1.3F};
                        break;
                    case 26:
                        this.animCount = 1;
                        this.animY = new int[]{GameUtils.scaleForDevice(20)};
                        this.animScale = new float[]{1.6F};
                        break;
                    case 27:
                        this.animCount = 1;
                        this.animX = new int[]{-GameUtils.scaleForDevice(60)};
                        this.animY = new int[]{GameUtils.scaleForDevice(20)};
                        this.animScale = new float[]{3.0F};
                        break;
                    default:
                        // Steps 19 to 24 take this default: one copy at baseX, baseY - 10, scale
                        // 2.
                        this.animCount = 1;
                        break;
                }
                if (this.animCount == 0) {
                    return;
                }
                for (int index = 0; index < this.animCount; index++) {
                    if (this.animAlpha != null) {
                        this.sprites[1].setRegion(1.0F, 1.0F, 1.0F, this.animAlpha[index]);
                    }
                    int x;
                    if (this.animX == null) {
                        x = baseX;
                    } else {
                        x = this.animX[index] + baseX;
                    }
                    int y;
                    if (this.animY == null) {
                        y = baseY - GameUtils.scaleForDevice(10);
                    } else {
                        y = this.animY[index] + baseY - GameUtils.scaleForDevice(10);
                    }
                    float scale = (this.animScale == null ? 1.0F : this.animScale[index]) * 2.0F;
                    if (this.mirrored) {
                        this.sprites[1].drawScaled(g, x, y, scale);
                    } else {
                        this.sprites[1].drawRotated(g, this.screenWidth - x, y, scale);
                    }
                    if (this.animAlpha != null) {
                        this.sprites[1].clearFrame();
                    }
                }
            }
            // beamX is half of images[0]'s b() plus 20, and beamYs are used without
            // scaleForDevice; steps 11 to 14 pick one y each, and the image is drawn twice at that
            // point.
            if (glowStep >= 11) {
                if (glowStep < 15) {
                    int beamX = (this.images[0].b() >> 1) + 20;
                    int[] beamYs = {-100, 110, 413, 610};
                    if (this.mirrored) {
                        g.a(this.images[0], beamX, beamYs[glowStep - 11], 33, 255, 2.0F, 2.0F);
                        g.b(this.images[0], this.images[0].b(), this.images[0].c(), 1, beamX, beamYs[glowStep - 11], 17, 255, 2.0F, 2.0F);
                    } else {
                        g.a(this.images[0], this.screenWidth - beamX, beamYs[glowStep - 11], 33, 255, 2.0F, 2.0F);
                        g.b(this.images[0], this.images[0].b(), this.images[0].c(), 1, this.screenWidth - beamX, beamYs[glowStep - 11], 17,
                                255, 2.0F, 2.0F);
                    }
                }
                // sprites[3] is drawn and stepped every frame from step 12 to 23.
                if (glowStep >= 12 && glowStep < 24) {
                    int ringX = GameUtils.scaleForDevice(182);
                    int ringY = GameUtils.scaleForDevice(450);
                    int sequence = 2;
                    float alpha = 1.0F;
                    if (this.mirrored) {
                        this.sprites[3].drawScaled(g, ringX, ringY, 2.0F);
                    } else {
                        this.sprites[3].drawRotated(g, this.screenWidth - ringX, ringY, 2.0F);
                    }
                    this.sprites[3].step();
                    // sprites[2] uses sequence 0 at step 12, 1 at step 13 and 2 after, moving down
                    // and growing to 4x by step 18; steps 16 and 17 draw at alpha 0.8 and 0.6 with
                    // setRegion and clearFrame around the draw.
                    if (glowStep <= 18) {
                        int effectX = GameUtils.scaleForDevice(182);
                        int effectY = GameUtils.scaleForDevice(467);
                        float effectScale;
                        switch (glowStep) {
                            case 15:
                                effectY = GameUtils.scaleForDevice(480);
                                effectScale = 2.5F;
                                break;
                            case 16:
                                effectY = GameUtils.scaleForDevice(493);
                                effectScale = 3.0F;
                                alpha = 0.8F;
                                break;
                            case 17:
                                effectY = GameUtils.scaleForDevice(516);
                                effectScale = 3.5F;
                                alpha = 0.6F;
                                break;
                            case 18:
                                effectY = GameUtils.scaleForDevice(516);
                                effectScale = 4.0F;
                                break;
                            default:
                                effectScale = 2.0F;
                                break;
                        }
                        if (glowStep < 14) {
                            sequence = glowStep - 12;
                        }
                        if (alpha != 1.0F) {
                            float regionAlpha = alpha == 1.0F ? 1.0F : alpha;
                            this.sprites[2].setRegion(1.0F, 1.0F, 1.0F, regionAlpha);
                        }
                        if (this.mirrored) {
                            this.sprites[2].drawSizedScaled(g, sequence, 0, effectX, effectY, effectScale);
                        } else {
                            this.sprites[2].drawSequenceFlipped(g, sequence, this.screenWidth - effectX, effectY, effectScale);
                        }
                        if (alpha != 1.0F) {
                            this.sprites[2].clearFrame();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the teams and parses stageData, then enters phase 0 with running set. Own units come
     * from player.slots[0..5], and index 6 can receive a friend unit. When singlePlayer is false,
     * caption and rivals come from rawData; loadCutscene must run before this for a one-boss
     * scene, as singlePlayer is checked here.
     */
    public final void start() {
        this.canvasRenderer.toggleMusic(SoundManager.musicOn, 1903);
        // Each unit with slot above 0 sets bit slot - 1, so slots 1 to 6 map to bits 0 to 5; slot
        // 0 sets none.
        this.actors = new BattleUnit[7];
        for (int index = 0; index < this.actors.length - 1; index++) {
            if (this.player.slots[index] != null) {
                this.actors[index] = new BattleUnit(this.player.slots[index], index);
                if (this.actors[index].slot > 0) {
                    this.actorFlags |= 1 << this.actors[index].slot - 1;
                }
            }
        }
        // fontManager is the screen that started the battle. Only screen ids 7 and 10 are cast to
        // DungeonScreen. Any other screen leaves entry 6 empty.
        if (GameConfig.fontManager.stateId == 7 || GameConfig.fontManager.stateId == 10) {
            DungeonScreen screen = (DungeonScreen) GameConfig.fontManager;
            if (screen.friend != null) {
                // The friend gets index 6 and bit 5 (1 << 7 - 2), the same bit an own slot 6 would
                // set, and drawSlot shows it in row 2 because 6 == 2 + 4.
                this.actors[this.actors.length - 1] = new BattleUnit(screen.friend.slots[0], this.actors.length - 1);
                this.actorFlags |= 1 << this.actors.length - 2;
            }
        }
        if (!this.singlePlayer) {
            FishBufferReader rivalReader = new FishBufferReader(this.rawData.buffer);
            this.caption = rivalReader.readString();
            this.subIndex = rivalReader.readInt();
            // The frame index is present only when hasSecondRow is set, so hasSecondRow must match
            // the data.
            if (this.hasSecondRow) {
                this.rivalFrameIndex = rivalReader.readInt();
            }
            // Rivals are stored by their own slot, and slots 1 to 6 set bits 8 to 13 through slot
            // + 7; slot 3 sets bit 10. A repeated slot replaces the earlier unit.
            int count = rivalReader.readInt();
            this.rivals = new BattleUnit[7];
            for (int index = 0; index < count; index++) {
                BattleUnit unit = new BattleUnit(rivalReader, false);
                this.rivals[unit.slot] = unit;
                if (unit.slot > 0) {
                    int flags = this.actorFlags;
                    this.actorFlags = 1 << unit.slot + 7 | flags;
                }
            }
        }
        // Both streams are released once parsed, so restart needs a new stageData assigned before
        // it runs.
        this.rawData = null;
        FishBufferReader reader = new FishBufferReader(this.stageData.buffer);
        // Stage stream order: a byte compared to 0, poses, UI resources, the meter block, then
        // events; each reader consumes its own part, so this order must match the data.
        this.mirrorLayout = reader.readByte() == 0;
        this.poseTable.loadPoses(reader);
        this.uiAssets.loadResources(reader);
        this.readProgress(reader);
        this.readEvents(reader);
        // onEnter follows readProgress because it chooses meterFill and the toggleOffSprite setup
        // from nextTotal.
        this.onEnter();
        this.stageData = null;
        this.phase = 0;
        this.phaseTick = 0;
        this.running = true;
    }

    /**
     * Setting pointerHeld also makes drawPanel show okButtonPressed until the pointer is released.
     */
    @Override
    public final void onPointerMove(int x, int y) {
        // A press counts only with isSpecial set and no tutorial skip pending. The hit box uses
        // okButton's size, 37 scaled units above the bottom.
        if (this.player.isSpecial && !skipRequested) {
            int width = this.okButton.b();
            int height = this.okButton.c();
            if (inRect(x, y, this.screenWidth - width >> 1, this.screenHeight - GameUtils.scaleForDevice(37), width, height)) {
                this.pointerHeld = true;
                this.canvasRenderer.playClickSound();
            }
        }
    }

    /**
     * Acts on release: if the press began on the button and the position is still inside the same
     * box, endStage runs, which itself waits for pending coins; pointerHeld clears either way.
     */
    @Override
    public final void onPointerDrag(int x, int y, int startX, int startY) {
        if (this.pointerHeld) {
            int width = this.okButton.b();
            int height = this.okButton.c();
            if (inRect(x, y, this.screenWidth - width >> 1, this.screenHeight - GameUtils.scaleForDevice(37), width, height)) {
                this.endStage();
            }
            this.pointerHeld = false;
        }
    }

    /**
     * Sets up a one-boss scene from the stream: caption, sprite id and hp (copied to maxHp). The
     * boss becomes the only rival, at index 0, and three images from consecutive ids go into
     * uiAssets.frameImages. Call it before start.
     */
    public final void loadCutscene(FishBufferReader reader) {
        this.singlePlayer = true;
        BattleUnit boss = new BattleUnit();
        this.caption = reader.readString();
        boss.friendly = false;
        boss.isMain = true;
        boss.expanded = true;
        boss.spriteId = reader.readInt();
        boss.image = ResourceDownloader.getInstance().getImage(boss.spriteId);
        boss.hp = boss.maxHp = reader.readInt();
        boss.chargeMax = 100;
        // posX is screenWidth + 10 minus image.b() and posY is -10; the centre is each position
        // plus half of b() or c().
        boss.posX = this.screenWidth + GameUtils.scaleForDevice(10) - boss.image.b();
        boss.posY = -GameUtils.scaleForDevice(10);
        boss.centerX = boss.posX + (boss.image.b() >> 1);
        boss.centerY = boss.posY + (boss.image.c() >> 1);
        this.uiAssets.frameImages = new j[3];
        for (int index = 0; index < this.uiAssets.frameImages.length; index++) {
            this.uiAssets.frameImages[index] = this.resourceManager.getImage(index + 2408);
        }
        this.rivals = new BattleUnit[7];
        this.rivals[0] = boss;
    }

    /**
     * Three paths: on the first frame of phase 0 only setClipAndSize(g, 0) runs; in phase 5 the
     * same call precedes the sequence for variant 0, 1 or 2; otherwise the board background and
     * token grid are drawn, then the phase's content, then panel and coins, then phase 4's
     * transition or phase 6's fade.
     */
    @Override
    public final void render(h g) {
        if (this.phase == 0 && this.phaseTick == 0) {
            GameUtils.setClipAndSize(g, 0);
        } else if (this.phase == 5) {
            GameUtils.setClipAndSize(g, 0);
            switch (this.variant) {
                case 0: {
                    // Variant 0 draws for steps below 40 (update ends it at tick 82): an images[0]
                    // layer, two sprites drawn together, sprites[2], and images 1 to 4 that
                    // appear, echo, fade and move off.
                    int step = this.phaseTick >> 1;
                    if (step < 40) {
                        int baseX = GameUtils.scaleForDevice(130);
                        int baseY = GameUtils.scaleForDevice(205) + (javax.microedition.lcdui.c.V >> 1);
                        int glowX = baseX + GameUtils.scaleForDevice(18);
                        int glowY = baseY + GameUtils.scaleForDevice(205);
                        if (step >= 12 && step <= 25) {
                            float[] shrink = {0.9F, 0.7F, 0.5F};
                            // Alpha comes from a 14-entry table for steps 12 to 25, times 255;
                            // step 14 gives 0.6 * 255 = 153. From step 23 the scale shrinks to
                            // 1.8, 1.4 and 1.0.
                            int alpha = (int) ((new float[]{0.1F, 0.3F, 0.6F, 1.0F, 1.0F, 1.0F, 0.8F, 0.7F, 0.6F, 0.8F,
                                    1.0F, 1.0F, 1.0F, 1.0F})[step - 12] * 255.0F);
                            float scale = 2.0F;
                            if (step >= 23) {
                                scale = 2.0F * shrink[step - 23];
                            }
                            if (this.mirrored) {
                                g.a(this.images[0], glowX, glowY, 3, alpha, scale, scale);
                            } else {
                                g.b(this.images[0], this.images[0].b(), this.images[0].c(), 2, this.screenWidth - glowX, glowY, 3, alpha, scale,
                                        scale);
                            }
                        }
                        // animY is not reset here because this path never reads it; steps 9 to 25
                        // and 31 to 33 take the default single copy at x 0.
                        int trailStep = this.phaseTick >> 1;
                        this.animCount = 0;
                        this.animX = null;
                        this.animScale = null;
                        this.animAlpha = null;
                        this.animTint = null;
                        switch (trailStep) {
                            case 0:
                                this.animCount = 1;
                                this.animX = new int[]{-GameUtils.scaleForDevice(75)};
                                break;
                            case 1:
                                this.animCount = 3;
                                this.animX = new int[]{-GameUtils.scaleForDevice(85), -GameUtils.scaleForDevice(63),
                                        -GameUtils.scaleForDevice(40)};
                                this.animAlpha = new float[]{0.39F, 0.61F, 1.0F};
                                break;
                            case 2:
                                this.animCount = 5;
                                this.animX = new int[]{-GameUtils.scaleForDevice(75), -scaleAt(57), -scaleAt(39), -scaleAt(23), -scaleAt(6)};
                                this.animAlpha = new float[]{0.35F, 0.35F, 0.39F, 0.61F, 1.0F};
                                break;
                            case 3:
                                this.animCount = 5;
                                this.animX = new int[]{-scaleAt(5), scaleAt(11), scaleAt(25), scaleAt(34), scaleAt(38)};
                                this.animAlpha = new float[]{0.25F, 0.27F, 0.35F, 0.43F, 1.0F};
                                break;
                            case 4:
                                this.animCount = 5;
                                this.animX = new int[]{scaleAt(91), scaleAt(107), scaleAt(114), scaleAt(122), scaleAt(118)};
                                this.animAlpha = new float[]{0.25F, 0.35F, 0.4F, 0.4F, 1.0F};
                                break;
                            case 5:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(15), 0, scaleAt(8)};
                                this.animAlpha = new float[]{0.45F, 1.0F, 0.37F};
                                this.animScale = new float[]{1.14F, 1.0F, 1.08F};
                                break;
                            case 6:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(30), scaleAt(15), 0};
                                this.animAlpha = new float[]{0.2F, 0.28F, 1.0F};
                                this.animScale = new float[]{1.2F, 1.1F, 1.0F};
                                break;
                            case 7:
                                this.animCount = 2;
                                this.animX = new int[]{scaleAt(30), 0};
                                this.animAlpha = new float[]{0.26F, 1.0F};
                                this.animScale = new float[]{1.2F, 1.0F};
                                break;
                            case 8:
                                this.animCount = 2;
                                this.animX = new int[]{scaleAt(40), 0};
                                this.animAlpha = new float[]{0.2F, 1.0F};
                                this.animScale = new float[]{1.32F, 1.0F};
                                break;
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            case 30: {
                                // Steps 26 to 30 brighten one copy: tint = 1 + (step - 25) * 0.2,
                                // so 26 gives 1.2 and 30 gives 2.0.
                                float tint = 1.0F + (trailStep - 25) * 0.2F;
                                this.animCount = 1;
                                this.animX = new int[]{0};
                                this.animTint = new float[]{tint};
                                break;
                            }
                            case 34:
                                this.animCount = 2;
                                this.animX = new int[]{0, scaleAt(8)};
                                this.animAlpha = new float[]{0.28F, 0.86F};
                                break;
                            case 35:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(24), scaleAt(40), scaleAt(50)};
                                this.animAlpha = new float[]{0.35F, 0.28F, 0.82F};
                                break;
                            case 36:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(50), scaleAt(95), scaleAt(120)};
                                this.animAlpha = new float[]{0.28F, 0.28F, 0.6F};
                                break;
                            case 37:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(80), scaleAt(150), scaleAt(196)};
                                this.animAlpha = new float[]{0.28F, 0.28F, 0.4F};
                                break;
                            case 38:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(124), scaleAt(194), scaleAt(243)};
                                this.animAlpha = new float[]{0.2F, 0.2F, 0.4F};
                                break;
                            case 39:
                                this.animCount = 1;
                                this.animX = new int[]{scaleAt(184)};
                                this.animAlpha = new float[]{0.2F};
                                break;
                            default:
                                this.animCount = 1;
                                this.animX = new int[]{0};
                                break;
                        }
                        if (this.animCount != 0) {
                            for (int index = 0; index < this.animCount; index++) {
                                if (this.animAlpha != null || this.animTint != null) {
                                    float tint;
                                    if (this.animTint == null) {
                                        tint = 1.0F;
                                    } else {
                                        tint = this.animTint[index];
                                    }
                                    float alpha;
                                    if (this.animAlpha == null) {
                                        alpha = 1.0F;
                                    } else {
                                        alpha = this.animAlpha[index];
                                    }
                                    this.sprites[0].setRegion(tint, tint, tint, alpha);
                                    this.sprites[1].setRegion(tint, tint, tint, alpha);
                                }
                                // Before step 5 the table x is absolute; from step 5 it is
                                // relative to baseX. Both sprites get the same region, position
                                // and scale.
                                int x = this.animX[index];
                                if (trailStep >= 5) {
                                    x += baseX;
                                }
                                float scale = (this.animScale == null ? 1.0F : this.animScale[index]) * 2.0F;
                                if (this.mirrored) {
                                    this.sprites[0].drawScaled(g, x, baseY, scale);
                                    this.sprites[1].drawScaled(g, x, baseY, scale);
                                } else {
                                    this.sprites[0].drawRotated(g, this.screenWidth - x, baseY, scale);
                                    this.sprites[1].drawRotated(g, this.screenWidth - x, baseY, scale);
                                }
                                if (this.animAlpha != null || this.animTint != null) {
                                    this.sprites[0].clearFrame();
                                    this.sprites[1].clearFrame();
                                }
                            }
                        }
                        // sprites[2] plays at steps 5 to 24; sprites[1] is stepped only at 21 to
                        // 24, after update switched it to sequence 1 at tick 42 (step 21).
                        if (step >= 5 && step < 25) {
                            int x = scaleAt(82) + baseX;
                            int y = baseY - scaleAt(77);
                            if (this.mirrored) {
                                this.sprites[2].drawScaled(g, x, y, 2.0F);
                            } else {
                                this.sprites[2].drawRotated(g, this.screenWidth - x, y, 2.0F);
                            }
                            this.sprites[2].step();
                        }
                        if (step >= 21 && step < 25) {
                            this.sprites[1].step();
                        }
                        // From step 22 one of three stages below draws, chosen by step, and each
                        // break leaves the variant switch, so only one stage draws per frame.
                        int letterStep = this.phaseTick >> 1;
                        if (letterStep >= 22) {
                            int offsetY = javax.microedition.lcdui.c.V >> 1;
                            int letterX = scaleAt(280);
                            int[] letterYs = {45, 93, 153, 209};
                            // Steps 35 to 39 zoom 1, 2, 3, 5 and 10 and move x left by screenWidth
                            // - letterX per step: with 480 and 280, x is 280 at step 35, 80 at 36
                            // and -120 at 37.
                            if (letterStep >= 35 && letterStep <= 39) {
                                float zoom = (new float[]{1.0F, 2.0F, 3.0F, 5.0F, 10.0F})[letterStep - 35];
                                int x = this.screenWidth - (this.screenWidth - letterX) * (letterStep - 34);
                                for (int index = 0; index < letterYs.length; index++) {
                                    j letter = this.images[index + 1];
                                    // y is scaleAt(135) minus zoom times the image's distance from
                                    // it, so the four spread apart as they grow.
                                    int y = (int) (scaleAt(135) - (scaleAt(135 - letterYs[index]) - (letter.b() >> 1)) * zoom) + offsetY;
                                    float scale = zoom * 2.0F;
                                    if (this.mirrored) {
                                        g.b(letter, x, y, 3, scale);
                                    } else {
                                        g.b(letter, this.screenWidth - x, y, 3, scale);
                                    }
                                }
                                break;
                            }
                            // Steps 31 to 34 draw an enlarged copy fading from 0.7 to 0.1 of 255,
                            // then every image at rest at scale 2.
                            if (letterStep >= 31 && letterStep <= 34) {
                                float zoom = (new float[]{1.27F, 1.56F, 1.75F, 1.75F})[letterStep - 31];
                                int alpha = (int) ((new float[]{0.7F, 0.5F, 0.3F, 0.1F})[letterStep - 31] * 255.0F);
                                for (int index = 0; index < letterYs.length; index++) {
                                    j letter = this.images[index + 1];
                                    int y = (int) (scaleAt(135) - (scaleAt(135 - letterYs[index]) - (letter.b() >> 1)) * zoom) + offsetY;
                                    float scale = zoom * 2.0F;
                                    if (this.mirrored) {
                                        g.a(letter, letterX, y, 3, alpha, scale, scale);
                                    } else {
                                        g.a(letter, this.screenWidth - letterX, y, 3, alpha, scale, scale);
                                    }
                                }
                                for (int index = 0; index < letterYs.length; index++) {
                                    j letter = this.images[index + 1];
                                    int y = scaleAt(letterYs[index]) + (letter.b() >> 1) + offsetY;
                                    if (this.mirrored) {
                                        g.b(letter, letterX, y, 3, 2.0F);
                                    } else {
                                        g.b(letter, this.screenWidth - letterX, y, 3, 2.0F);
                                    }
                                }
                                break;
                            }
                            // Steps 22 to 30: image i appears at step 22 + 2i and for its first
                            // three steps also gets a copy at 1.3, 1.55 and 2.0 times with alpha
                            // 0.54, 0.3 and 0.15. At step 25 images 0 and 1 draw, image 1 with
                            // copy 1, and the loop stops at image 2.
                            float[] echoScales = {1.3F, 1.55F, 2.0F};
                            float[] echoAlphas = {0.54F, 0.3F, 0.15F};
                            for (int index = 0; index < letterYs.length; index++) {
                                int echo = letterStep - 22 - index * 2;
                                if (echo < 0) {
                                    break;
                                }
                                j letter = this.images[index + 1];
                                int y = scaleAt(letterYs[index]) + (letter.b() >> 1) + offsetY;
                                if (echo < 3) {
                                    int alpha = (int) (echoAlphas[echo] * 255.0F);
                                    float scale = echoScales[echo] * 2.0F;
                                    if (this.mirrored) {
                                        g.a(letter, letterX, y, 3, alpha, scale, scale);
                                    } else {
                                        g.a(letter, this.screenWidth - letterX, y, 3, alpha, scale, scale);
                                    }
                                }
                                if (this.mirrored) {
                                    g.b(letter, letterX, y, 3, 2.0F);
                                } else {
                                    g.b(letter, this.screenWidth - letterX, y, 3, 2.0F);
                                }
                            }
                        }
                    }
                    break;
                }
                // Variant 1 ends at tick 56: an images[0] layer in two windows, sprites[0] copies
                // that converge on one point, the drawScrollers layer and sprites[3].
                case 1: {
                    int step = this.phaseTick >> 1;
                    int offsetY = javax.microedition.lcdui.c.V >> 1;
                    int glowX = scaleAt(134) + 0;
                    int glowY = offsetY + scaleAt(162);
                    // Windows are steps 10-17 and 19-24, with alpha from firstAlphas or
                    // secondAlphas; steps 23 and 24 use shrink[24 - step], giving scales 1.4 and
                    // then 1.0.
                    if (step >= 10 && step <= 17 || step >= 19 && step <= 24) {
                        float[] firstAlphas = {0.5F, 0.8F, 1.0F, 1.0F, 1.0F, 0.8F, 0.4F, 0.2F};
                        float[] secondAlphas = {0.3F, 0.6F, 1.0F, 1.0F, 1.0F, 1.0F};
                        float[] shrink = {0.5F, 0.7F};
                        int alpha;
                        if (step < 18) {
                            alpha = (int) (firstAlphas[step - 10] * 255.0F);
                        } else {
                            alpha = (int) (secondAlphas[step - 19] * 255.0F);
                        }
                        float scale = 2.0F;
                        if (step > 22) {
                            scale = 2.0F * shrink[24 - step];
                        }
                        if (this.mirrored) {
                            g.a(this.images[0], glowX, glowY, 3, alpha, scale, scale);
                        } else {
                            g.b(this.images[0], this.images[0].b(), this.images[0].c(), 2, this.screenWidth - glowX, glowY, 3, alpha, scale,
                                    scale);
                        }
                    }
                    int trailStep = this.phaseTick >> 1;
                    if (trailStep <= 32) {
                        this.animCount = 0;
                        this.animX = null;
                        this.animY = null;
                        this.animScale = null;
                        this.animAlpha = null;
                        switch (trailStep) {
                            case 0:
                                this.animCount = 2;
                                this.animX = new int[]{-scaleAt(62), scaleAt(351)};
                                this.animY = new int[]{scaleAt(345), -scaleAt(14)};
                                this.animAlpha = new float[]{0.25F, 0.25F};
                                this.animScale = new float[]{0.8F, 0.8F};
                                break;
                            case 1:
                                this.animCount = 4;
                                this.animX = new int[]{scaleAt(28), scaleAt(284), -scaleAt(30), scaleAt(324)};
                                this.animY = new int[]{scaleAt(319), scaleAt(6), scaleAt(333), -scaleAt(10)};
                                this.animAlpha = new float[]{0.3F, 0.3F, 0.27F, 0.27F};
                                this.animScale = new float[]{0.8F, 0.8F, 0.8F, 0.8F};
                                break;
                            case 2:
                                this.animCount = 6;
                                this.animX = new int[]{scaleAt(19), scaleAt(294), scaleAt(65), scaleAt(235), scaleAt(90), scaleAt(205)};
                                this.animY = new int[]{scaleAt(321), scaleAt(2), scaleAt(304), scaleAt(24), scaleAt(293), scaleAt(36)};
                                this.animAlpha = new float[]{0.2F, 0.2F, 0.27F, 0.27F, 0.4F, 0.4F};
                                this.animScale = new float[]{0.8F, 0.8F, 0.9F, 0.9F, 1.0F, 1.0F};
                                break;
                            case 3:
                                this.animCount = 6;
                                this.animX = new int[]{scaleAt(68), scaleAt(222), scaleAt(143), scaleAt(141), scaleAt(185), scaleAt(88)};
                                this.animY = new int[]{scaleAt(303), scaleAt(29), scaleAt(268), scaleAt(68), scaleAt(241), scaleAt(103)};
                                this.animAlpha = new float[]{0.25F, 0.25F, 0.35F, 0.35F, 0.5F, 0.5F};
                                this.animScale = new float[]{0.8F, 0.8F, 0.9F, 0.9F, 1.0F, 1.0F};
                                break;
                            case 4:
                                this.animCount = 6;
                                this.animX = new int[]{scaleAt(134), scaleAt(90), scaleAt(209), scaleAt(27), scaleAt(240), -scaleAt(4)};
                                this.animY = new int[]{scaleAt(273), scaleAt(102), scaleAt(222), scaleAt(163), scaleAt(160), scaleAt(203)};
                                this.animAlpha = new float[]{0.25F, 0.25F, 0.4F, 0.4F, 0.64F, 0.6F};
                                this.animScale = new float[]{0.9F, 0.9F, 0.9F, 0.9F, 1.0F, 1.0F};
                                break;
                            case 5:
                                this.animCount = 6;
                                this.animX = new int[]{scaleAt(196), scaleAt(57), scaleAt(221), scaleAt(20), scaleAt(191), scaleAt(26)};
                                this.animY = new int[]{scaleAt(231), scaleAt(126), scaleAt(206), scaleAt(171), scaleAt(169), scaleAt(204)};
                                this.animAlpha = new float[]{0.25F, 0.25F, 0.4F, 0.4F, 0.6F, 0.8F};
                                this.animScale = new float[]{0.9F, 0.9F, 0.9F, 0.9F, 1.0F, 1.0F};
                                break;
                            case 6:
                                this.animCount = 4;
                                this.animX = new int[]{scaleAt(249), -scaleAt(26), scaleAt(43), scaleAt(150)};
                                this.animY = new int[]{scaleAt(169), scaleAt(229), scaleAt(219), scaleAt(173)};
                                this.animAlpha = new float[]{0.4F, 0.4F, 0.6F, 0.6F};
                                break;
                            case 7:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(165), scaleAt(25), scaleAt(96)};
                                this.animY = new int[]{scaleAt(165), scaleAt(198), scaleAt(193)};
                                this.animAlpha = new float[]{0.4F, 0.4F, 0.7F};
                                break;
                            case 8:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(93), scaleAt(144), scaleAt(52)};
                                this.animY = new int[]{scaleAt(188), scaleAt(158), scaleAt(202)};
                                this.animAlpha = new float[]{0.3F, 0.5F, 0.5F};
                                break;
                            case 9:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(95), scaleAt(78), scaleAt(109)};
                                this.animY = new int[]{scaleAt(180), scaleAt(189), scaleAt(180)};
                                this.animAlpha = new float[]{0.5F, 0.5F, 0.8F};
                                break;
                            case 10:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(73), scaleAt(108), scaleAt(100)};
                                this.animY = new int[]{scaleAt(180), scaleAt(172), scaleAt(180)};
                                this.animAlpha = new float[]{0.5F, 0.5F, 1.0F};
                                this.animScale = new float[]{1.2F, 1.2F, 1.0F};
                                break;
                            case 11:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(102), scaleAt(58), scaleAt(135)};
                                this.animY = new int[]{scaleAt(178), scaleAt(182), scaleAt(170)};
                                this.animAlpha = new float[]{1.0F, 0.4F, 0.4F};
                                this.animScale = new float[]{1.0F, 1.4F, 1.4F};
                                break;
                            case 12:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(104), scaleAt(173), scaleAt(13)};
                                this.animY = new int[]{scaleAt(176), scaleAt(146), scaleAt(181)};
                                this.animAlpha = new float[]{1.0F, 0.25F, 0.25F};
                                this.animScale = new float[]{1.0F, 1.6F, 1.6F};
                                break;
                            case 13:
                                this.animCount = 3;
                                this.animX = new int[]{scaleAt(106), -scaleAt(144), scaleAt(225)};
                                this.animY = new int[]{scaleAt(174), scaleAt(220), -scaleAt(97)};
                                this.animAlpha = new float[]{1.0F, 0.25F, 0.25F};
                                this.animScale = new float[]{1.0F, 1.8F, 1.8F};
                                break;
                            case 29:
                                this.animCount = 1;
                                this.animX = new int[]{scaleAt(110)};
                                this.animY = new int[]{scaleAt(171)};
                                this.animScale = new float[]{1.2F};
                                break;
                            case 30:
                                this.animCount = 1;
                                this.animX = new int[]{scaleAt(121)};
                                this.animY = new int[]{scaleAt(148)};
                                this.animScale = new float[]{2.0F};
                                break;
                            case 31:
                                this.animCount = 1;
                                this.animX = new int[]{scaleAt(146)};
                                this.animY = new int[]{scaleAt(107)};
                                this.animScale = new float[]{3.0F};
                                break;
                            case 32:
                                this.animCount = 1;
                                this.animX = new int[]{scaleAt(149)};
                                this.animY = new int[]{scaleAt(33)};
                                this.animAlpha = new float[]{0.8F};
                                this.animScale = new float[]{4.0F};
                                break;
                            default:
                                this.animCount = 1;
                                this.animX = new int[]{scaleAt(106)};
                                this.animY = new int[]{scaleAt(174)};
                                break;
                        }
                        // Steps 16 to 28 replace any scale table with one entry, 1 + (step - 15) *
                        // 0.01, e.g. 1.05 at step 20; these steps take the default single copy, so
                        // one entry is enough.
                        if (trailStep > 15 && trailStep < 29) {
                            float[] pulse = new float[1];
                            trailStep -= 15;
                            pulse[0] = trailStep * 0.01F + 1.0F;
                            this.animScale = pulse;
                        }
                        if (this.animCount != 0) {
                            AnimationPlayer trail = this.sprites[0];
                            for (int index = 0; index < this.animCount; index++) {
                                if (this.animAlpha != null) {
                                    trail.setRegion(1.0F, 1.0F, 1.0F, this.animAlpha[index]);
                                }
                                int x = this.animX[index] + 0;
                                int y = this.animY[index] + offsetY;
                                float scale = (this.animScale == null ? 1.0F : this.animScale[index]) * 2.0F;
                                if (this.mirrored) {
                                    trail.drawScaled(g, x, y, scale);
                                } else {
                                    trail.drawRotated(g, this.screenWidth - x, y, scale);
                                }
                                if (this.animAlpha != null) {
                                    trail.clearFrame();
                                }
                            }
                        }
                    }
                    // drawScrollers applies its own step range, 11 to 27.
                    this.drawScrollers(g, offsetY);
                    int ringStep = this.phaseTick >> 1;
                    if (ringStep >= 8 && ringStep <= 30) {
                        int ringOffsetY = javax.microedition.lcdui.c.V >> 1;
                        int ringX = scaleAt(288);
                        int ringY = ringOffsetY + scaleAt(120);
                        float scale = 2.0F;
                        float alpha = 1.0F;
                        // Steps 8 to 10 play and step sprites[3]; the break leaves the variant
                        // switch, skipping the still frame below.
                        if (ringStep < 11) {
                            if (this.mirrored) {
                                this.sprites[3].drawScaled(g, ringX, ringY, 2.0F);
                            } else {
                                this.sprites[3].drawScaled(g, this.screenWidth - ringX, ringY, 2.0F);
                            }
                            this.sprites[3].step();
                            break;
                        }
                        // Steps 11 to 30 show sequence 1 frame 0 still, fading at 28 to 30 with
                        // alpha 0.8, 0.6 and 0.5 and scale 1.6, 1.4 and 1.2.
                        switch (ringStep) {
                            case 28:
                                alpha = 0.8F;
                                scale = 1.6F;
                                break;
                            case 29:
                                alpha = 0.6F;
                                scale = 1.4F;
                                break;
                            case 30:
                                alpha = 0.5F;
                                scale = 1.2F;
                                break;
                            default:
                                break;
                        }
                        if (alpha != 1.0F) {
                            this.sprites[3].setRegion(1.0F, 1.0F, 1.0F, alpha);
                        }
                        if (this.mirrored) {
                            this.sprites[3].drawSizedScaled(g, 1, 0, ringX, ringY, scale);
                            break;
                        }
                        this.sprites[3].drawSizedScaled(g, 1, 0, this.screenWidth - ringX, ringY, scale);
                    }
                    break;
                }
                // Variant 2's drawing lives in drawCutsceneSprites.
                case 2:
                    this.drawCutsceneSprites(g);
                    break;
                default:
                    break;
            }
        } else {
            // Board background: two fills split at baseY, titleBar at the middle plus a clipped
            // twin, divider, and bannerBottom drawn twice with anchors 40 and 36.
            g.a(1706758);
            g.c(0, 0, this.screenWidth, this.screenHeight);
            g.a(7094566);
            g.c(0, BattleUnit.baseY, this.screenWidth, this.screenHeight);
            int middle = this.screenWidth >> 1;
            g.a(this.titleBar, middle, BattleUnit.baseY, 40);
            GameUtils.drawImageClipped(g, this.titleBar, 0, 0, this.titleBar.b(), this.titleBar.c(), 2, middle, BattleUnit.baseY, 36);
            g.a(this.divider, 0, BattleUnit.baseY, 0);
            g.a(this.bannerBottom, middle, this.screenHeight, 40);
            g.a(this.bannerBottom, middle, this.screenHeight, 36);
            int slotX = BattleUnit.baseX;
            int leftX = scaleAt(1) + slotX;
            int rightX = this.screenWidth - BattleUnit.baseX - scaleAt(1);
            int rowY = BattleUnit.baseY;
            int tokenWidth = this.tokenImage.b();
            int tokenHeight = this.tokenImage.c();
            // Token grid: two columns by three rows per side at drawSlot's positions; column 0 is
            // the outer one at baseX + 1 and column 1 is colSpacing further in. Right tokens are
            // skipped in a one-boss scene.
            for (int column = 0; column < 2; column++) {
                for (int row = 0; row < 3; row++) {
                    g.a(this.tokenImage, leftX, rowY, 0);
                    if (!this.singlePlayer) {
                        GameUtils.drawImageClipped(g, this.tokenImage, 0, 0, tokenWidth, tokenHeight, 2, rightX, rowY, 24);
                    }
                    rowY += BattleUnit.rowSpacing;
                }
                rowY = BattleUnit.baseY;
                leftX += BattleUnit.colSpacing;
                rightX -= BattleUnit.colSpacing;
            }
            switch (this.phase) {
                case 0: {
                    // Leaders from step 2: step 2 shows each at scale 1.4, 80 units outward; step
                    // 21 adds a half-alpha 1.3x copy 10 units inward and a 3-unit shake, also
                    // inward.
                    int step = this.phaseTick >> 1;
                    if (step > 1) {
                        int zoomOffset = scaleAt(80);
                        int shake;
                        if (step == 21) {
                            shake = scaleAt(3);
                        } else {
                            shake = 0;
                        }
                        int ghostOffset = scaleAt(10);
                        int clipBottom = BattleUnit.baseY - scaleAt(15);
                        BattleUnit hero = this.actors[0];
                        // Step 2 draws without the g.e and g.b bracket; other steps keep each
                        // leader to its half above baseY - 15 as drawScene does.
                        if (step == 2) {
                            hero.setScale(1.4F, 1.4F);
                            hero.drawAt(g, hero.posX - zoomOffset + (hero.image.b() >> 1), hero.posY + (hero.image.c() >> 1));
                            hero.resetRenderState();
                        } else {
                            g.e(0, 0, this.screenWidth >> 1, clipBottom);
                            if (step == 21) {
                                hero.setScale(1.3F, 1.3F);
                                hero.setTint(1.0F, 1.0F, 1.0F, 0.5F);
                                hero.drawAt(g, hero.posX + ghostOffset + (hero.image.b() >> 1), hero.posY + (hero.image.c() >> 1));
                                hero.resetRenderState();
                            }
                            hero.drawAt(g, hero.posX + shake + (hero.image.b() >> 1), hero.posY + (hero.image.c() >> 1));
                            g.b();
                        }
                        if (!this.singlePlayer) {
                            BattleUnit rival = this.rivals[0];
                            if (step == 2) {
                                rival.setScale(1.4F, 1.4F);
                                rival.drawAt(g, rival.posX + zoomOffset + (rival.image.b() >> 1), rival.posY + (rival.image.c() >> 1));
                                rival.resetRenderState();
                            } else {
                                g.e(this.screenWidth >> 1, 0, this.screenWidth >> 1, clipBottom);
                                if (step == 21) {
                                    rival.setScale(1.3F, 1.3F);
                                    rival.setTint(1.0F, 1.0F, 1.0F, 0.5F);
                                    rival.drawAt(g, rival.posX - ghostOffset + (rival.image.b() >> 1), rival.posY + (rival.image.c() >> 1));
                                    rival.resetRenderState();
                                }
                                rival.drawAt(g, rival.posX - shake + (rival.image.b() >> 1), rival.posY + (rival.image.c() >> 1));
                                g.b();
                            }
                        }
                        // Rows start from step 7; isSlotBusy runs first for each row, so empty
                        // rows move phaseTick on before drawSlot reads it.
                        if (step >= 7) {
                            for (int slot = 0; slot < 3; slot++) {
                                if (this.isSlotBusy(slot)) {
                                    this.drawSlot(g, slot);
                                }
                            }
                        }
                    }
                    // drawActorsTop and drawBonus run on every phase 0 frame after the first,
                    // including steps 0 and 1.
                    this.drawActorsTop(g);
                    this.drawBonus(g);
                    break;
                }
                // In a one-boss scene the boss is drawn after goalImage, then signs, the name tag
                // and each active event's render with both teams.
                case 1:
                case 3:
                case 4:
                case 6:
                    this.drawScene(g);
                    g.a(this.goalImage, (this.screenWidth >> 1) + scaleAt(7), scaleAt(73) + (halfSpan >> 1), 1);
                    if (this.singlePlayer) {
                        this.rivals[0].draw(g);
                    }
                    this.drawSign(g);
                    this.drawNameTag(g);
                    for (int index = 0; index < this.activeEventCount; index++) {
                        ((SkillController) this.events.get(index)).render(g, this.actors, this.rivals);
                    }
                    break;
                // Phase 2 draws the units itself in shuffled order rather than through drawScene.
                case 2:
                    this.drawPhaseEffects(g);
                    break;
                default:
                    break;
            }
            // Panel and coins are drawn in every non-sequence phase, over the phase content.
            this.drawPanel(g);
            this.drawCoins(g);
            if (this.phase == 4) {
                this.drawTransition(g);
            } else if (this.phase == 6) {
                // alpha = (9 - phaseTick) * 255 / 10, from 229 at tick 0 down to 25 at tick 8;
                // tick 9 gives 0 and draws nothing. The value goes into the top byte of the int
                // passed to g.b.
                int alpha = (9 - this.phaseTick) * 255 / 10;
                if (alpha > 0) {
                    g.b(alpha << 24);
                }
            }
        }
    }

    /**
     * Every message is left unhandled.
     */
    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int length) {
        return false;
    }

    /**
     * Loads the board's sprite players and images; start, restart and the end of each full-screen
     * sequence call it.
     */
    @Override
    public final void onEnter() {
        this.countdownSprite = new AnimationPlayer(2400, 2401, 0);
        this.cheerSprite = new AnimationPlayer(2402, 2403, 1);
        this.sparkSprite = new AnimationPlayer(2404, 2405, 0);
        this.goalImage = this.resourceManager.getImage(2399);
        this.titleBar = this.resourceManager.getImage(2075);
        this.bannerBottom = this.resourceManager.getImage(2413);
        this.panelBack = this.resourceManager.getImage(2414);
        this.panelFrame = this.resourceManager.getImage(2415);
        this.panelLabel = this.resourceManager.getImage(2416);
        this.divider = this.resourceManager.getImage(2937);
        this.tableTop = this.resourceManager.getImage(2412);
        this.tokenImage = this.resourceManager.getImage(2411);
        this.okButton = this.resourceManager.getImage(2125);
        this.okButtonPressed = this.resourceManager.getImage(2440);
        this.cancelButton = this.resourceManager.getImage(2129);
        this.pointerImage = this.resourceManager.getImage(2021);
        this.signBoard = this.resourceManager.getImage(2057);
        this.signText = this.resourceManager.getImage(2406);
        this.ribbonSprite = new AnimationPlayer(2609, 2607, 0);
        this.frameTop = this.resourceManager.getImage(2417);
        this.frameBottom = this.resourceManager.getImage(2418);
        this.meterFrame = this.resourceManager.getImage(3095);
        // meterFill depends on nextTotal, so readProgress must have run; the single layout also
        // resets toggleOffSprite to sequence 1.
        this.meterFill = this.nextTotal == 0 ? this.resourceManager.getImage(3097) : this.resourceManager.getImage(3096);
        if (this.nextTotal == 0) {
            this.uiAssets.toggleOffSprite.sequence = 1;
            this.uiAssets.toggleOffSprite.reset();
        }
    }

    /**
     * Builds own units from player.slots with their slot bits, then reads count pairs of slot
     * index and hp that set hp and maxHp on existing actors, then caption, subIndex and rivals
     * built with BattleUnit(reader, true). No rivalFrameIndex is read here.
     */
    public final void loadStage(FishBufferReader reader) {
        int rivalIndex = 0;
        this.actors = new BattleUnit[7];
        for (int index = 0; index < this.actors.length - 1; index++) {
            if (this.player.slots[index] != null) {
                this.actors[index] = new BattleUnit(this.player.slots[index], index);
                if (this.actors[index].slot > 0) {
                    this.actorFlags |= 1 << this.actors[index].slot - 1;
                }
            }
        }
        int count = reader.readInt();
        for (int index = 0; index < count; index++) {
            int slot = reader.readInt();
            int hp = reader.readInt();
            // hp for an empty slot is read and dropped; the slot value indexes actors directly, so
            // it must be 0 to 6.
            if (this.actors[slot] != null) {
                BattleUnit unit = this.actors[slot];
                this.actors[slot].maxHp = hp;
                unit.hp = hp;
            }
        }
        this.caption = reader.readString();
        this.subIndex = reader.readInt();
        int rivalCount = reader.readInt();
        this.rivals = new BattleUnit[7];
        for (; rivalIndex < rivalCount; rivalIndex++) {
            BattleUnit unit = new BattleUnit(reader, true);
            this.rivals[unit.slot] = unit;
            if (unit.slot > 0) {
                int flags = this.actorFlags;
                this.actorFlags = 1 << unit.slot + 7 | flags;
            }
        }
    }

    /**
     * While currentType is 12 the meter is drawn here. At step 10 with SpriteEffect.frameCounter 6
     * or more, bonusGiven is set once and gainPerTick is a sixteenth of the missing amount:
     * totalTime 160 and currentTime 32 give 128 >> 4 = 8.
     */
    @Override
    public final void renderOverlay(h g) {
        switch (this.teachManager.currentType) {
            case 12:
                if (!this.bonusGiven && this.teachManager.stepIndex == 10 && SpriteEffect.frameCounter >= 6) {
                    this.bonusGiven = true;
                    this.gainPerTick = this.totalTime - this.currentTime >> 4;
                }
                this.drawMeter(g);
                break;
            default:
                break;
        }
    }

    /**
     * Type 12 consumes every tap down except at step 10, where the case falls through to default
     * and returns false; other types return false.
     */
    @Override
    public final boolean onTapDown(int x, int y) {
        boolean handled;
        switch (this.teachManager.currentType) {
            case 12:
                if (this.teachManager.stepIndex != 10) {
                    handled = true;
                    break;
                }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Clears the four sprite players, calls ResourceDownloader.prepare nineteen times, matching
     * onEnter's nineteen getImage calls, clears the image fields, unloads every unit image and
     * then uiAssets' resources. The prepare count must stay in step with onEnter.
     */
    @Override
    public final void onResume() {
        if (this.countdownSprite != null) {
            this.countdownSprite = null;
        }
        if (this.cheerSprite != null) {
            this.cheerSprite = null;
        }
        if (this.sparkSprite != null) {
            this.sparkSprite = null;
        }
        if (this.ribbonSprite != null) {
            this.ribbonSprite = null;
        }
        // one release per loaded image: goal, title, banner, panels, buttons, signs, meters, frames
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        this.titleBar = null;
        this.bannerBottom = null;
        this.panelBack = null;
        this.panelFrame = null;
        this.panelLabel = null;
        this.divider = null;
        this.tableTop = null;
        this.tokenImage = null;
        this.okButton = null;
        this.okButtonPressed = null;
        this.cancelButton = null;
        this.pointerImage = null;
        this.signBoard = null;
        this.signText = null;
        this.meterFrame = null;
        this.meterFill = null;
        this.frameTop = null;
        this.frameBottom = null;
        // Both arrays are read at seven entries, so start, loadStage or loadCutscene must have
        // built them.
        for (int index = 0; index < 7; index++) {
            if (this.actors[index] != null) {
                this.actors[index].unloadImage();
            }
            if (this.rivals[index] != null) {
                this.rivals[index].unloadImage();
            }
        }
        this.uiAssets.unloadResources();
    }

    /**
     * Type 12: at step 10 the tap passes through; at step 12 a waiting mode-15 head event is
     * released by clearing skipRequested, setting tutorialSeen and calling applyEvent, which
     * enters phase 4. Other type-12 taps are consumed, and events must not be empty at step 12.
     */
    @Override
    public final boolean onTapUp(int x, int y) {
        boolean handled;
        switch (this.teachManager.currentType) {
            case 12:
                if (this.teachManager.stepIndex == 10) {
                    handled = false;
                    break;
                }
                if (this.teachManager.stepIndex == 12) {
                    SkillController event = (SkillController) this.events.get(0);
                    if (event.mode == 15) {
                        skipRequested = false;
                        tutorialSeen = true;
                        this.applyEvent(event);
                    }
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Advances the phase machine once per call while running is set.
     */
    @Override
    public final void update() {
        int imageIndex = 1;
        int rivalIndex = 0;
        if (this.running) {
            switch (this.phase) {
                // Phase 0: the two setPendingSize calls carry opposite values, each firing on
                // every update while countdownSprite sits on that frame.
                case 0:
                    if (this.countdownSprite.frame == 1) {
                        GameLoader.setPendingSize(1, 3);
                    }
                    if (this.countdownSprite.frame == 2) {
                        GameLoader.setPendingSize(-1, -3);
                    }
                    // Phase 0 ends when phaseTick exceeds delayTicks; render may have moved it
                    // ahead through isSlotBusy.
                    this.phaseTick++;
                    if (this.phaseTick > this.delayTicks) {
                        this.phase = 1;
                    }
                    break;
                case 1: {
                    // While toggleOffSprite animates, currentTime gains gainPerTick per update; at
                    // its last frame currentTime is set to totalTime exactly, covering what >> 4
                    // dropped, and the teach step advances.
                    if (!tutorialSeen && this.bonusGiven && this.teachManager.isTypeActive(12) && this.teachManager.stepIndex == 10) {
                        if (this.uiAssets.toggleOffSprite.isAtLastFrame()) {
                            this.currentTime = this.totalTime;
                            this.bonusGiven = false;
                            this.teachManager.nextStep(12);
                        } else {
                            this.uiAssets.toggleOffSprite.advance();
                            this.currentTime += this.gainPerTick;
                        }
                    }
                    // An empty queue goes to phase 3, which retries endStage each update.
                    if (this.events.isEmpty()) {
                        this.phase = 3;
                        break;
                    }
                    // The head checks apply only with exactly one active event, i.e. a head
                    // started on an earlier update with nothing started after it.
                    if (this.activeEventCount == 1) {
                        if (skipRequested) {
                            break;
                        }
                        SkillController first = (SkillController) this.events.get(0);
                        // Mode 10 starts the scramble with tick 0, a new order and a reset
                        // cheerSprite.
                        if (first.mode == 10) {
                            this.phase = 2;
                            this.phaseTick = 0;
                            this.order = new int[14];
                            // shuffle the twelve side actors, then both leaders in random order
                            int[] pool = new int[this.order.length - 2];
                            for (int index = 0; index < pool.length; index++) {
                                if (index < 6) {
                                    pool[index] = index + 1;
                                } else {
                                    pool[index] = index + 2;
                                }
                            }
                            // Each pass moves pool[pick] into order[index] and pool[index] into
                            // pick's place, so the untaken codes stay in positions after index.
                            for (int index = 0; index < pool.length; index++) {
                                int pick = GameUtils.nextRandom(index, pool.length - 1);
                                this.order[index] = pool[pick];
                                pool[pick] = pool[index];
                            }
                            // The two leader codes, 0 and 7, always go last in random order.
                            if ((GameUtils.nextRandom(0, 10000) & 1) == 0) {
                                this.order[pool.length] = 0;
                                this.order[pool.length + 1] = 7;
                            } else {
                                this.order[pool.length] = 7;
                                this.order[pool.length + 1] = 0;
                            }
                            this.cheerSprite.reset();
                            break;
                        }
                        // During teach type 12 with tutorialSeen false, mode 15 sets skipRequested
                        // and waits for onTapUp; otherwise applyEvent runs at once.
                        if (first.mode == 15) {
                            if (!tutorialSeen && this.teachManager.isTypeActive(12)) {
                                skipRequested = true;
                                this.teachManager.nextStep(12);
                                break;
                            }
                            this.applyEvent(first);
                            break;
                        }
                    }
                    // Every active event advances; eventBlocked clears only when all report done,
                    // and with no active events allDone stays true.
                    boolean allDone = true;
                    for (int index = 0; index < this.activeEventCount; index++) {
                        SkillController event = (SkillController) this.events.get(index);
                        event.advanceState(this, this.actors, this.rivals);
                        if (!event.done) {
                            allDone = false;
                        }
                    }
                    if (allDone) {
                        this.eventBlocked = false;
                    }
                    // New events count as active as soon as they start. The loop stops after one
                    // that is unfinished unless the next is mode 3: modes [1, 3, 1] with neither
                    // of the first two finished start two now and block.
                    if (!this.eventBlocked && !skipRequested) {
                        for (int index = this.activeEventCount; index < this.events.size(); index++) {
                            SkillController event = (SkillController) this.events.get(index);
                            event.updateState(this, this.actors, this.rivals);
                            this.activeEventCount++;
                            if (!event.finished && index + 1 < this.events.size() && ((SkillController) this.events.get(index + 1)).mode != 3) {
                                this.eventBlocked = true;
                                break;
                            }
                        }
                    }
                    // Finished events leave the queue; index-- rechecks the element that moved
                    // into the removed position.
                    for (int index = 0; index < this.activeEventCount; index++) {
                        if (((SkillController) this.events.get(index)).finished) {
                            this.events.remove(index);
                            this.activeEventCount--;
                            index--;
                        }
                    }
                    // A block with no active events is lifted now rather than waiting for the next
                    // update.
                    if (this.eventBlocked && this.activeEventCount == 0) {
                        this.eventBlocked = false;
                    }
                    break;
                }
                // Phase 2 moves every unlocked unit on both teams each update; after tick 60
                // endStage is tried each update.
                case 2:
                    for (int index = 0; index < this.actors.length; index++) {
                        BattleUnit unit = this.actors[index];
                        if (unit != null && !unit.locked) {
                            this.moveActor(unit);
                        }
                    }
                    for (; rivalIndex < this.rivals.length; rivalIndex++) {
                        BattleUnit unit = this.rivals[rivalIndex];
                        if (unit != null && !unit.locked) {
                            this.moveActor(unit);
                        }
                    }
                    this.phaseTick++;
                    if (this.phaseTick > 60) {
                        this.endStage();
                    }
                    break;
                case 3:
                    this.endStage();
                    break;
                // Phase 4 lasts 18 updates, then loads the variant's sprites and images and starts
                // phase 5 at tick 0.
                case 4:
                    this.phaseTick++;
                    if (this.phaseTick >= 18) {
                        switch (this.variant) {
                            case 0:
                                this.sprites = new AnimationPlayer[3];
                                this.sprites[0] = new AnimationPlayer(3101, 3100, 0);
                                this.sprites[1] = new AnimationPlayer(3102, 3100, 0);
                                this.sprites[2] = new AnimationPlayer(3105, 3104, 0);
                                this.images = new j[5];
                                this.images[0] = this.resourceManager.getImage(3103);
                                // Variant 0 fills images 1 to 4 from ids 3106 to 3109.
                                for (; imageIndex < this.images.length; imageIndex++) {
                                    this.images[imageIndex] = this.resourceManager.getImage(imageIndex + 3105);
                                }
                                break;
                            case 1:
                                this.sprites = new AnimationPlayer[4];
                                this.sprites[0] = new AnimationPlayer(3117, 3113, 0);
                                this.sprites[1] = new AnimationPlayer(3115, 3111, 0);
                                this.sprites[2] = new AnimationPlayer(3116, 3112, 0);
                                this.sprites[3] = new AnimationPlayer(3118, 3114, 0);
                                this.images = new j[1];
                                this.images[0] = this.resourceManager.getImage(3110);
                                break;
                            case 2:
                                this.sprites = new AnimationPlayer[4];
                                this.sprites[0] = new AnimationPlayer(3122, 3119, 1);
                                this.sprites[1] = new AnimationPlayer(3122, 3119, 0);
                                this.sprites[2] = new AnimationPlayer(3123, 3120, 0);
                                this.sprites[3] = new AnimationPlayer(3124, 3121, 0);
                                this.images = new j[4];
                                this.images[0] = this.resourceManager.getImage(3125);
                                // Variant 2 loads images 0, 2, 1, 3 in that order;
                                // drawCutsceneSprites uses 0 on its own and 1 to 3 as the stack.
                                this.images[2] = this.resourceManager.getImage(3126);
                                this.images[1] = this.resourceManager.getImage(3127);
                                this.images[3] = this.resourceManager.getImage(3128);
                                break;
                            default:
                                break;
                        }
                        this.phase = 5;
                        this.phaseTick = 0;
                    }
                    break;
                case 5:
                    if (this.variant == 0) {
                        this.phaseTick++;
                        // Variant 0 switches sprites[1] to sequence 1 at tick 42 and ends at tick
                        // 82; variants 1 and 2 end at tick 56.
                        if (this.phaseTick == 42) {
                            this.sprites[1].sequence = 1;
                            this.sprites[1].reset();
                        }
                        if (this.phaseTick >= 82) {
                            // Ending a sequence empties the meter of the side that fired it,
                            // currentTime when mirrored and nextTime otherwise, then drops the
                            // sequence assets, reloads the board assets and unit images, and
                            // starts phase 6.
                            if (this.mirrored) {
                                this.currentTime = 0;
                            } else {
                                this.nextTime = 0;
                            }
                            this.releaseSprites();
                            this.onEnter();
                            this.reloadActors();
                            this.uiAssets.initSprites();
                            this.phase = 6;
                            this.phaseTick = 0;
                        }
                    }
                    if (this.variant == 1) {
                        this.phaseTick++;
                        if (this.phaseTick >= 56) {
                            if (this.mirrored) {
                                this.currentTime = 0;
                            } else {
                                this.nextTime = 0;
                            }
                            this.releaseSprites();
                            this.onEnter();
                            this.reloadActors();
                            this.uiAssets.initSprites();
                            this.phase = 6;
                            this.phaseTick = 0;
                        }
                    }
                    if (this.variant == 2) {
                        this.phaseTick++;
                        // Variant 2 sends opposite setPendingSize pairs at steps 12 to 15; each
                        // call fires on both ticks of its step.
                        switch (this.phaseTick >> 1) {
                            case 12:
                                GameLoader.setPendingSize(2, 4);
                                break;
                            case 13:
                                GameLoader.setPendingSize(-2, -4);
                                break;
                            case 14:
                                GameLoader.setPendingSize(1, 2);
                                break;
                            case 15:
                                GameLoader.setPendingSize(-1, -2);
                                break;
                            default:
                                break;
                        }
                        if (this.phaseTick >= 56) {
                            if (this.mirrored) {
                                this.currentTime = 0;
                            } else {
                                this.nextTime = 0;
                            }
                            this.releaseSprites();
                            this.onEnter();
                            this.reloadActors();
                            this.uiAssets.initSprites();
                            this.phase = 6;
                            this.phaseTick = 0;
                        }
                    }
                    break;
                // Phase 6 lasts ten updates, matching render's fade, then returns to phase 1 at
                // tick 0.
                case 6:
                    this.phaseTick++;
                    if (this.phaseTick >= 10) {
                        this.phase = 1;
                        this.phaseTick = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-enters phase 0 from a fresh stageData without rebuilding teams, in the same read order as
     * start; stageData must be assigned again first, since start and this method both clear it.
     */
    public final void restart() {
        this.canvasRenderer.toggleMusic(SoundManager.musicOn, 1903);
        FishBufferReader reader = new FishBufferReader(this.stageData.buffer);
        this.mirrorLayout = reader.readByte() == 0;
        this.poseTable.loadPoses(reader);
        this.uiAssets.loadResources(reader);
        this.readProgress(reader);
        this.readEvents(reader);
        this.onEnter();
        this.stageData = null;
        this.phase = 0;
        this.phaseTick = 0;
        this.running = true;
    }

    /**
     * The per-frame work happens in update, so this stays empty.
     */
    @Override
    public final void run() {
    }
}
