/*
 * Runs the game's step-by-step guided sequences. Each sequence type has parallel tables that
 * startType turns into a list of SpriteEffect steps, and stepIndex walks through that list.
 * loadState reads the unlocked types and the pending teachType, and checkTrigger or startType then
 * loads steps. While a type is active, render, tickStep, isBlocking and handleClick all act only
 * on the step at stepIndex. Entering a step through nextStep or jumpToStep starts it and sends its
 * progress code to the server as one packed integer. Running past the last step, stop or abort
 * clears the list and releases the images SpriteEffect holds statically.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.BattleScreen2;
import com.fs.game.screen.StoryScene;
import com.fs.game.screen.UiConstants;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.c;
import javax.microedition.lcdui.h;

/**
 * Singleton that holds one sequence at a time: the loaded steps, the running type and which of the
 * 16 type numbers are unlocked.
 */
public final class TeachManager {
	/**
	 * First integer written to every progress packet built by sendReport.
	 */
	private static final int TEACH_PROTOCOL = 174;
	private static TeachManager instance;
	/**
	 * These three are read by the offset fields and tables below, which are instance initializers
	 * running in declaration order, so they must stay above them. CANVAS_HEIGHT is taken from
	 * UiConstants.colorDark as it stands.
	 */
	private final int CANVAS_WIDTH = UiConstants.screenWidth;
	private final int CANVAS_HEIGHT = UiConstants.colorDark;
	private final int SCREEN_LIMIT = c.V;

	/**
	 * Type numbers. startType, handleClick and reportProgress refer to the values 4 to 7 by these
	 * names and to the other type numbers as plain literals.
	 */
	private static final int KIND_NONE = 0;
	private static final int KIND_BATTLE = 1;
	private static final int KIND_PET = 2;
	private static final int KIND_COLLECT = 3;
	private static final int KIND_EVOLVE = 4;
	private static final int KIND_BOSS = 5;
	private static final int KIND_FUSE = 6;
	private static final int KIND_ARENA = 7;
	/**
	 * SpriteEffect objects for the running type, rebuilt by every startType and indexed by
	 * stepIndex.
	 */
	public List steps;

	/**
	 * Pending type read by loadState; checkTrigger does nothing when this is zero or negative.
	 */
	public int teachType;

