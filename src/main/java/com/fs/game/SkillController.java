/*
 * Runs one battle effect at a time, and the integer `mode` selects its behaviour. Callers fill the
 * public slot arrays and counters, call updateState to set up, advanceState to step and render to
 * draw. Each slot resolves its BattleUnit from the player or enemy array, chosen by a side flag
 * and indexed by targetSlots. Progress is reported through `done`, which several modes raise
 * earlier than `finished` (for example, when a sprite reaches a flagged frame). Most timing comes
 * from `tick` halved into animation frames, and counters and sprite frames hold still while
 * StoryScene.skipRequested is set.
 */
package com.fs.game;

import com.fs.game.screen.StoryScene;
import com.fs.game.screen.UiConstants;
import com.fs.game.tools.GameUtils;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Every loop is bounded by entryCount, count or slotCount, so each counter must not exceed the
 * arrays it pairs with. count goes with slotOnLeft, effectTypes, subTypes, minValues, maxValues
 * and slotFinished. slotCount goes with isAlly, flagged, triggerA, triggerB and the state arrays.
 * targetSlots serves both.
 */
public final class SkillController {

	/** Player side. */
	public boolean playerSide;
	/** Effect resource id. */
	public int effectId;
	/** Animation mode code. */
	public int mode;
	/** Generic index. */
	public int index;
	/** Frame index. */
	public int frameIndex;
	/** Phase flag. */
	public int phase;
	/** Delta value. */
	private int delta;
	/** Sprite list. */
	public AnimationPlayer[] sprites;
	/** Sprite id list. */
	public int[] spriteIds;
	/** Sprite tag list. */
	public int[] spriteKinds;
	/** Sprite count. */
	public int entryCount;
	/**
	 * Holds the last value picked from mediumScales or largeScales for sprite groups 2624 and
	 * 2531. The scale tables have eight entries, so the frame used to index them must stay below
	 * 8.
	 */
	private float scale = 1.0F;
	/** Scale values (normal). */
	private float[] normalScales = new float[] { 1.0F, 1.0F, 1.8F, 1.9F, 2.0F, 2.0F, 1.0F, 1.0F };
	/** Scale values (medium). */
	private float[] mediumScales = new float[] { 1.0F, 1.0F, 1.08F, 1.1F, 1.2F, 1.2F, 1.0F, 1.0F };
	/** Scale values (large). */
	private float[] largeScales = new float[] { 1.0F, 1.0F, 1.1F, 1.2F, 1.25F, 1.25F, 1.0F, 1.0F };
	/** Completed sprite flags. */
	public boolean[] spriteDone;
	/** Start frames. */
	public int[] startFrames;
	/** End frames. */
	public int[] endFrames;
	/** Toggle flags. */
	public boolean[] flagged;
	/** Finished flag. */
	public boolean finished;
	/** Active slot count. */
	public int count;
	/** Slot side flags (left). */
	public boolean[] slotOnLeft;
	/** Slot effect types. */
	public int[] effectTypes;
	/** Slot sub-types. */
	public int[] subTypes;
	/** Completed slot flags. */
	public boolean[] slotFinished;
	/** Starting values. */
	public int[] minValues;
	/** Final values. */
	public int[] maxValues;
	/** Tick counter. */
	public int tick;
	/** Target value. */
	public int hpValue;
	/** Trigger flags (A). */
	public boolean[] triggerA;
	/** Trigger flags (B). */
	public boolean[] triggerB;
	/** Side flag for the badge animation. */
	public boolean mirrored;
	/**
	 * Set once by the constructor from the UiAssets singleton; the shared sprites and images drawn
	 * and reset here come from it.
	 */
	private UiAssets resources;
	/** Active slot count (side-based). */
	public int slotCount;
	/** Slot side flags. */
	public boolean[] isAlly;
	/** Target slot list. */
	public int[] targetSlots;
	/** Anchor mode. */
	public int anchorMode;
	/** Reversed flag. */
	public boolean reversed;
	/** Done flag. */
	public boolean done;
	/** State values. */
	public int[] stateValues;
	/** State delays. */
	public int[] stateDelays;
	/** State timers. */
	public int[] stateTimes;
	/** State counters. */
	public int[] stateCounts;

	public SkillController() {
		resources = UiAssets.getInstance();
	}

	/**
	 * Applies slot idx's per-frame effect for mode 3. updateState passes slotFrame 0, and
	 * advanceState passes tick >> 1, so every value lasts two ticks and frame 0 runs on both the
	 * setup call and tick 1. Types 0 and 1 use pose kind 1, type 2 uses kind 4 and type 3 uses
	 * kind 3; any other type does nothing.
	 */
	private void updateSlot(BattleUnit unit, int idx, int slotFrame) {
		switch (effectTypes[idx]) {
		case 1:
			// Frame 0 restarts both slot sprites, flashes the unit, plays sound 20 and passes 3,3
			// to GameLoader.setPendingSize; frame 1 passes -3,-3. Frames 1 to 4 then apply the
			// sub-type bonus.
			positionActor(unit, 1);
			if (slotFrame == 0) {
				UiAssets.getInstance().slotSprite.reset();
				UiAssets.getInstance().slotSpriteAlt.reset();
				unit.flashWhite();
				GameLoader.setPendingSize(3, 3);
				SoundManager.getInstance().playSound(20);
			} else if (slotFrame == 1) {
				GameLoader.setPendingSize(-3, -3);
			}
			if (slotFrame > 0 && slotFrame <= 4) {
				applySkillBonus(unit, subTypes[idx]);
			}
			break;
		case 0:
			positionActor(unit, 1);
			// Flashes on frames 0 and 1, then applies the sub-type bonus from frame 2 through
			// frame 8.
			if (slotFrame <= 1) {
				unit.flashWhite();
			} else if (slotFrame >= 2 && slotFrame <= 8) {
				applySkillBonus(unit, subTypes[idx]);
			}
			break;
		case 2:
			positionActor(unit, 4);
			if (slotFrame == 0) {
				unit.flashWhite();
			}
			break;
		case 3:
			// Frames 1 to 3 pass 0.55 as setTint's fourth value and set doubled, with doubleOffset
			// 41 for a main unit and 14 otherwise.
			positionActor(unit, 3);
			if (slotFrame == 0) {
				unit.flashWhite();
			} else if (slotFrame > 0 && slotFrame <= 3) {
				unit.setTint(1.0F, 1.0F, 1.0F, 0.55F);
				unit.doubled = true;
				if (unit.isMain) {
					unit.doubleOffset = 41;
				} else {
					unit.doubleOffset = 14;
				}
			}
			break;
		}
	}