	/**
	 * Type whose steps are loaded; nextStep and jumpToStep ignore calls naming any other type.
	 */
	public int currentType;
	/**
	 * While active this stays below steps.size(), because advancing or jumping past the end calls
	 * stop instead of reading the list.
	 */
	public int stepIndex;
	public boolean active;
	public boolean ended;
	/**
	 * When true, render and tickStep skip the step, isBlocking lets input through and canOperate
	 * allows everything; stop and abort reset it.
	 */
	public boolean suspended;
	/**
	 * Indexed by type number (0 to 15). It is rebuilt by loadState, and startType refuses any type
	 * whose slot is false.
	 */
	public boolean[] unlocked;
	/**
	 * Copied into unlocked[6] whenever loadState sees type 6; the constructor sets it to true.
	 */
	public boolean unlockOnStart;
	/**
	 * Created only by initTimer.
	 */
	public AnimationPlayer timer;
	/**
	 * Serves both as the value 1 in the tables and as a shift count, so x >> UNIT halves x.
	 */
	private static final int UNIT = 1;
	/**
	 * Worked example, if scaleForDevice returned its argument and CANVAS_HEIGHT were 800:
	 * PANEL_TOP is 755, BOTTOM_LINE is 749, and BOTTOM_LINE - BUTTON_OFFSET is 509.
	 */
	private final int PANEL_TOP = CANVAS_HEIGHT - scaled(45);
	private final int BOTTOM_LINE = PANEL_TOP - scaled(6);
	private final int BUTTON_OFFSET = scaled(240);
	/**
	 * Each type has parallel tables indexed by step. Layout rows go to applyRange, Position rows
	 * to loadText and Highlight rows to setMove. The Layout length sets the step count, so the
	 * Position and Highlight tables of the same type must be at least that long or loadSteps
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final int[][] type1Layout = new int[][] { { 0, 0, UNIT }, new int[0], { scaled(140), PANEL_TOP, 0 },
			{ scaled(100), PANEL_TOP, 0 }, { scaled(145), scaled(225), 0 }, { 0, 0, UNIT },
			{ scaled(140), PANEL_TOP, 0, 4 }, { scaled(100), PANEL_TOP, 0 }, { scaled(100), PANEL_TOP, 1, 0 },
			{ scaled(100), PANEL_TOP, 0, 0 }, new int[0], { 0, CANVAS_HEIGHT, 3 }, new int[0], new int[0],
			{ scaled(98), PANEL_TOP, 0 }, new int[0], { 0, CANVAS_HEIGHT, 3 }, new int[0], { 0, CANVAS_HEIGHT, 3 },
			new int[0], new int[0], { scaled(100), PANEL_TOP, 0 }, { 0, 0, UNIT }, new int[0], { scaled(140), PANEL_TOP, 0 },
			{ scaled(100), PANEL_TOP, 0 } };
	private final int[][] type1Position = new int[][] { { 0, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, new int[0],
			new int[0], new int[0], new int[0], { UNIT, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, new int[0],
			new int[0], { 2, scaled(140), PANEL_TOP - BUTTON_OFFSET, 3 }, new int[0], new int[0],
			{ 3, scaled(200), scaled(350), 0 }, new int[0], new int[0], new int[0], new int[0],
			{ 4, scaled(200), scaled(350), 0 }, new int[0], { 5, scaled(200), scaled(350), 0 }, new int[0], new int[0],
			new int[0], { 6, scaled(200), scaled(200), 0 }, new int[0], new int[0], new int[0] };
	/**
	 * Rows here have four or seven values; SpriteEffect.setMove interprets them.
	 */
	private final int[][] type1Highlight = new int[][] {
			{ 0, -scaled(5), BOTTOM_LINE, 4 },
			{ UNIT, (CANVAS_WIDTH >> UNIT) - scaled(50), scaled(350) + (SCREEN_LIMIT >> UNIT), 3, scaled(75),
					BOTTOM_LINE - scaled(25), 5 },
			{ UNIT, CANVAS_WIDTH - scaled(130), scaled(240), UNIT }, new int[0], new int[0],
			{ 0, -scaled(5), BOTTOM_LINE, 4 },
			{ UNIT, CANVAS_WIDTH - scaled(130), scaled(270), UNIT, scaled(75), BOTTOM_LINE - scaled(25), 5 }, new int[0],
			{ 0, CANVAS_WIDTH + scaled(25), PANEL_TOP, 5 }, new int[0], new int[0], { UNIT, scaled(80), scaled(350), 5 },
			new int[0], new int[0], new int[0], new int[0], { UNIT, scaled(80), scaled(350), 5 }, new int[0],
			{ UNIT, scaled(80), scaled(350), 5 }, new int[0], new int[0], new int[0],
			{ UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, (CANVAS_WIDTH >> UNIT) - scaled(50), scaled(350) + (SCREEN_LIMIT >> UNIT), 3, scaled(80),
					scaled(200), 5 },
			{ UNIT, CANVAS_WIDTH - scaled(130), scaled(250), UNIT }, new int[0] };
	/**
	 * Steps 1 and 23 of type 1 wait for a tap on the underlying screen. checkTrigger jumps
	 * straight to step 23 when it resumes type 1.
	 */
	private final int[] type1Ids = new int[] { UNIT, 23 };
	/**
	 * One progress code per step, stored as hitCount. A nonzero code is reported when its step
	 * starts; zero reports nothing. For example, step 23's entry is 0, so the jump in checkTrigger
	 * sends no report.
	 */
	private final int[] type1Flags = new int[] { UNIT, 2, 3, 4, 12, 13, 14, 15, 16, 17, 0, 18, 0, 19, 20, 0, 21, 0, 22,
			0, 23, 24, 0, 0, 0, 25 };
	/**
	 * Type 11 tables; checkTrigger starts type 11 from step 0 when teachType is 11.
	 */
	private final int[][] type11Layout = new int[][] { { 0, 0, UNIT }, new int[0], { scaled(140), PANEL_TOP, UNIT },
			{ scaled(140), PANEL_TOP, 0, 0 }, { scaled(100), PANEL_TOP, 0 }, { scaled(145), PANEL_TOP, 0 },
			{ scaled(140), PANEL_TOP, 0 }, { scaled(100), PANEL_TOP, 0 }, new int[0], new int[0],
			{ scaled(100), PANEL_TOP, 0 }, { scaled(100), PANEL_TOP, 0, 0 }, { 0, 0, UNIT },
			{ 0, 0, 7 } };
	private final int[][] type11Position = new int[][] { { 6, scaled(200), scaled(190), 0 }, new int[0],
			{ 7, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0],
			{ 20, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			{ 21, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 } };
	private final int[][] type11Highlight = new int[][] {
			{ UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, (CANVAS_WIDTH >> UNIT) - scaled(50), scaled(350) + (SCREEN_LIMIT >> UNIT), 3, scaled(80), scaled(200), 5 },
			{ 0, -scaled(5), BOTTOM_LINE, 4 }, new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], { 0, -scaled(5), BOTTOM_LINE, 4 },
			{ 0, -scaled(5), BOTTOM_LINE, 4 } };
	private final int[] type11Ids = new int[] { UNIT };
	private final int[] type11Flags = new int[] { 0, 0, 26, 27, 28, 34, 35, 36, 0, 67, 68, 69, 70, 71 };
	/**
	 * Type 2 tables; checkTrigger resumes type 2 at step 3, whose progress code is 0.
	 */
	private final int[][] type2Layout = new int[][] { { 0, 0, 4 }, { 0, 0, UNIT }, new int[0], { 0, 0, UNIT },
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], { 0, 0, UNIT }, new int[0], new int[0] };
	private final int[][] type2Position = new int[][] { { 8, scaled(200), CANVAS_HEIGHT - BUTTON_OFFSET, 2 },
			{ 9, scaled(200), CANVAS_HEIGHT - BUTTON_OFFSET, 2 }, new int[0], { 10, scaled(200), scaled(190), 0 },
			new int[0], { 11, scaled(120), CANVAS_HEIGHT - scaled(80), UNIT }, new int[0],
			new int[0], new int[0], new int[0],
			new int[0], { 12, scaled(200), scaled(240), 0 }, new int[0], new int[0] };
	private final int[][] type2Highlight = new int[][] { { 0, -scaled(5), CANVAS_HEIGHT, 4 },
			{ 0, -scaled(5), CANVAS_HEIGHT, 4 },
			{ UNIT, scaled(33), CANVAS_HEIGHT, 3, scaled(75), CANVAS_HEIGHT - scaled(25), 5 },
			{ UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(33), CANVAS_HEIGHT, 3, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(240), CANVAS_HEIGHT - scaled(80), 4 }, { UNIT, scaled(100), scaled(230), 0 },
			{ UNIT, scaled(80), (PANEL_TOP - scaled(150) >> UNIT) + scaled(180), 3 },
			{ UNIT, scaled(90), scaled(300) + (SCREEN_LIMIT * 3) / 4, 2 }, { UNIT, scaled(170), scaled(230), 0 },
			{ UNIT, CANVAS_WIDTH - scaled(120), PANEL_TOP, 3, scaled(170), scaled(230), 5 },
			{ UNIT, scaled(80), scaled(240), 5 },
			{ UNIT, CANVAS_WIDTH - scaled(120), PANEL_TOP, 3, scaled(80), scaled(240), 5 }, new int[0] };
	/**
	 * Must be ascending, like every Ids table, because loadSteps only advances through it on a
	 * match.
	 */
	private final int[] type2Ids = new int[] { 2, 4, 5, 6, 7, 8, 9, 10, 12 };
	private final int[] type2Flags = new int[] { 37, 38, 39, 0, 0, 40, 41, 42, 43, 44, 45, 46, 47,
			48 };
	/**
	 * Type 10 tables; loadState unlocks type 10 together with type 2, and checkTrigger picks type
	 * 10 when stamina is full.
	 */
	private final int[][] type10Layout = new int[][] { { 0, 0, UNIT }, new int[0], { 0, 0, UNIT },
			new int[0], new int[0], new int[0], { 0, 0, UNIT }, new int[0],
			new int[0], { 0, 0, UNIT }, new int[0] };
	private final int[][] type10Position = new int[][] { { 10, scaled(200), scaled(190), 0 }, new int[0],
			{ 13, scaled(200), scaled(190), 0 }, new int[0], new int[0], new int[0],
			{ 14, scaled(200), scaled(160), 0 }, new int[0], new int[0],
			{ 15, scaled(120), BOTTOM_LINE - BUTTON_OFFSET, 3 }, new int[0] };
	private final int[][] type10Highlight = new int[][] { { UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(33), CANVAS_HEIGHT, 3, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(80), scaled(190), 5 },
			{ UNIT, scaled(200), scaled(370) + (SCREEN_LIMIT * 7) / 15, UNIT, scaled(80), scaled(190), 5 },
			{ UNIT, scaled(100), scaled(230), 0 },
			{ UNIT, scaled(80), ((PANEL_TOP - scaled(150)) >> UNIT) + scaled(180), 3 },
			{ UNIT, scaled(80), scaled(160), 5 },
			{ UNIT, CANVAS_WIDTH - scaled(120), PANEL_TOP, 3, scaled(80), scaled(160), 5 }, new int[0],
			{ 0, CANVAS_WIDTH + scaled(5), BOTTOM_LINE, 5 },
			{ UNIT, scaled(73), CANVAS_HEIGHT, 2, CANVAS_WIDTH - scaled(75), BOTTOM_LINE - scaled(25), 4 } };

	private final int[] type10Ids = new int[] { UNIT, 3, 4, 5, 7, 10 };
	private final int[] type10Flags = new int[] { 0, 0, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
	/**
	 * Type 12 tables. There are 21 layout rows but type12Flags has 19 entries, so steps 19 and 20
	 * keep the hitCount that SpriteEffect starts with.
	 */
	private final int[][] type12Layout = new int[][] { { 0, 0, UNIT }, new int[0], { scaled(140), PANEL_TOP, 0 },
			{ scaled(100), PANEL_TOP, 0 }, { scaled(145), PANEL_TOP, 0 },
			{ scaled(140), PANEL_TOP, 0 }, { scaled(100), PANEL_TOP, 0 }, new int[0],
			{ 0, 0, UNIT }, new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], { scaled(100), PANEL_TOP, 0 },
			{ scaled(100), PANEL_TOP, 0, 0 }, { 0, 0, UNIT }, { 0, 0, 7 },
			{ 0, 0, UNIT }, { scaled(100), PANEL_TOP, 0, 4 } };
	private final int[][] type12Position = new int[][] { { 6, scaled(200), scaled(190), 0 }, new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0],
			{ 16, scaled(200), scaled(140), 0 }, { 17, scaled(200), scaled(140), 0 }, new int[0],
			{ 18, scaled(200), scaled(140), 0 }, { 19, scaled(200), scaled(140), 0 }, new int[0], new int[0],
			new int[0], new int[0], { 20, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			{ 21, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, { 62, scaled(200), PANEL_TOP - BUTTON_OFFSET, 2 },
			new int[0] };
	private final int[][] type12Highlight = new int[][] {
			{ UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, (CANVAS_WIDTH >> UNIT) - scaled(50), scaled(350) + (SCREEN_LIMIT >> UNIT), 3, scaled(80), scaled(200), 5 },
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			{ UNIT, scaled(80), scaled(140), 5 }, { UNIT, scaled(80), scaled(140), 5 },
			{ UNIT, scaled(120), scaled(106), UNIT }, { UNIT, scaled(80), scaled(140), 5 },
			{ UNIT, scaled(80), scaled(140), 5 }, new int[0], new int[0], new int[0],
			new int[0], { 0, -scaled(5), BOTTOM_LINE, 4 }, { 0, -scaled(5), BOTTOM_LINE, 4 },
			{ 0, -scaled(5), PANEL_TOP, 4 }, new int[0] };
	private final int[] type12Ids = new int[] { UNIT, 9, 10, 11, 12 };
	private final int[] type12Flags = new int[] { 0, 58, 59, 0, 60, 61, 62, 0, 63, 64, 0,
			65, 66, 0, 67, 68, 69, 70, 71 };
	/**
	 * Type 4 tables. Its progress codes are reported under area 2, so the step with code 6 is sent
	 * as 0x02000615.
	 */
	private final int[][] type4Layout = new int[][] { { 0, 0, UNIT }, { 0, 0, UNIT, 0 }, new int[0],
			new int[0], { 0, 0, UNIT }, new int[0], new int[0], new int[0],
			{ 0, 0, UNIT }, new int[0], new int[0], { 0, 0, 5 },
			new int[0], { BOTTOM_LINE - scaled(210), BOTTOM_LINE, 6 }, { 0, 0, UNIT }, { 0, 0, UNIT },
			new int[0] };
	private final int[][] type4Position = new int[][] { { 22, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			{ 23, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, new int[0], new int[0],
			{ 24, scaled(200), scaled(400), 0 }, { 25, scaled(200), scaled(400), 0 }, new int[0],
			new int[0], { 26, scaled(120), scaled(400), UNIT },
			{ 27, scaled(120), scaled(400), UNIT }, { 28, scaled(120), scaled(400), UNIT },
			{ 29, scaled(200), scaled(200), 0 }, new int[0], { 30, scaled(200), scaled(200), 0 },
			{ 31, scaled(200), scaled(200), 0 }, { 32, scaled(200), scaled(200), 0 },
			new int[0] };
	private final int[][] type4Highlight = new int[][] { { 0, -scaled(5), BOTTOM_LINE, 4 },
			{ 0, -scaled(5), BOTTOM_LINE, 4 }, { UNIT, CANVAS_WIDTH - scaled(126), CANVAS_HEIGHT, 3 },
			new int[0], { UNIT, scaled(80), scaled(400), 5 }, { UNIT, scaled(80), scaled(400), 5 },
			{ UNIT, scaled(120), (CANVAS_HEIGHT + scaled(150) >> UNIT) + scaled(25), 2 }, new int[0],
			{ UNIT, scaled(240), scaled(400), 4 }, { UNIT, scaled(240), scaled(400), 4 },
			{ UNIT, scaled(240), scaled(400), 4 }, { UNIT, scaled(80), scaled(200), 5 },
			new int[0], { UNIT, scaled(80), scaled(200), 5 }, { UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(73), CANVAS_HEIGHT, 2, scaled(80), scaled(200), 4 } };
	private final int[] type4Ids = new int[] { 2, 5, 6, 9, 10, 16 };
	private final int[] type4Flags = new int[] { 0, 0, 0, 0, 6, 7, 8, 9, 10, 11, 12, 13, 0, 14, 50,
			51, 52 };
	/**
	 * Type 5 tables; besides startType(5), a step of kind 6 in handleClick chains into this type
	 * when it is unlocked.
	 */
	private final int[][] type5Layout = new int[][] { { 0, 0, UNIT }, new int[0], new int[0],
			{ 0, 0, UNIT }, new int[0], { scaled(65), BOTTOM_LINE, 0 }, { scaled(26), PANEL_TOP, 0, 0 },
			new int[0], new int[0], { 0, 0, UNIT } };
	private final int[][] type5Position = new int[][] { { 33, scaled(200), scaled(200), 0 }, new int[0], new int[0],
			{ 34, scaled(120), scaled(200), UNIT }, new int[0], new int[0], new int[0],
			{ 35, scaled(200), scaled(200), 0 }, new int[0], { 36, scaled(200), scaled(200), 0 } };
	private final int[][] type5Highlight = new int[][] { { UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(126), CANVAS_HEIGHT, 2, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(120), scaled(370) + (SCREEN_LIMIT * 7) / 15, 0 },
			{ UNIT, scaled(240), scaled(200), 4 },
			{ UNIT, scaled(180), scaled(320) + (SCREEN_LIMIT >> UNIT), 2, scaled(240), scaled(200), 4 },
			new int[0], new int[0], { UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(100), scaled(185), UNIT, scaled(80), scaled(200), 5 },
			{ UNIT, scaled(80), scaled(200), 5, scaled(100), scaled(185), 4 } };
	private final int[] type5Ids = new int[] { UNIT, 2, 4, 7, 8 };
	private final int[] type5Flags = new int[] { 15, 16, 17, 18, 19, 20, 0, 21, 22, 23 };
	/**
	 * Type 6 tables; step 0 has an empty layout row and, being first in type6Ids, waits for a tap.
	 */
	private final int[][] type6Layout = new int[][] { new int[0], { 0, 0, UNIT }, new int[0],
			{ scaled(134), scaled(214), 0 }, new int[0], new int[0], { 0, 0, UNIT },
			new int[0], new int[0], { 0, 0, UNIT }, { 0, 0, UNIT }, new int[0] };
	private final int[][] type6Position = new int[][] { { 37, scaled(200), BOTTOM_LINE - BUTTON_OFFSET + scaled(30), 2 },
			{ 38, scaled(200), BOTTOM_LINE - BUTTON_OFFSET + scaled(30), 2 }, new int[0], new int[0], new int[0],
			new int[0], { 39, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, new int[0], new int[0],
			{ 40, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 }, { 41, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			new int[0] };
	private final int[][] type6Highlight = new int[][] { { 0, -scaled(5), BOTTOM_LINE, 4 },
			{ 0, -scaled(5), BOTTOM_LINE, 4 },
			{ UNIT, scaled(210), scaled(346) + (SCREEN_LIMIT * 3) / 4, 3, scaled(75), BOTTOM_LINE - scaled(25), 5 },
			{ UNIT, scaled(200), scaled(260), UNIT }, new int[0], new int[0],
			{ 0, -scaled(5), BOTTOM_LINE, 4 }, { UNIT, scaled(160), CANVAS_HEIGHT - scaled(30), 3 },
			new int[0], { 0, -scaled(5), BOTTOM_LINE, 4 },
			{ 0, -scaled(5), BOTTOM_LINE, 4 },
			{ UNIT, scaled(126), CANVAS_HEIGHT, 2, scaled(75), BOTTOM_LINE - scaled(25), 5 } };
	private final int[] type6Ids = new int[] { 0, 2, 7, 11 };
	private final int[] type6Flags = new int[] { UNIT, 2, 3, 4, 0, 5, 6, 7, 8, 9, 10, 11 };
	/**
	 * Type 15 tables, loaded only when the item check and the feature check in startType both
	 * pass.
	 */
	private final int[][] type15Layout = new int[][] { new int[0], { 0, 0, UNIT }, new int[0],
			{ 0, 0, UNIT }, new int[0], { 0, 0, UNIT }, new int[0], { 0, 0, UNIT } };
	private final int[][] type15Position = new int[][] { new int[0], { 42, scaled(200), scaled(190), 0 }, new int[0],
			{ 43, scaled(200), scaled(240), 0 }, new int[0], { 44, scaled(120), scaled(240), UNIT }, new int[0],
			{ 45, scaled(120), BOTTOM_LINE - BUTTON_OFFSET, 3 } };
	private final int[][] type15Highlight = new int[][] { { UNIT, scaled(120), scaled(370) + (SCREEN_LIMIT * 7) / 15, 0 },
			{ UNIT, scaled(80), scaled(190), 5 }, { UNIT, scaled(160), scaled(120), UNIT, scaled(80), scaled(190), 5 },
			{ UNIT, scaled(80), scaled(240), 5 },
			{ UNIT, scaled(220), PANEL_TOP - scaled(40), 3, scaled(80), scaled(240), 5 },
			{ UNIT, scaled(240), scaled(240), 4 },
			{ UNIT, scaled(90), scaled(180) + SCREEN_LIMIT / 3, 0, scaled(240), scaled(240), 4 },
			{ 0, CANVAS_WIDTH + scaled(5), BOTTOM_LINE, 5 } };
	private final int[] type15Ids = new int[] { 0, 2, 4, 6 };
	private final int[] type15Flags = new int[] { 12, 13, 14, 15, 16, 17, 18, 20 };
	private final int[][] type7Layout = new int[][] { { 0, 0, UNIT },
			{ scaled(188), PANEL_TOP, 0, 4 }, { scaled(188), PANEL_TOP, 0 }, { scaled(26), PANEL_TOP, 0 },
			new int[0], { 0, 0, UNIT }, new int[0], { scaled(188), scaled(383), UNIT } };
	private final int[][] type7Position = new int[][] { { 46, scaled(120), BOTTOM_LINE - BUTTON_OFFSET, 3 },
			new int[0], new int[0], new int[0], new int[0], { 47, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			new int[0], { 48, scaled(120), scaled(140), UNIT } };
	private final int[][] type7Highlight = new int[][] { { 0, CANVAS_WIDTH + scaled(5), BOTTOM_LINE, 5 }, new int[0],
			new int[0], new int[0], new int[0], { 0, -scaled(5), BOTTOM_LINE, 4 }, { UNIT, scaled(160), scaled(200), UNIT,
					scaled(75), BOTTOM_LINE - scaled(20), 5 },
			{ UNIT, scaled(240), scaled(140), 4 } };
	private final int[] type7Ids = new int[] { 6 };
	private final int[] type7Flags = new int[] { UNIT, 2, 0, 0, 3, 4, 5, 6 };
	/**
	 * Type 8 tables: three steps, each with a progress code.
	 */
	private final int[][] type8Layout = new int[][] { new int[0], new int[0], { 0, 0, UNIT } };
	private final int[][] type8Position = new int[][] { { 49, scaled(120), scaled(120), UNIT },
			{ 50, scaled(200), scaled(120), 0 }, { 51, scaled(200), scaled(120), 0 } };
	private final int[][] type8Highlight = new int[][] { { UNIT, scaled(240), scaled(120), 4 },
			{ UNIT, scaled(80), scaled(120), 5, scaled(240), scaled(120), 4 },
			{ UNIT, scaled(80), scaled(120), 5 } };
	private final int[] type8Ids = new int[] { 0, UNIT, 2 };
	private final int[] type8Flags = new int[] { UNIT, 2, 3 };
	/**
	 * Type 13 tables; startType locks type 13 again right after loading them, so it runs once per
	 * loadState.
	 */
	private final int[][] type13Layout = new int[][] { { 0, 0, UNIT },
			{ 0, 0, UNIT }, new int[0], new int[0], { 0, 0, 7 }, { 0, 0, UNIT },
			{ 0, 0, UNIT } };
	private final int[][] type13Position = new int[][] { { 52, scaled(120), CANVAS_HEIGHT - BUTTON_OFFSET, 3 },
			{ 53, scaled(120), CANVAS_HEIGHT - BUTTON_OFFSET, 3 }, { 54, scaled(120), scaled(320), UNIT },
			new int[0], { 55, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			{ 56, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 },
			{ 57, scaled(200), BOTTOM_LINE - BUTTON_OFFSET, 2 } };
	private final int[][] type13Highlight = new int[][] { { 0, CANVAS_WIDTH + scaled(5), CANVAS_HEIGHT, 5 },
			{ 0, CANVAS_WIDTH + scaled(5), CANVAS_HEIGHT, 5 },
			{ UNIT, scaled(240), scaled(320), 4, CANVAS_WIDTH - scaled(75), CANVAS_HEIGHT - scaled(20), 4 }, new int[0],
			{ 0, -scaled(5), BOTTOM_LINE, 4 }, { 0, -scaled(5), BOTTOM_LINE, 4 },
			{ 0, -scaled(5), BOTTOM_LINE, 4 } };
	private final int[] type13Ids = new int[] { 2 };
	private final int[] type13Flags = new int[] { UNIT, 2, 3, 0, 6, 51, 52 };
	/**
	 * Type 14 has no Ids table; startType passes null, so none of its steps waits for a tap.
	 */
	private final int[][] type14Layout = new int[][] { { 0, 0, UNIT },
			{ scaled(178), scaled(375), UNIT }, { scaled(178), scaled(375), UNIT, 0 },
			{ scaled(178), scaled(375), UNIT, 0 } };
	private final int[][] type14Position = new int[][] { { 58, scaled(200), scaled(420), 0 },
			{ 59, scaled(200), scaled(420), 0 }, { 60, scaled(200), scaled(420), 0 },
			{ 61, scaled(200), scaled(420), 0 } };
	private final int[][] type14Highlight = new int[][] { { UNIT, scaled(80), scaled(420), 5 },
			{ UNIT, scaled(80), scaled(420), 5 }, { UNIT, scaled(80), scaled(420), 5 },
			{ UNIT, scaled(80), scaled(420), 5 } };
	private final int[] type14Flags = new int[] { UNIT, 2, 3, 4 };
	public static final String[] tipTexts = new String[] { "\u4e0b\u9762\u8ddf\u968f\u6211\u4e00\u8d77\u8fdb\u5165\u897f\u6e38\u7684\u4e16\u754c\u5427\uff01\u6211\u4f1a\u5316\u6210\u4e66\u7075\u7684\u5f62\u6001\u5f15\u5bfc\u4f60\u7684\u3002",
			"\u6218\u6597\u524d\u9700\u8981\u627e\u4f4d{\u597d\u53cb}\u534f\u52a9\u6218\u6597\uff01",
			"\u524d\u65b9\u6709\u5996\u6c14\uff0c\u5c55\u73b0\u5b9e\u529b\u7684\u65f6\u5019\u5230\u4e86\uff01",
			"\u6bcf\u4e2a\u5ba0\u7269\u90fd\u6709\u6012\u6c14\u503c\uff0c\u79ef\u6512\u6ee1\u540e\u4f1a\u53d1\u52a8\u653b\u51fb\u6280\u80fd\u3002",
			"\u6bcf\u53ea\u5ba0\u7269\u90fd\u6709\u81ea\u5df1\u7684\u5c5e\u6027\uff0c\u6211\u65b9\u653b\u51fb\u5ba0\u7269\u7684\u5c5e\u6027\u514b\u5236\u5bf9\u65b9\u5ba0\u7269\u5c5e\u6027\uff0c\u5219\u653b\u51fb\u4f24\u5bb3\u5927\u5e45\u589e\u52a0\u3002",
			"\u5982\u679c\u53d7\u5230\u76f8\u751f\u5c5e\u6027\u7684\u653b\u51fb\uff0c\u540c\u6837\u4f1a\u5927\u5e45\u51cf\u5c11\u4f24\u5bb3\u3002",
			"\u53c8\u89c1\u9762\u4e86\u5462\uff5e\u60a8\u8fd8\u6709\u672a\u5b8c\u6210\u7684\u4efb\u52a1\u54e6\uff0c\u6765\u770b\u770b\u5427\uff01",
			"\u6218\u6597\u7684\u8fd8\u4e0d\u9519\uff0c\u8ba9\u6211\u518d\u6559\u6559\u4f60\u5982\u4f55\u53d1\u6325\u4f5c\u4e3a\u6551\u4e16\u4e3b\u88ab\u8d4b\u4e88\u7684\u5f02\u80fd\u5427\uff01",
			"\u770b\u6765\u9047\u5230\u5f3a\u654c\u4e86\uff0c\u770b\u6765\u9700\u8981\u6211\u6765\u6559\u4f60\u4e00\u4e9b\u63d0\u5347\u5b9e\u529b\u7684\u65b9\u6cd5\u4e86\uff01",
			"\u4e0b\u9762\u8ddf\u6211\u4e00\u8d77\u6765\u8fdb\u884c\u5ba0\u7269\u7684\u5347\u7ea7\u4e0e\u8fdb\u5316\uff01",
			"\u53c8\u89c1\u9762\u4e86\u5462\uff5e\u5ba0\u7269\u7684\u5408\u6210\u4e0e\u8fdb\u5316\u80fd\u63d0\u9ad8\u5b9e\u529b\uff01",
			"\u9996\u5148\u9009\u62e9\u9700\u8981{\u5408\u6210\u5347\u7ea7}\u7684\u5ba0\u7269\uff5e",
			"{\u5408\u6210}\u540e\u6240\u9009\u7684\u796d\u7940\u5ba0\u4f1a{\u6d88\u5931}\uff0c{\u5408\u6210\u5ba0\u7269}\u5c06\u83b7\u5f97\u76f8\u5e94{\u7ecf\u9a8c\u503c}\u3002",
			"\u6709\u5f88\u591a\u5ba0\u7269\u8fbe\u5230{\u6ee1\u7ea7}\u4ee5\u540e\uff0c\u5c31\u53ef\u4ee5\u8fdb\u884c{\u8fdb\u5316}\uff0c\u8bf7\u9009\u62e9\u4e00\u53ea\u53ef{\u8fdb\u5316\u5ba0\u7269}\u5427\uff5e",
			"\u8fdb\u5316\u65f6\u9700\u8981\u4e00\u4e9b{\u6750\u6599}\uff0c\u6750\u6599\u6536\u96c6\u9f50\u4e4b\u540e\u53ef\u70b9\u51fb{\u8fdb\u5316}\uff0c\u5b8c\u6210\u5ba0\u7269\u7684\u8fdb\u5316\u8fc7\u7a0b\u3002",
			"\u73b0\u5728\uff0c\u5ba0\u7269\u7684\u5b9e\u529b\u5f97\u5230\u4e86\u5f88\u5927\u7684\u63d0\u5347\uff0c\u73b0\u5728\u8be5\u9760\u4f60\u81ea\u5df1\u7684\u5b9e\u529b\uff0c\u6218\u80dc\u5bf9\u624b\u4e86\uff01",
			"\u5728\u9762\u5bf9\u5f3a\u5927\u7684\u654c\u4eba\u7684\u65f6\u5019\uff0c\u5c31\u8be5\u4f60\u6765\u4e0a\u573a\u53d1\u6325\u4e00\u4e0b\u4e86\uff01",
			"\u8fd9\u91cc\u662f\u4e3b\u4eba\u516c\u7684\u6012\u6c14\uff0c\u4f1a\u968f\u7740\u6218\u6597\u5ba0\u7269\u6012\u6c14\u7f13\u6162\u589e\u52a0\u3002",
			"\u6da8\u6ee1\u540e\u81ea\u52a8\u53d1\u52a8\u4e3b\u4eba\u516c\u7684\u8d85\u5fc5\u6740\u6280\u3002",
			"\u5ba0\u7269\u80fd\u529b\u548c\u4e2a\u4eba\u4fee\u4e3a\u8d8a\u9ad8\uff0c\u5fc5\u6740\u653b\u51fb\u529b\u4e5f\u5c31\u8d8a\u5f3a\uff01",
			"\u4f60\u5df2\u7ecf\u5bf9\u6218\u6597\u6709\u4e86\u57fa\u7840\u7684\u4e86\u89e3\u4e86\u3002\u671f\u5f85\u4f60\u7684\u8868\u73b0\u54e6\uff5e",
			"\u7ee7\u7eed\u4e3b\u7ebf\u4efb\u52a1\uff0c\u6211\u4f1a\u544a\u8bc9\u4f60\u4e00\u4e2a\u66f4\u6709\u8da3\u7684\u4e1c\u897f\uff01",
			"\u9664\u4e86\u5347\u7ea7\u8fdb\u5316\u5ba0\u7269\uff1b\u5fc5\u6740\u6280\u4e4b\u5916\uff0c\u5ba0\u7269\u53ec\u5524\u4e5f\u662f\u975e\u5e38\u91cd\u8981\u7684\u4e00\u73af\u3002",
			"\u53ec\u5524\u662f\u83b7\u5f97\u5f3a\u529b\u5ba0\u7269\u7684\u6700\u4f73\u9014\u5f84\uff0c\u73b0\u5728\u6765\u770b\u770b\u5427\uff01",
			"\u8fd9\u91cc\u662f\u53ec\u5524\u754c\u9762\uff0c\u6676\u9b42\u53ec\u5524\u4f1a\u6d88\u8017{\u6676\u9b42}\uff0c\u672c\u6b21\u53ec\u5524\u514d\u8d39\u54e6\uff5e",
			"\u70b9\u51fb{\u53ec\u5524}\u6309\u94ae\uff0c\u53bb\u53ec\u5524\u4e00\u4e2a\u5f3a\u5927\u7684\u5ba0\u7269\u5427\uff01",
			"\u606d\u559c\u60a8\uff0c\u83b7\u5f97\u4e86\u4e00\u4e2a\u5f3a\u5927\u7684\u4e94\u661f\u5ba0\u7269\uff01",
			"\u4e0a\u9762\u7684\u661f\u661f\u8868\u793a\u7684\u662f\u5ba0\u7269\u7684\u7a00\u6709\u5ea6\uff0c\u661f\u7ea7\u8d8a\u9ad8\uff0c\u5ba0\u7269\u8d8a\u5f3a\u5927\u3002",
			"\u5ba0\u7269\u6027\u683c\u5206\u4e3a{\u653b}\u3001{\u9632}\u3001{\u4f53}\u4e0e{\u65e0\u53cc}\uff0c\u5bf9\u5e94\u7740\u4e0d\u540c\u7684{\u6210\u957f\u504f\u91cd}\u54e6\uff5e",
			"\u6240\u6709\u53ec\u5524\u5230\u7684\u4e94\u661f\u4ee5\u4e0a\u5ba0\u7269\u5c06\u4f1a\u5728\u4e0b\u65b9\u53ec\u5524\u901f\u62a5\u4e2d\u5c55\u793a\u3002",
			"\u8fd9\u91cc\u4f1a\u5c55\u793a\u4e0d\u540c\u73a9\u5bb6\u62bd\u5230\u7684\u5f3a\u529b\u5ba0\u7269\u3002",
			"\u83b7\u5f97\u4e86\u5ba0\u7269\u5c31\u8ba9\u4ed6\u4e0a\u9635\u5427\uff0c\u4e0a\u9635\u7684\u5ba0\u7269\u8d8a\u5f3a\uff0c\u4f60\u7684\u5fc5\u6740\u6280\u653b\u51fb\u4e5f\u5c31\u8d8a\u5f3a\u3002",
			"\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210\u4e86\uff0c\u73b0\u5728\u56de\u4e3b\u9875\u4efb\u52a1\u4e2d\u70b9\u51fb\u5b8c\u6210\u5427\uff01",
			"{\u53ec\u5524}\u5230\u4e86\u5f3a\u5927\u7684\u5ba0\u7269\u5462\uff5e\u8fd8\u7b49\u4ec0\u4e48\uff0c\u8d76\u7d27\u8ba9\u5b83{\u4e0a\u9635}\u51fa\u529b\u5427\uff01",
			"\u9009\u62e9\u4e00\u4e2a{\u7a7a\u4f4d}\uff0c\u8ba9\u65b0\u83b7\u5f97\u7684\u5ba0\u7269{\u4e0a\u9635}\u5427\uff01",
			"\u6bcf\u4e2a\u5ba0\u7269\u90fd\u6709\u81ea\u5df1\u7684{\u6218\u529b\u503c}\uff0c\u4e0a\u9635\u5ba0\u7269\u7684{\u6218\u529b\u503c\u603b\u548c}\uff0c\u4e0d\u80fd\u8d85\u8fc7{\u6700\u5927\u503c}\u54e6\uff5e",
			"\u83b7\u5f97\u4e86\u5ba0\u7269\u5c31\u8ba9\u4ed6\u4e0a\u9635\u5427\uff0c\u4e0a\u9635\u7684\u5ba0\u7269\u8d8a\u5f3a\uff0c\u4f60\u7684\u5fc5\u6740\u6280\u653b\u51fb\u4e5f\u5c31\u8d8a\u5f3a\u3002",
			"{\u7075\u5b9d}\u7684\u79cd\u7c7b\u591a\u79cd\u591a\u6837\uff0c\u6839\u636e\u540d\u79f0\u7684\u4e0d\u540c\uff0c\u529f\u80fd\u4e5f\u6709\u6240\u4e0d\u540c",
			"{\u7075\u5b9d}\u7531\u5404\u79cd{\u788e\u7247}\u7ec4\u6210\uff0c\u73a9\u5bb6\u4e4b\u95f4\u53ef\u4ee5{\u62a2\u593a\u788e\u7247}\u7ec4\u6210\u4e00\u4f53",
			"{\u788e\u7247}\u6536\u96c6\u9f50\u4e4b\u540e\u9700\u8981{\u5408\u6210}\u624d\u80fd\u6210\u4e3a{\u7075\u5b9d}\u54e6~",
			"\u7075\u5b9d\u7684\u6700\u5927\u4f5c\u7528\u3002\u5c31\u662f\u4e3a\u81ea\u5df1\u4f7f\u7528\uff0c\u589e\u52a0\u81ea\u5df1\u7684\u4fee\u4e3a\uff0c\u80fd\u529b\u3002",
			"\u83b7\u5f97\u540e\u4e00\u5b9a\u8981\u5c3d\u5feb\u4f7f\u7528\uff0c\u589e\u52a0\u81ea\u5df1\u7684\u7efc\u5408\u80fd\u529b\u3002",
			"\u4e2a\u4eba\u57f9\u517b\u662f\u4e00\u4e2a\u5f88\u91cd\u8981\u7684\u8981\u7d20\uff0c\u80fd\u8ba9\u81ea\u5df1\u4e0a\u9635\u5ba0\u7269\u7684\u80fd\u529b\u5f97\u5230\u6781\u5927\u63d0\u5347\u3002",
			"\u4fee\u70bc\u53ef\u4ee5\u76f4\u63a5\u589e\u52a0\u4fee\u4e3a\u7b49\u7ea7\uff0c\u80fd\u5c0f\u5e45\u63d0\u5347\u652f\u914d\u5ba0\u7269\u548c\u5fc5\u6740\u6280\u7684\u80fd\u529b\u3002",
			"\u800c\u4f7f\u7528\u62a2\u593a\u7684\u7075\u5b9d\uff0c\u53ef\u4ee5\u5927\u5e45\u63d0\u5347\u67d0\u4e00\u9879\u5c5e\u6027\u3002",
			"\u7528\u8fc7\u5404\u79cd\u624b\u6bb5\u5f3a\u5316\u81ea\u5df1\u7684\u4fee\u4e3a\uff0c\u5c06\u4f1a\u5728\u6218\u6597\u4e2d\u4e8b\u534a\u529f\u500d\uff01",
			"\u8fd9\u662f\u5c55\u793a\u81ea\u5df1{\u5b9e\u529b}\u7684\u821e\u53f0\uff0c\u73b0\u5728\u5c31\u6765\u70b9\u51fb\u201c{\u6311\u6218}\u201d\u5427\uff01",
			"\u767b\u9876\u4e0d\u4ec5\u4ec5\u662f\u4e00\u79cd{\u8363\u8000}\uff0c{\u4e30\u539a\u7684\u5956\u52b1}\u4e5f\u5728\u7b49\u5f85\u7740\u60a8\u3002",
			"\u5956\u52b1\u5206\u4e3a\u6bcf\u65e5\u548c\u6bcf\u5468\uff0c\u6392\u540d\u8d8a\u9ad8\uff0c\u5956\u52b1\u4e5f\u5c31\u8d8a\u4e30\u539a\uff01",
			"\u52a0\u5165\u5f3a\u529b\u7684\u5e2e\u6d3e\u5c3d\u4e00\u4efd\u529b\u3002",
			"\u7ec4\u5efa\u81ea\u5df1\u7684\u5e2e\u6d3e\u6210\u4e3a\u5e2e\u4e3b\u79f0\u9738\u4e00\u65b9\u3002",
			"\u8d76\u5feb\u53bb{\u521b\u5efa}\u6216{\u52a0\u5165}\u4e00\u4e2a{\u5e2e\u6d3e}\u5427\uff01",
			"\u52ab\u96beBOSS\u662f\u897f\u6e38\u4e16\u754c\u4e2d\u51f6\u6076\u7684BOSS\uff0c\u5728\u6253\u526f\u672c\u6216\u51fb\u6740\u5176\u4ed6BOSS\u65f6\u968f\u673a\u51fa\u73b0\u3002",
			"\u53ea\u8981\u51fb\u8d25\u5b83\u5c31\u6709\u673a\u4f1a\u83b7\u5f97BOSS\u7684\u9650\u5b9a\u5361\u724c\u3002",
			"\u4f7f\u7528\u5168\u529b\u4e00\u51fb\u4f1a\u83b7\u5f97\u4e09\u500d\u7684\u653b\u51fb\u529b\uff0c\u7528\u5c3d\u5168\u529b\u51fb\u8d25\u5b83\u5427\uff01",
			"\u867d\u7136\u6218\u6597\u80dc\u5229\u4e86\uff0c\u4f46\u662fBOSS\u4f1a\u4e0d\u65ad\u5f3a\u5316\u81ea\u5df1\uff0c\u7b49\u5f85\u4e0b\u6b21\u518d\u6218\u3002",
			"\u5931\u8d25\u7684\u8bdd\u4f1a\u5411\u6240\u6709\u597d\u53cb\u53d1\u9001\u8bf7\u6c42\uff0c\u670b\u53cb\u4eec\u53ef\u4ee5\u4e00\u8d77\u653b\u51fb\u5c06\u5176\u51fb\u6740\uff01",
			"\u5927\u5bb6\u4e00\u8d77\u51fb\u8d25BOSS\uff0c\u6240\u6709\u7684\u53c2\u4e0e\u8005\u90fd\u4f1a\u6709\u4e0d\u540c\u7684\u5956\u52b1\uff01",
			"\u5728\u526f\u672c\u4e2d\u9047\u5230\u7684\u52ab\u96beboss\u7684\u4fe1\u606f\u90fd\u4f1a\u8bb0\u5f55\u5728\u8fd9\u91cc\u3002",
			"\u5728BOSS\u9003\u8dd1\u524d\u51fb\u8d25\u5b83\uff0c\u5c31\u4f1a\u83b7\u5f97\u60ca\u559c\u5956\u52b1\u3002",
			"\u4f60\u53ef\u4ee5\u548c\u4f60\u7684\u597d\u53cb\u4e00\u540c\u653b\u51fb\u5927\u5bb6\u53d1\u73b0\u7684\u6240\u6709BOSS\u3002",
			"\u5c06\u5176\u51fb\u8d25\u540e\uff0c\u6240\u6709\u53c2\u4e0e\u8005\u90fd\u4f1a\u83b7\u5f97\u5956\u52b1\u3002",
			"\u654c\u4eba\u7adf\u7136\u95ea\u907f\u4e86\uff01\u8fd0\u6c14\u4e5f\u662f\u4e00\u79cd\u5b9e\u529b\uff0c\u518d\u6218\u4e00\u6b21\u8fd0\u6c14\u5c31\u4f1a\u597d\u8d77\u6765\u7684\uff01" };

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static TeachManager getInstance() {
		if (instance == null)
			instance = new TeachManager();
		return instance;
	}

	/**
	 * Sixteen slots cover type numbers 0 to 15, the largest being 15 in startType. Setting
	 * unlockOnStart to true means type 6 stays unlocked after loadState unless the field is
	 * changed first.
	 */
	private TeachManager() {
		steps = new ArrayList();
		unlocked = new boolean[16];
		unlockOnStart = true;
	}

	/**
	 * Sends the step's hitCount through reportProgress only when it is positive; a null step or a
	 * count of zero or less sends nothing.
	 */
	private void applyStepDelay(SpriteEffect step) {
		if (step != null && step.hitCount > 0) {
			reportProgress(step.hitCount);
		}
	}

	// Builds one step per layout entry; steps listed in ids wait for a hit on the current screen.
	private void loadSteps(int[][] layouts, int[][] positions, int[][] highlights, int[] ids, int[] flags) {
		// idIndex points at the next entry of ids still to match. It moves only when that entry
		// equals the current step index, so ids must be ascending: with {23, 1}, step 1 would
		// never be marked.
		int idIndex = 0;
		for (int index = 0; index < layouts.length; index++) {
			SpriteEffect step = new SpriteEffect();
			step.applyRange(layouts[index]);
			step.loadText(positions[index]);
			step.setMove(highlights[index]);
			// Flags tables may be shorter than the layout; steps beyond them keep their default
			// hitCount.
			if (index < flags.length) step.hitCount = flags[index];
			if (ids != null && idIndex < ids.length && ids[idIndex] == index) {
				// A waiting step gets showBody true and active false. isBlocking and handleClick
				// then pass its taps to the current UI screen instead of handling them.
				step.showBody = true;
				step.active = false;
				idIndex++;
			}
			steps.add(step);
		}
	}

	/**
	 * Static so the field initializers can call it; every table coordinate passes through
	 * GameUtils.scaleForDevice.
	 */
	private static int scaled(int i) {
		return GameUtils.scaleForDevice(i);
	}

	/**
	 * Ignored while any type is already running, since stop or abort must come first, and also for
	 * locked types. type must lie in 0..15, the size of unlocked.
	 */
	public final void startType(int type, boolean applyDelay) {
		if (active || !unlocked[type])
			return;
		// Clears the list even for type numbers with no case, such as 0, 3 or 9. They then leave
		// it empty and nothing starts.
		steps.clear();
		stepIndex = 0;
		switch (type) {
		case 1:
			loadSteps(type1Layout, type1Position, type1Highlight, type1Ids, type1Flags);
			break;
		case 2:
			loadSteps(type2Layout, type2Position, type2Highlight, type2Ids, type2Flags);
			break;
		case KIND_EVOLVE:
			loadSteps(type4Layout, type4Position, type4Highlight, type4Ids, type4Flags);
			break;
		case KIND_BOSS:
			loadSteps(type5Layout, type5Position, type5Highlight, type5Ids, type5Flags);
			break;
		case KIND_FUSE:
			loadSteps(type6Layout, type6Position, type6Highlight, type6Ids, type6Flags);
			break;
		case KIND_ARENA:
			loadSteps(type7Layout, type7Position, type7Highlight, type7Ids, type7Flags);
			break;
		case 8:
			loadSteps(type8Layout, type8Position, type8Highlight, type8Ids, type8Flags);
			break;
		case 10:
			loadSteps(type10Layout, type10Position, type10Highlight, type10Ids, type10Flags);
			break;
		case 11:
			loadSteps(type11Layout, type11Position, type11Highlight, type11Ids, type11Flags);
			break;
		case 12:
			loadSteps(type12Layout, type12Position, type12Highlight, type12Ids, type12Flags);
			break;
		case 13:
			loadSteps(type13Layout, type13Position, type13Highlight, type13Ids, type13Flags);
			// Locks type 13 once its steps are built, so a second startType(13) is refused until
			// loadState unlocks it again.
			unlocked[13] = false;
			break;
		case 14:
			loadSteps(type14Layout, type14Position, type14Highlight, null, type14Flags);
			break;
		case 15:
			// When either check fails the list stays empty and the type does not start.
			if (ItemManager.getInstance().findById(84) != null && GameConfig.player.isFeatureOpen()) {
				loadSteps(type15Layout, type15Position, type15Highlight, type15Ids, type15Flags);
			}
			break;
		}
		// An empty list leaves active false, so a type with no tables never becomes current.
		if (!steps.isEmpty()) {
			active = true;
			currentType = type;
			((SpriteEffect) steps.get(stepIndex)).start();
			// checkTrigger passes false when it will jump to a later step at once. Step 0's code
			// is then not sent, and only the target step's code is.
			if (applyDelay) {
				applyStepDelay((SpriteEffect) steps.get(stepIndex));
			}
		}
	}

	/**
	 * Input layout is: an int teachType, an int count, then count type ints. Every slot is cleared
	 * first, so types missing from the input become locked.
	 */
	public final void loadState(FishBufferReader reader) {
		for (int index = 0; index < 16; index++) {
			unlocked[index] = false;
		}
		teachType = reader.readInt();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			int type = reader.readInt();
			// Type numbers outside 0..15 are skipped rather than failing.
			if (type < 0 || type >= unlocked.length)
				continue;
			unlocked[type] = true;
			// Type 6 also unlocks type 15, and its own slot is overwritten with unlockOnStart.
			// Example: input 2, 3, 2, 6, 20 sets teachType 2, unlocks 2, 10 and 15, sets slot 6 to
			// unlockOnStart, and skips 20.
			if (type == 6) {
				unlocked[15] = true;
				unlocked[6] = unlockOnStart;
			} else if (type == 2) {
				unlocked[10] = true;
			}
		}
	}

	/**
	 * Draws only the current step, and only while a type runs and is not suspended.
	 */
	public final void render(h graphics) {
		if (active && !suspended) {
			((SpriteEffect) steps.get(stepIndex)).render(graphics);
		}
	}

	public final boolean isTypeActive(int type) {
		return active && currentType == type;
	}

	/**
	 * Returns whether the sequence takes this press away from the screen. Order matters: a moving
	 * step or pulsing text blocks first. A waiting step forwards the press to uiManager.onTapDown
	 * and keeps the answer in flagged, which handleClick needs later. Otherwise hasFlag decides.
	 */
	public final boolean isBlocking(int x, int y) {
		if (!active || suspended)
			return false;
		SpriteEffect step = (SpriteEffect) steps.get(stepIndex);
		if (step.moving)
			return true;
		if (step.hasText && step.pulsing)
			return true;
		if (step.showBody) {
			// Must run on the press before handleClick runs on the release; otherwise flagged
			// stays false and the waiting step never advances.
			step.flagged = GameConfig.uiManager.onTapDown(x, y);
			return true;
		}
		return step.hasFlag;
	}

	/**
	 * Returns null unless the given type is running and stepIndex lies inside the list.
	 */
	public final SpriteEffect getCurrentStep(int type) {
		if (!active || currentType != type || steps.isEmpty()
				|| stepIndex >= steps.size()) {
			return null;
		}
		return (SpriteEffect) steps.get(stepIndex);
	}

	public final void initTimer() {
		timer = new AnimationPlayer(2426, 2427);
	}

	/**
	 * Reads the current step without checking active, so it must be called only while a type runs.
	 */
	public final void handleClick(int x, int y) {
		SpriteEffect step = (SpriteEffect) steps.get(stepIndex);
		if (step.moving)
			return;
		if (step.hasText && step.pulsing)
			return;
		if (step.showBody) {
			// Advances only when both the earlier tap-down and this tap-up were accepted by the
			// screen. flagged is reset either way, so one press gives one chance.
			if (step.flagged) {
				step.flagged = false;
				if (GameConfig.uiManager.onTapUp(x, y)) {
					nextStep(currentType);
				}
			}
		} else if (step.hasFlag) {
			// Kind 2 only switches the step into its animation with mode 3 and does not advance
			// here.
			if (step.kind == 2) {
				step.animating = true;
				step.mode = 3;
				return;
			}
			switch (step.kind) {
			case 3:
				nextStep(currentType);
				StoryScene.skipRequested = false;
				break;
			// Advances before the cast, and the cast throws ClassCastException unless uiManager is
			// a BattleResultScreen. The same holds for kind 5 with BattleScreen2.
			case 4:
				nextStep(currentType);
				((BattleResultScreen) GameConfig.uiManager).onBack();
				break;
			// Kind 5 does not advance the step itself; it only calls proceed on the battle screen.
			case 5:
				((BattleScreen2) GameConfig.uiManager).proceed();
				break;
			// Clearing active lets startType's guard pass, so type 5 replaces the current steps.
			// If type 5 is locked, nextStep(4) advances only when type 4 is the current type.
			case 6:
				if (unlocked[KIND_BOSS]) {
					active = false;
					startType(KIND_BOSS, true);
				} else {
					nextStep(4);
				}
				break;
			// Kind 7 ends the sequence via stop.
			case KIND_ARENA:
				stop();
				break;
			default:
				nextStep(currentType);
			}
		}
	}

	/**
	 * Starts the type named by teachType, sometimes resuming part way through. Nothing happens if
	 * that type is locked or another type is running, because startType refuses and the following
	 * jumpToStep then ignores the call.
	 */
	public final void checkTrigger() {
		if (teachType <= 0) return;
		int type = teachType;
		switch (type) {
		case 1:
			// If the first normal item has state 3, type 1 starts silently and jumps to step 23;
			// otherwise it starts at step 0 and reports step 0's code.
			if (((RankItem) ItemListManager.getInstance().normalItems
					.get(0)).state == 3) {
				startType(type, false);
				jumpToStep(type, 23);
			} else {
				startType(type, true);
			}
			return;
		case 2:
			// Both sides use the same key, so this holds exactly when the two stored fields are
			// equal. In that case type 10 runs from its start instead of type 2 resuming at step
			// 3.
			if ((GameConfig.player.curStamina ^ HeroInfo.xorKey) == (GameConfig.player.maxStamina ^ HeroInfo.xorKey)) {
				type = 10;
			}
			if (type == 2) {
				startType(type, false);
				jumpToStep(type, 3);
			} else {
				startType(type, true);
			}
			return;
		case 11:
		case 12:
			startType(type, true);
			return;
		default:
			return;
		}
	}

	public final void startTypeNow(int type) {
		startType(type, true);
	}

	/**
	 * Jumping to or past the end stops the sequence. Otherwise the target step starts and its code
	 * is reported, as in nextStep.
	 */
	public final void jumpToStep(int type, int step) {
		if (!active || type != currentType)
			return;
		stepIndex = step;
		if (stepIndex >= steps.size()) {
			stop();
		} else {
			((SpriteEffect) steps.get(stepIndex)).start();
			applyStepDelay((SpriteEffect) steps.get(stepIndex));
		}
	}

	/**
	 * Updates only the current step, and only while running and not suspended.
	 */
	public final void tickStep() {
		if (active && !suspended) {
			((SpriteEffect) steps.get(stepIndex)).update();
		}
	}

	/**
	 * Sends nothing unless a type is running. type occupies the top byte and probeId the bits from
	 * 8 up, so a probeId above 0xFFFF would spill into the type byte.
	 */
	public final void sendReport(int type, int probeId) {
		if (!active)
			return;
		// Example: area 1 with code 1, which is type 1's step 0, packs to 0x01000115, that is
		// 16777493, written after the protocol number and the playerId.
		PacketWriter writer = new PacketWriter();
		writer.writeInt(TEACH_PROTOCOL);
		writer.writeInt(GameConfig.player.playerId);
		// type in the high byte, probe id in the middle bytes, fixed tag 0x15 in the low byte
		writer.writeInt(type << 24 | probeId << 8 | 0x15);
		GameUtils.debugLog((new StringBuilder()).append(
				"TeachOperation: Type = ").append(type).append(
				", ProbeId = ").append(probeId).toString());
		GameConfig.connection.send(writer, false);
	}

	/**
	 * When nothing runs, every operation is refused. While suspended every operation is allowed;
	 * otherwise the current step decides through isVisibleAt.
	 */
	public final boolean canOperate(int type) {
		if (!active)
			return false;
		if (suspended)
			return true;
		return ((SpriteEffect) steps.get(stepIndex)).isVisibleAt(type);
	}

	/**
	 * Does nothing unless running. It resets suspended and releases the images SpriteEffect holds
	 * statically, so the next startType begins from a clear state.
	 */
	public final void stop() {
		if (active) {
			active = false;
			suspended = false;
			steps.clear();
			SpriteEffect.releaseImages();
		}
	}

	/**
	 * Moves one step forward for the current type only. Passing the last step stops the sequence;
	 * otherwise the new step starts and its code is reported.
	 */
	public final void nextStep(int type) {
		if (!active || type != currentType)
			return;
		stepIndex++;
		if (stepIndex >= steps.size()) {
			stop();
		} else {
			((SpriteEffect) steps.get(stepIndex)).start();
			applyStepDelay((SpriteEffect) steps.get(stepIndex));
		}
	}

	/**
	 * Has the same effects as stop: does nothing when idle, else clears the flags, the steps and
	 * the SpriteEffect images.
	 */
	public final void abort() {
		if (active) {
			active = false;
			suspended = false;
			steps.clear();
			SpriteEffect.releaseImages();
		}
	}

	/**
	 * Maps the running type to an area code for sendReport. For example, type 15 gives area 3, and
	 * type numbers not listed here, such as 0, 3 or 9, give area 0.
	 */
	public final void reportProgress(int progress) {
		int area = 0;
		switch (currentType) {
		case 1:
		case 2:
		case 10:
		case 11:
		case 12:
			area = 1;
			break;
		case KIND_EVOLVE:
		case KIND_BOSS:
			area = 2;
			break;
		case KIND_FUSE:
		case 15:
			area = 3;
			break;
		case KIND_ARENA:
			area = 4;
			break;
		case 8:
			area = 5;
			break;
		case 13:
			area = 6;
			break;
		case 14:
			area = 7;
			break;
		}
		sendReport(area, progress);
	}

	/**
	 * Same as nextStep for the given type.
	 */
	public final void finish(int type) {
		nextStep(type);
	}

	/**
	 * Same as isTypeActive.
	 */
	public final boolean isActive(int type) {
		return isTypeActive(type);
	}

	/**
	 * Same as isTypeActive.
	 */
	public final boolean isRunning(int type) {
		return isTypeActive(type);
	}

	/**
	 * Same as getCurrentStep, so it returns null when the type is not the running one.
	 */
	public final SpriteEffect getEffect(int type) {
		return getCurrentStep(type);
	}

	/**
	 * Same as jumpToStep.
	 */
	public final void setStep(int type, int step) {
		jumpToStep(type, step);
	}

	/**
	 * Same as startTypeNow, so it starts the type at step 0 and reports that step's code.
	 */
	public final void start(int type) {
		startTypeNow(type);
	}

	/**
	 * Same as nextStep.
	 */
	public final void advance(int type) {
		nextStep(type);
	}
}