	/**
	 * Draws value through drawNumberScaled, lifted by offsetYTable after device scaling, so index
	 * 0 sits at the base and index 8 sits 22 units higher. Any index of 9 or more draws nothing.
	 * digitWidth is image.b() / 10, and y is lowered by half of image.c() before the lift is
	 * added.
	 */
	private static void drawHitNumber(h graphics, j image, int x, int y, int hitIndex, int value) {
		int[] offsetYTable = new int[] { 0, 0, -2, -4, -7, -10, -14, -18, -22 };

		if (hitIndex >= offsetYTable.length) {
			return;
		}

		float[] anims = new float[4];
		float scaleX = 1.0f;
		float scaleY = 1.0f;
		for (int i = 0; i < anims.length; ++i) {
			anims[i] = 1.0f;
		}

		// the number grows in during the first frames
		if (hitIndex > 0 && hitIndex < 6) {
			// hitIndex 1 to 5 gives scales 0.8, 0.84, 0.88, 0.92 and 0.96; index 0 and indices
			// from 6 on draw at 1.0.
			scaleY = 0.8f + 0.04f * (hitIndex - 1);
			scaleX = scaleY;
		}

		// Only the fourth animation value changes: 0.7 at index 7 and 0.5 at index 8, while the
		// other three stay 1.0.
		switch (hitIndex) {
		case 8:
			anims[3] = 0.5f;
			break;
		case 7:
			anims[3] = 0.7f;
			break;
		}

		int digitWidth = image.b() / 10;
		int digitHeight = image.c();
		PanelRenderer.getInstance().drawNumberScaled(graphics, image, value, x,
				y - (digitHeight >> 1) + GameUtils.scaleForDevice(offsetYTable[hitIndex]), digitWidth,
				GameUtils.scaleForDevice(-5), scaleX, scaleY, anims[0], anims[1], anims[2], anims[3]);
	}

	/**
	 * Plays pose targetKind from PoseTable, using tick >> 1 as the pose frame so each frame lasts
	 * two ticks. While tick is below twice sf.count, it applies that frame's device-scaled offset
	 * and scale and returns false. After that it puts centerX/centerY back on posX/posY with half
	 * of image.b() and image.c() added, and returns true. With count 4, ticks 0 to 7 animate and
	 * tick 8 returns true. A null unit returns true unchanged.
	 */
	private boolean positionActor(BattleUnit unit, int targetKind) {
		boolean finished = true;

		if (unit != null) {
			SpriteFrameData sf = PoseTable.getInstance().getPose(unit.isMain, targetKind);

			unit.highlighted = true;
			if (tick >= sf.count << 1) {
				unit.centerX = unit.posX + (unit.image.b() >> 1);
				unit.centerY = unit.posY + (unit.image.c() >> 1);
			} else {
				int offsetX = GameUtils.scaleForDevice(sf.xs[(tick >> 1)]);
				int offsetY = GameUtils.scaleForDevice(sf.ys[(tick >> 1)]);

				unit.setScale(sf.scaleXs[(tick >> 1)], sf.scaleYs[(tick >> 1)]);
				// Friendly units add the x offset and others subtract it, so the same pose mirrors
				// between the two sides.
				unit.centerX = unit.friendly ? offsetX + unit.posX + (unit.image.b() >> 1)
						: unit.posX - offsetX + (unit.image.b() >> 1);
				unit.centerY = unit.posY + offsetY + (unit.image.c() >> 1);
				finished = false;
			}
		}

		return finished;
	}

	/**
	 * Returns true only when it drew the sprite itself, which lets callers skip their plain
	 * drawAt. Groups 2624 and 2531 rescale the unit from the table entry for the sprite's current
	 * frame. Only group 2624 is drawn here, using normalScales. For example, frame 3 of group 2624
	 * scales the unit to 1.1 and draws the sprite at 1.9.
	 */
	private boolean drawSpriteAt(h graphics, BattleUnit unit, int idx, int cx, int cy) {
		if (sprites[idx].group == 2624 || sprites[idx].group == 2531) {
			scale = mediumScales[sprites[idx].frame];
			if (sprites[idx].group == 2531) {
				scale = largeScales[sprites[idx].frame];
			}
			unit.setScale(scale, scale);
		}

		boolean drew = false;
		if (sprites[idx].group == 2624) {
			sprites[idx].drawScaled(graphics, cx, cy, normalScales[sprites[idx].frame]);
			drew = true;
		}

		return drew;
	}

	/**
	 * Kind 0 does nothing. Kinds from 4 up only advance tutorial type 1 from step 17. Kinds 1 to 3
	 * set one of three components to 1.0 and the rest to 0.5.
	 */
	private static void applySkillBonus(BattleUnit unit, int kind) {
		if (kind != 0) {
			float[] anim3;

			if (kind >= 4) {
				TeachManager teach = TeachManager.getInstance();

				// Advancing the tutorial also sets StoryScene.skipRequested, which freezes tick
				// and sprite advancement in advanceState while it stays set.
				if (teach.isTypeActive(1) && teach.stepIndex == 17) {
					teach.nextStep(1);
					StoryScene.skipRequested = true;
				}
			}
			if (kind > 0 && kind <= 3) {
				anim3 = new float[3];
				for (int i = 0; i < anim3.length; ++i) {
					if (i == kind - 1) {
						anim3[i] = 1.0f;
					} else {
						anim3[i] = 0.5f;
					}
				}
				// anim3 is passed in the order 0, 2, 1. So kind 2 puts 1.0 in setTint's third
				// argument, and kind 3 puts it in the second.
				unit.setTint(anim3[0], anim3[2], anim3[1], 1.0f);

				TeachManager teach = TeachManager.getInstance();
				// Step 15 only advances while GameLoader.pendingWidth is zero.
				if (teach.isTypeActive(1) && teach.stepIndex == 15 && GameLoader.pendingWidth == 0) {
					teach.nextStep(1);
					StoryScene.skipRequested = true;
				}
			}
		}
	}

	/**
	 * Process state.
	 */
	public final void updateState(StoryScene scene, BattleUnit[] playerUnits, BattleUnit[] enemyUnits) {
		// Setup for the current mode: it resolves sprites, resets shared animations and writes
		// starting values onto units. Modes 5, 9, 10 and unknown codes do nothing.
		switch (mode) {
		case 0:
			if (phase == 1) {
				// Phase 1 applies pose kind 0 at the current tick; any other phase finishes the
				// effect at once.
				positionActor(isAlly[0] ? playerUnits[targetSlots[0]] : enemyUnits[targetSlots[0]], 0);
			} else {
				finished = true;
			}
			break;
		case 1:
		case 11:
			boolean once = false;
			for (int i = 0; i < entryCount; i++) {
				// Rebuilds each sprite from its id and kind and clears its done flag. done is
				// raised if any sprite starts on a flagged frame.
				sprites[i] = resources.spriteAtFrame(spriteIds[i], spriteKinds[i]);
				spriteDone[i] = false;
				if (!once) {
					once = sprites[i].isFrameFlagged();
				}
				if (sprites[i].group == 2624) {
					scale = mediumScales[sprites[i].frame];
				}

				if (sprites[i].group == 2531) {
					scale = largeScales[sprites[i].frame];
				}
			}
			if (once) {
				done = true;
			}
			break;
		case 2:
			// Mode 2 uses a single sprite, entry 0, and raises done if it starts on a flagged
			// frame.
			sprites[0] = resources.spriteAtFrame(spriteIds[0], spriteKinds[0]);
			spriteDone[0] = false;
			if (sprites[0].isFrameFlagged()) {
				done = true;
			}
			break;
		case 3:
			// Shows frame 0 of each slot's effect without touching tick.
			for (int i = 0; i < count; i++) {
				BattleUnit unit = slotOnLeft[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null) {
					updateSlot(unit, i, 0);
				}
			}
			break;
		case 4:
			// Clears hp, charge and kind on unlocked targets and recentres them. animTick becomes
			// 20 for ordinary units, or 44 for main units, which also restart panelSprite.
			// advanceState mode 4 reuses kind as a fade counter and plays panelSprite.
			for (int i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked) {
					unit.hp = 0;
					unit.charge = 0;
					unit.kind = 0;
					unit.centerX = unit.posX + (unit.image.b() >> 1);
					unit.centerY = unit.posY + (unit.image.c() >> 1);
					if (!unit.isMain) {
						unit.animTick = 20;
					} else {
						unit.animTick = 44;
						UiAssets.getInstance().panelSprite.reset();
					}
				}
			}
			done = true;
			break;
		case 5:
		case 9:
		case 10:
		default:
			break;
		case 6:
			// For each unlocked unit, triggerB starts an effect and flagged picks which of the
			// unit's two effect channels receives it. startFrames becomes the effect id and
			// endFrames its frame. Without triggerB, the flagged-selected channel is hidden
			// instead.
			for (int i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked) {
					if (triggerB[i]) {
						if (flagged[i]) {
							unit.showEffect = true;
							unit.effectId = startFrames[i];
							unit.effectFrame = endFrames[i];
							unit.effectTick = 0;
							resources.spriteAt(unit.effectId);
						} else {
							unit.showEffect2 = true;
							unit.effect2Id = startFrames[i];
							unit.effect2Frame = endFrames[i];
							unit.effect2Tick = 0;
							resources.spriteAt(unit.effect2Id);
						}
					} else if (flagged[i]) {
						unit.showEffect = false;
					} else {
						unit.showEffect2 = false;
					}
				}
			}
			// Finishes immediately, because advanceState and render have no mode 6 case.
			finished = true;
			break;
		case 7:
			// Restarts badgeSprite, which advanceState mode 7 plays and render mode 7 draws.
			resources.badgeSprite.reset();
			break;
		case 8:
			// Copies the four state arrays into hp, charge, maxHp and chargeMax. Any charge below
			// its maximum resets animTick to 0.
			for (int i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked) {
					unit.hp = stateValues[i];
					unit.charge = stateDelays[i];
					unit.maxHp = stateTimes[i];
					unit.chargeMax = stateCounts[i];
					if (unit.charge < unit.chargeMax) {
						unit.animTick = 0;
					}
				}
			}
			finished = true;
			TeachManager teach = TeachManager.getInstance();
			// Tutorial type 1 at step 10 advances once playerUnits[0] holds at least a third of
			// chargeMax. Integer division applies, so chargeMax 10 needs charge 3. playerUnits[0]
			// must be non-null here.
			if (teach.isTypeActive(1) && teach.stepIndex == 10) {
				if (playerUnits[0].charge >= playerUnits[0].chargeMax / 3) {
					teach.nextStep(1);
					StoryScene.skipRequested = true;
				}
			}
			break;
		case 12:
			// Applies pose kind 2 at the current tick; advanceState mode 12 finishes once the pose
			// completes.
			positionActor(isAlly[0] ? playerUnits[targetSlots[0]] : enemyUnits[targetSlots[0]], 2);
			break;
		case 16:
			// Player side only counts when the tutorial was seen or tutorial type 12 is inactive.
			// A rise sets delta to a sixteenth of the gap: currentTime 100 to hpValue 260 gives 10
			// per step. A drop sets the value directly and finishes.
			if (playerSide) {
				if (StoryScene.tutorialSeen || !TeachManager.getInstance().isTypeActive(12)) {
					if (hpValue >= scene.currentTime) {
						delta = hpValue - scene.currentTime;
						resources.toggleOffSprite.reset();
						// bonusGiven is set when nextTotal is zero or currentTime exceeds
						// totalTime / 6 (integer division).
						if (scene.nextTotal == 0 || scene.currentTime > scene.totalTime / 6) {
							scene.bonusGiven = true;
						}
						delta /= 16;
						done = true;
					} else {
						scene.currentTime = hpValue;
						finished = true;
					}
				} else {
					finished = true;
				}
			} else if (hpValue >= scene.nextTime) {
				delta = hpValue - scene.nextTime;
				resources.toggleOnSprite.reset();
				if (scene.nextTime > scene.nextTotal / 6) {
					scene.showRight = true;
				}
				delta /= 16;
				done = true;
			} else {
				scene.nextTime = hpValue;
				finished = true;
			}
		}
	}

	/**
	 * Render state.
	 */
	public final void render(h graphics, BattleUnit[] playerUnits, BattleUnit[] enemyUnits) {
		// Draws the current mode. Mode 3 also steps its status icon, and drawSpriteAt rescales
		// units, so these draws change state as well.
		switch (mode) {
		default:
			break;
		case 1:
			// Every sprite that is not done is drawn on every unlocked target. Main units anchor
			// at the card's centre; others at posX plus half of image.b() and posY plus image.c().
			for (int i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked) {
					int drawX = unit.posX;
					int drawY = unit.posY;
					int cx;
					int cy;

					if (unit.isMain) {
						cx = drawX + (BattleUnit.cardWidth >> 1);
						cy = drawY + (BattleUnit.cardHeight >> 1);
					} else {
						cx = drawX + (unit.image.b() >> 1);
						cy = drawY + unit.image.c();
					}

					for (int j = 0; j < entryCount; j++) {
						if (!spriteDone[j] && !drawSpriteAt(graphics, unit, j, cx, cy)) {
							sprites[j].drawAt(graphics, cx, cy);
						}
					}
				}
			}
			break;
		case 2:
			// Anchor X is 71 scaled units when reversed, and 71 less than UiConstants.colorLight
			// otherwise. anchorMode 2 uses halfSpan plus 290. anchorMode 0 follows the player's
			// main card for index 0, or grid row index - 1 otherwise; for example, index 3 gives
			// baseY + 2 * rowSpacing + 29 scaled.
			int anchorX = 0;
			int anchorY = 0;
			if (reversed) {
				anchorX = GameUtils.scaleForDevice(71);
			} else {
				anchorX = UiConstants.colorLight - GameUtils.scaleForDevice(71);
			}

			if (anchorMode == 2) {
				anchorY = com.fs.game.screen.StoryScene.halfSpan + GameUtils.scaleForDevice(290);
			} else {
				if (anchorMode == 0) {
					if (index == 0) {
						anchorY = playerUnits[0].posY + (BattleUnit.cardHeight >> 1);
					} else {
						anchorY = BattleUnit.baseY + (index - 1) * BattleUnit.rowSpacing
								+ GameUtils.scaleForDevice(29);
					}
				} else if (anchorMode == 1) {
					// index 0 maps to column 1 and index 1 to column 0. Reversed sides count X
					// from baseX; the others mirror it against UiConstants.colorLight.
					int slotIdx = 1 - index;
					if (reversed) {
						anchorX = BattleUnit.baseX + slotIdx * BattleUnit.colSpacing + GameUtils.scaleForDevice(30);
					} else {
						anchorX = UiConstants.colorLight - BattleUnit.baseX - slotIdx * BattleUnit.colSpacing
								- GameUtils.scaleForDevice(30);
					}

					anchorY = com.fs.game.screen.StoryScene.halfSpan + GameUtils.scaleForDevice(350);
				}

			}

			sprites[0].drawAt(graphics, anchorX, anchorY);
			break;
		case 3:
			// Each unfinished slot draws at frame tick >> 1, centred horizontally on its unit,
			// starting from posY. Main units use the card size, and others use image.b() and
			// image.c().
			for (int i = 0; i < count; i++) {
				if (!slotFinished[i]) {
					BattleUnit unit = slotOnLeft[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

					if (unit != null) {
						int unitWidth = unit.isMain ? BattleUnit.cardWidth : unit.image.b();
						int unitHeight = unit.isMain ? BattleUnit.cardHeight : unit.image.c();
						int effectType = effectTypes[i];
						boolean left = slotOnLeft[i];
						int drawX = unit.posX + (unitWidth >> 1);
						int drawY = unit.posY;
						int frameIdx = tick >> 1;
						// v is the larger of the start and final values and only feeds the width
						// estimate.
						int v = maxValues[i] > minValues[i] ? maxValues[i] : minValues[i];
						j numImg = resources.headerImage;
						int digitSpacing = GameUtils.scaleForDevice(-5);
						int extraWidth = 0;
						int digitWidth;
						int centerOffset;

						// width of the shown number, used to keep it on screen
						switch (effectType) {
						// Width is digit count times (spacing + digitWidth), where spacing is
						// negative. For v 250, a digit width of 20 and spacing -5, that is 3 * 15
						// = 45. Type 2 adds 90 scaled units, and types 3 and 5 show no number, so
						// their width is 0.
						case 1:
							numImg = resources.logoImage;
							digitSpacing = GameUtils.scaleForDevice(-6);
							digitWidth = numImg.b() / 10;
							centerOffset = GameUtils.digitCount(v) * (digitSpacing + digitWidth) + extraWidth;
							break;
						case 2:
							extraWidth = GameUtils.scaleForDevice(90);
							digitWidth = numImg.b() / 10;
							centerOffset = GameUtils.digitCount(v) * (digitSpacing + digitWidth) + extraWidth;
							break;
						case 3:
						case 5:
							centerOffset = 0;
							break;
						case 4:
							numImg = resources.footerImage;
							digitWidth = numImg.b() / 10;
							centerOffset = GameUtils.digitCount(v) * (digitSpacing + digitWidth) + extraWidth;
							break;
						default:
							digitWidth = numImg.b() / 10;
							centerOffset = GameUtils.digitCount(v) * (digitSpacing + digitWidth) + extraWidth;
							break;
						}

						// If half that width would cross 0 or UiConstants.colorLight, the number
						// shifts 15 scaled units inward, with no further clamping.
						if (centerOffset > 0) {
							if (drawX - (centerOffset >> 1) < 0) {
								drawX += GameUtils.scaleForDevice(15);
							} else if (drawX + (centerOffset >> 1) > UiConstants.colorLight) {
								drawX -= GameUtils.scaleForDevice(15);
							}
						}

						int cy;

						switch (effectType) {
						// cy sits a quarter down an unexpanded unit, or at half height plus 40 on
						// an expanded one. Equal start and final values use drawHitNumber;
						// otherwise the same animation is repeated inline so the shown value can
						// change midway.
						case 0: {
							cy = drawY + (unit.expanded ? (unitHeight >> 1) + GameUtils.scaleForDevice(40)
									: unitHeight >> 2);
							if (minValues[i] == maxValues[i]) {
								drawHitNumber(graphics, resources.headerImage, drawX, cy, frameIdx, maxValues[i]);
								break;
							}
							int currentValue = minValues[i];
							int nextValue = maxValues[i];
							int[] offsetYTable = new int[] { 0, 0, -2, -4, -7, -10, -14, -18, -22 };
							if (frameIdx < offsetYTable.length) {
								j curImage = resources.headerImage;
								float[] anims = new float[4];
								float scaleX = 1.0f;
								float scaleY = 1.0f;
								for (int j1 = 0; j1 < anims.length; ++j1) {
									anims[j1] = 1.0f;
								}

								if (frameIdx > 0 && frameIdx < 6) {
									scaleX = 0.8f + 0.04f * (frameIdx - 1);
									scaleY = scaleX;
								}

								switch (frameIdx) {
								case 8:
									anims[3] = 0.5f;
									break;
								case 7:
									anims[3] = 0.7f;
									break;
								}

								digitWidth = curImage.b() / 10;
								int digitHeight = curImage.c();
								// step one unit per frame towards the final value, then show it
								if (frameIdx < 7) {
									if (frameIdx > 2) {
										if (currentValue < nextValue) {
											currentValue = currentValue + frameIdx - 2 < nextValue
													? currentValue + frameIdx - 2
													: nextValue;
										} else {
											currentValue = currentValue - frameIdx + 2 > nextValue
													? currentValue - frameIdx + 2
													: nextValue;
										}
									}
								} else {
									currentValue = nextValue;
								}

								PanelRenderer.getInstance().drawNumberScaled(graphics, curImage, currentValue,
										drawX, cy - (digitHeight >> 1)
												+ GameUtils.scaleForDevice(offsetYTable[frameIdx]),
										digitWidth, GameUtils.scaleForDevice(-5), scaleX, scaleY, anims[0],
										anims[1], anims[2], anims[3]);
							}
							break;
						}
						// Unexpanded units get an overlay. Main units use slotSprite and iconImage
						// at the card's bottom centre; others use slotSpriteAlt and
						// iconHighlightImage at centerX, half of image.c() below centerY. Friendly
						// units switch to renderMode 2 and sequence 0.
						case 1: {
							cy = drawY + (unit.expanded ? (unitHeight >> 1) + GameUtils.scaleForDevice(40)
									: unitHeight >> 2);
							if (!unit.expanded) {
								int sequence = 1;
								int renderMode = 0;
								AnimationPlayer targetEffect;
								j skillEffect;
								int drawX2;
								int drawY2;
								if (unit.isMain) {
									targetEffect = resources.slotSprite;
									skillEffect = resources.iconImage;
									graphics.e(unit.posX, unit.posY, BattleUnit.cardWidth, BattleUnit.cardHeight);
									drawX2 = unit.posX + (BattleUnit.cardWidth >> 1);
									drawY2 = unit.posY + BattleUnit.cardHeight;
								} else {
									targetEffect = resources.slotSpriteAlt;
									skillEffect = resources.iconHighlightImage;
									drawX2 = unit.centerX;
									drawY2 = unit.centerY + (unit.image.c() >> 1);
									sequence = 0;
								}

								if (unit.friendly) {
									renderMode = 2;
									sequence = 0;
								}

								// The last value passed to graphics.a is 1.0 on frames 3, 4 and 10
								// onward, 0.51 on frames 5 to 6, 0.25 on 7 to 8, and 0.17 on 9.
								if (frameIdx > 2) {
									float effectAnim = 1.0F;
									switch (frameIdx) {
									case 5:
									case 6:
										effectAnim = 0.51F;
										break;
									case 7:
									case 8:
										effectAnim = 0.25F;
										break;
									case 9:
										effectAnim = 0.17F;
										break;
									default:
										break;
									}
									graphics.a(skillEffect, 0, skillEffect.b(), skillEffect.c(), renderMode, drawX2,
											drawY2, 33, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, effectAnim);
								}
								graphics.b();

								// targetEffect stops drawing after its lastFrame. The hit number
								// below is drawn whether or not the unit is expanded.
								if (frameIdx <= targetEffect.lastFrame) {
									targetEffect.drawSized(graphics, sequence, frameIdx, drawX2, drawY2);
								}
							}

							drawHitNumber(graphics, resources.logoImage, drawX, cy, frameIdx, maxValues[i]);
							break;
						}
						// Frames 0 to 5 draw barSprite when targetSlots[i] is 0 and gaugeSprite
						// otherwise, in sequence 4 on the left and 5 on the right. The icon
						// restarts at frame 0, and render itself steps it unless skipRequested is
						// set.
						case 2: {
							int statusY = drawY + ((unitHeight >> 1) + GameUtils.scaleForDevice(10));
							boolean isPlayer = targetSlots[i] == 0;
							int shownValue = maxValues[i];
							if (frameIdx < 6) {
								AnimationPlayer theIcon;
								if (isPlayer) {
									theIcon = resources.barSprite;
								} else {
									theIcon = resources.gaugeSprite;
								}

								int sequenceIndex = 4; // LEFT

								if (!left) {
									sequenceIndex = 5; // RIGHT
								}
								if (frameIdx == 0) {
									theIcon.sequence = sequenceIndex;
									theIcon.reset();
								}
								theIcon.drawAt(graphics, drawX, GameUtils.scaleForDevice(20) + statusY);
								if (!StoryScene.skipRequested) {
									theIcon.step();
								}
							}

							// From frame 2, the final value rises along nudgeYTable's six entries.
							// Targets other than slot 0 use two thirds of each rise and different
							// x nudges: frame 4 gives -57, or -38 for those targets. The left side
							// uses drawNumber and the right side drawNumberRight.
							if (frameIdx >= 2) {
								int tableIdx = frameIdx - 2;
								int[] nudgeYTable = new int[] { -57, -46, -57, -65, -75, -90 };
								if (tableIdx < nudgeYTable.length) {
									j digitImage = resources.headerImage;
									float[] effectAnim = new float[4];
									for (int i1 = 0; i1 < effectAnim.length; ++i1) {
										effectAnim[i1] = 1.0f;
									}

									switch (frameIdx) {
									case 8:
										effectAnim[3] = 0.5f;
										break;
									case 7:
										effectAnim[3] = 0.7f;
										break;
									}

									digitWidth = digitImage.b() / 10;
									int offsetX = left ? -4 : 8;
									int deltaY = nudgeYTable[tableIdx];
									if (!isPlayer) {
										offsetX = left ? 10 : -6;
										deltaY = deltaY * 2 / 3;
									}

									int scaledX = GameUtils.scaleForDevice(offsetX);
									int scaledY = GameUtils.scaleForDevice(deltaY);
									int fontSpacing = GameUtils.scaleForDevice(-5);
									if (left) {
										PanelRenderer.getInstance().drawNumber(graphics, digitImage, shownValue,
												scaledX + drawX, statusY + scaledY, digitWidth, fontSpacing);
									} else {
										PanelRenderer.getInstance().drawNumberRight(graphics, digitImage, shownValue,
												scaledX + drawX, statusY + scaledY, digitWidth, fontSpacing);
									}
								}
							}
							break;
						}
						// Draws frame frameIdx of sequence 2 on the left or 3 on the right. Units
						// whose slot is 4 or more move +15 scaled units when friendly and -15
						// otherwise.
						case 3: {
							int posX = drawX;
							int posY = drawY + ((unitHeight >> 1) + GameUtils.scaleForDevice(10));
							boolean tp = targetSlots[i] == 0;
							if (unit.slot >= 4) {
								if (unit.friendly) {
									posX = drawX + GameUtils.scaleForDevice(15);
								} else {
									posX = drawX - GameUtils.scaleForDevice(15);
								}
							}

							AnimationPlayer theIcon = tp ? resources.barSprite : resources.gaugeSprite;
							int hitAnim = 2; // LEFT
							if (!left) {
								hitAnim = 3; // RIGHT
							}
							theIcon.drawSized(graphics, hitAnim, frameIdx, posX, posY);
							break;
						}
						// Shows only the final value, using footerImage and its own nine-entry
						// rise table that levels at -22 from frame 6. Scale stays 1.0, and the
						// fourth animation value is 0.7 at frame 5 and 0.5 at frame 6.
						case 4: {
							j footerImg = resources.footerImage;
							int shownValue = maxValues[i];
							cy = drawY + (unit.expanded ? (unitHeight >> 1) + GameUtils.scaleForDevice(40)
									: unitHeight >> 2);
							int[] offsetYTable = new int[] { 0, -2, -5, -8, -12, -18, -22, -22, -22 };
							if (frameIdx < offsetYTable.length) {
								digitWidth = footerImg.b() / 10;
								int digitHeight = footerImg.c();
								float[] anims = new float[4];
								for (int i1 = 0; i1 < anims.length; ++i1) {
									anims[i1] = 1.0f;
								}

								switch (frameIdx) {
								case 6:
									anims[3] = 0.5f;
									break;
								case 5:
									anims[3] = 0.7f;
									break;
								}

								PanelRenderer.getInstance().drawNumberScaled(graphics, footerImg, shownValue, drawX,
										cy - (digitHeight >> 1) + GameUtils.scaleForDevice(offsetYTable[frameIdx]),
										digitWidth, GameUtils.scaleForDevice(-5), 1.0F, 1.0F, anims[0], anims[1],
										anims[2], anims[3]);
							}

							break;
						}
						// Plays sequence 6 on the left or 7 on the right, at the status height
						// below the unit's middle.
						case 5: {
							int statusY = drawY + ((unitHeight >> 1) + GameUtils.scaleForDevice(10));
							boolean tp = targetSlots[i] == 0;
							AnimationPlayer theIcon = tp ? resources.barSprite : resources.gaugeSprite;
							int resourceGain = 6; // LEFT
							if (!left) {
								resourceGain = 7; // RIGHT
							}
							theIcon.drawSized(graphics, resourceGain, frameIdx, drawX, statusY);
							break;
						}
						default:
							break;
						}
					}
				}
			}
			break;
		case 4:
			// Only main units draw panelSprite at the card centre: friendly ones with drawAt, the
			// others with drawSized, sequence 0 and the sprite's current frame.
			for (int i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked && unit.isMain) {
					int cx = unit.posX + (BattleUnit.cardWidth >> 1);
					int cy = unit.posY + (BattleUnit.cardHeight >> 1);

					if (unit.friendly) {
						resources.panelSprite.drawAt(graphics, cx, cy);
					} else {
						resources.panelSprite.drawSized(graphics, 0, resources.panelSprite.frame, cx, cy);
					}
				}
			}
			break;
		case 7:
			// X is 15 scaled units when mirrored, or 15 less than UiConstants.colorLight
			// otherwise; Y is half of halfSpan plus 160 scaled units.
			int ax = mirrored ? GameUtils.scaleForDevice(15)
					: UiConstants.colorLight - GameUtils.scaleForDevice(15);
			int ay = com.fs.game.screen.StoryScene.halfSpan >> 1;
			ay += GameUtils.scaleForDevice(160);
			resources.badgeSprite.drawAt(graphics, ax, ay);
			break;
		case 11:
			// Unlike mode 1, each unit draws one sprite: entry 0 for main units and entry 1 for
			// others. sprites and spriteDone must therefore hold index 1 whenever a non-main unit
			// is targeted.
			for (int i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked) {
					int drawX = unit.posX;
					int drawY = unit.posY;
					int cx;
					int cy;

					if (unit.isMain) {
						cx = drawX + (BattleUnit.cardWidth >> 1);
						cy = drawY + (BattleUnit.cardHeight >> 1);
					} else {
						cx = drawX + (unit.image.b() >> 1);
						cy = drawY + unit.image.c();
					}

					int idx = 1;
					if (unit.isMain) {
						idx = 0;
					}

					if (!spriteDone[idx] && !drawSpriteAt(graphics, unit, idx, cx, cy)) {
						sprites[idx].drawAt(graphics, cx, cy);
					}
				}
			}
			break;
		}
	}

	/**
	 * Advance state.
	 */
	public final void advanceState(StoryScene scene, BattleUnit[] playerUnits, BattleUnit[] enemyUnits) {
		int i;

		// Advances the current mode by one step. While StoryScene.skipRequested is set, tick and
		// sprite frames hold still, but the end checks still run.
		switch (mode) {
		case 0:
			if (!com.fs.game.screen.StoryScene.skipRequested) {
				tick++;
			}
			// Finishes when the pose completes. done alone is raised once tick reaches 8, which
			// comes earlier than the end when the pose is longer.
			if (positionActor(isAlly[0] ? playerUnits[targetSlots[0]] : enemyUnits[targetSlots[0]], 0)) {
				done = true;
				finished = true;
			} else if (!done && tick >= 8) {
				done = true;
			}
			break;
		case 1:
		case 11:
			int doneCount = 0;
			boolean once = false;
			// Counts sprites that are done; a sprite already at its last frame is marked done
			// instead of advancing. done is raised early if any active sprite sits on a flagged
			// frame, and finished once every entry is done.
			for (i = 0; i < entryCount; i++) {
				if (spriteDone[i]) {
					doneCount++;
				} else {
					if (!com.fs.game.screen.StoryScene.skipRequested) {
						// The flagged-frame check stops once done is set.
						if (!done && !once) {
							once = sprites[i].isFrameFlagged();
						}
						if (sprites[i].isAtLastFrame()) {
							spriteDone[i] = true;
							doneCount++;
						} else {
							sprites[i].advance();
						}
					}
					if (sprites[i].group == 2624) {
						scale = mediumScales[sprites[i].frame];
					}

					if (sprites[i].group == 2531) {
						scale = largeScales[sprites[i].frame];
					}
				}
			}
			if (doneCount == entryCount) {
				finished = true;
				done = true;
			} else {
				if (once) {
					done = true;
				}
			}
			break;
		case 2:
			// A single sprite: done is raised at its flagged frame, and both flags are raised at
			// its last frame instead of advancing.
			if (!com.fs.game.screen.StoryScene.skipRequested) {
				if (!done && sprites[0].isFrameFlagged()) {
					done = true;
				}
				if (sprites[0].isAtLastFrame()) {
					done = true;
					finished = true;
				} else {
					sprites[0].advance();
				}
			}
			break;
		case 3:
			boolean allFinished = true;
			// tick is shared by all slots, and each slot ends when tick equals its limit: 20 for
			// types 0 and 1, 16 for type 2, and 12 for types 3 to 5. Type 2 therefore sees frames
			// 0 to 7.
			if (!com.fs.game.screen.StoryScene.skipRequested) {
				tick++;
			}

			for (i = 0; i < count; i++) {
				if (!slotFinished[i]) {
					BattleUnit unit = slotOnLeft[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

					if (unit != null) {
						updateSlot(unit, i, tick >> 1);
					}

					switch (effectTypes[i]) {
					case 0:
					case 1:
						slotFinished[i] = tick == 20;
						break;
					case 2:
						slotFinished[i] = tick == 16;
						break;
					case 3:
					case 4:
					case 5:
						slotFinished[i] = tick == 12;
					}

					if (!slotFinished[i]) {
						allFinished = false;
					}
				}
			}

			if (allFinished) {
				finished = true;
			}
			break;
		case 4: {
			// Ordinary units fade in two-tick steps chosen by kind >> 1, passing 0.8, 0.6 and then
			// 0.4 as setTint's fourth value. Main units wait for panelSprite's last frame.
			// Meanwhile animTick stays at 20 or 44 and cleanupActive keeps the mode running.
			boolean cleanupActive = false;

			for (i = 0; i < slotCount; i++) {
				BattleUnit unit = isAlly[i] ? playerUnits[targetSlots[i]] : enemyUnits[targetSlots[i]];

				if (unit != null && !unit.locked) {
					if (!unit.isMain) {
						int fadeStep = unit.kind >> 1;
						if (fadeStep < 3) {
							if (fadeStep == 0) {
								unit.setTint(1.0F, 1.0F, 1.0F, 0.8F);
							}

							if (fadeStep == 1) {
								unit.setTint(1.0F, 1.0F, 1.0F, 0.6F);
							}

							if (fadeStep == 2) {
								unit.setTint(1.0F, 1.0F, 1.0F, 0.4F);
							}

							if (!com.fs.game.screen.StoryScene.skipRequested) {
								unit.kind++;
							}
							unit.animTick = 20;
							cleanupActive = true;
							continue;
						}
					}

					if (unit.isMain) {
						AnimationPlayer panel = resources.panelSprite;

						if (!panel.isAtLastFrame()) {
							if (!com.fs.game.screen.StoryScene.skipRequested) {
								panel.advance();
							}
							unit.animTick = 44;
							cleanupActive = true;
							continue;
						}
					}

					// A unit that has finished is locked, so the loops that test locked skip it
					// afterwards. triggerA marks its target slot in resources.toggles and restarts
					// cursorSprite.
					unit.locked = true;
					if (triggerA[i]) {
						resources.toggles[targetSlots[i]] = true;
						resources.cursorSprite.reset();
					}
				}
			}

			if (!cleanupActive) {
				finished = true;
			}
			break;
		}
		default:
			break;
		case 7:
			// Plays badgeSprite to its last frame. index is 0 when mirrored and 1 otherwise: tick
			// 2 sets flags[index], and tick 4 stores effectId's sprite in spriteArray[index] at
			// sequence 0.
			AnimationPlayer badge = resources.badgeSprite;
			if (badge.isAtLastFrame()) {
				done = true;
				finished = true;
				break;
			}

			int index = 1;
			if (mirrored) {
				index = 0;
			}
			if (tick == 2) {
				resources.flags[index] = true;
			} else if (tick == 4) {
				resources.spriteArray[index] = resources.spriteAt(effectId);
				resources.spriteArray[index].sequence = 0;
			}
			if (!com.fs.game.screen.StoryScene.skipRequested) {
				badge.advance();
				tick++;
			}
			break;
		case 12:
			// Steps pose kind 2 and finishes once positionActor reports it complete.
			if (!com.fs.game.screen.StoryScene.skipRequested) {
				tick++;
			}
			if (positionActor(isAlly[0] ? playerUnits[targetSlots[0]] : enemyUnits[targetSlots[0]], 2)) {
				done = true;
				finished = true;
			}
			break;
		case 16:
			// Each step advances the toggle sprite and adds delta to the shown time. At the last
			// frame the time snaps to hpValue, which absorbs the remainder dropped by delta /= 16:
			// 100 rising by 10 per step ends exactly at 260. The bonus or right-side flag is then
			// cleared.
			if (!com.fs.game.screen.StoryScene.skipRequested) {

				AnimationPlayer iconAnim = null;
				if (playerSide) {
					iconAnim = resources.toggleOffSprite;
				} else {
					iconAnim = resources.toggleOnSprite;
				}

				if (iconAnim.isAtLastFrame()) {
					finished = true;
					if (playerSide) {
						scene.currentTime = hpValue;
						scene.bonusGiven = false;
					} else {
						scene.nextTime = hpValue;
						scene.showRight = false;
					}
				} else {
					iconAnim.advance();
					if (playerSide) {
						scene.currentTime += delta;
					} else {
						scene.nextTime += delta;
					}
					break;
				}
			}
			break;

		}

	}
}
