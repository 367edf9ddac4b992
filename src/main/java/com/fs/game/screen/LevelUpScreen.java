/*
 * Runs a level-up celebration overlay. Each paint call advances animStep by one, up to 70, and
 * uses it to script intro images, effect animations, a sliding title image and the staggered
 * slide-in of four stat rows, then shows a continue button and two arrow buttons. Input works in
 * two phases: onPointerPressed records the control under the pointer in selectedAction and sets
 * actionPending so paint can show the pressed image, and onPointerReleased acts only if the
 * release lands on that same control. Touches are ignored until step 70. A share dialog reuses the
 * same selectedAction codes, and release must be the last call because it nulls everything paint
 * and the handlers read.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameConfig;
import com.fs.game.PetBagPanel;
import com.fs.game.SoundManager;
import com.fs.game.TeachManager;
import com.fs.game.reward.LevelRewardList;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.tools.WeChatShare;
import com.fs.game.tools.WeiboShare;

public final class LevelUpScreen
{
	final int endStep = 70;
	/**
	 * Frame numbers at which each stat row starts sliding in. Entry 0 is a placeholder, so row r
	 * uses entry r+1 (row 0 at 47, row 3 at 62), and entries 1 to 4 also gate starEffects 1 to 4
	 * in paint.
	 */
	private int[] stepStarts;
	/**
	 * Codes shared by both pointer handlers and paint: 0 none, 1 centre continue button, 2 left
	 * arrow, 3 right arrow, and 5 and 4 for the left and right share-dialog buttons as returned by
	 * shareHitTest.
	 */
	public int selectedAction;
	/**
	 * Target of the open share dialog. 1 selects the first tab row in paint and WeiboShare on
	 * confirm, 2 selects the second row and WeChatShare. Closing the dialog sets it to -1.
	 */
	private int shareChoice = 0;
	private javax.microedition.lcdui.j buttonNormal;
	private javax.microedition.lcdui.j buttonPressed;
	private javax.microedition.lcdui.j buttonHighlight;
	private javax.microedition.lcdui.j buttonLabel;
	private javax.microedition.lcdui.j titleImage;
	private javax.microedition.lcdui.j rowFrame;
	private javax.microedition.lcdui.j[] panelParts;
	private int titleX;
	private int panelY;
	private javax.microedition.lcdui.j levelIcon;
	private javax.microedition.lcdui.j leftButton;
	private javax.microedition.lcdui.j rightButton;
	/**
	 * Counts 0 to 9 while TeachManager is active; on counts 7 to 9 the continue button uses
	 * buttonHighlight.
	 */
	private int blinkTick;
	/**
	 * Counts 0 to 29 once step 70 is reached; the arrows are drawn at scale 1 for the first 15
	 * counts and 1.1 for the rest.
	 */
	private int pulseTick;
	private javax.microedition.lcdui.j dialogTitle;
	private javax.microedition.lcdui.j digitSprite;
	private javax.microedition.lcdui.j tabSprite;
	/**
	 * Current left x of each stat row, moved by paint during that row's slide-in frames.
	 */
	private int[] rowX;
	/**
	 * Needs screenWidth, screenHeight and the panel sizes from the instance initializer, which
	 * runs before the constructor calls this.
	 */
	private void loadImages()
	{
		panelParts[0] = imageLoader.getImage(2920);
		panelParts[1] = imageLoader.getImage(2918);
		panelParts[2] = imageLoader.getImage(2919);
		introImage = imageLoader.getImage(2873);
		flashImage = imageLoader.getImage(2876);
		startImage = imageLoader.getImage(2877);
		panelImage = imageLoader.getImage(3011);
		buttonNormal = imageLoader.getImage(2125);
		buttonPressed = imageLoader.getImage(2440);
		buttonHighlight = imageLoader.getImage(2430);
		buttonLabel = imageLoader.getImage(2019);
		digitSprite = imageLoader.getImage(2001);
		leftButton = imageLoader.getImage(2928);
		rightButton = imageLoader.getImage(2929);
		dialogTitle = imageLoader.getImage(1700);
		tabSprite = imageLoader.getImage(2924);
		for(int i = 0; i < 5; ++i)
			starEffects[i] = new AnimationPlayer(2879, 2880, 0);
		burstEffect = new AnimationPlayer(2881, 2882, 0);
		glowEffect = new AnimationPlayer(2883, 2885, 0);
		bannerEffect = new AnimationPlayer(2884, 2886, 0);
		// The image id the hero state (33) carries after the defence value.
		titleImage = imageLoader.getImage(GameConfig.player.avatarIndex);
		rowFrame = imageLoader.getImage(2148);
		levelIcon = imageLoader.getImage(2212);
		// Shift binds looser than minus, so this is (screenWidth - panelWidth) / 2 + panelWidth:
		// the right edge of the centred panel, where the title image starts before it slides left.
		titleX = (screenWidth - panelWidth >> 1) + panelWidth;
		availableHeight = screenHeight - GameUtils.scaleForDevice(26) - GameUtils.scaleForDevice(64) - GameUtils.scaleForDevice(45);
		// Centres the panel in the band left after the top and bottom margins. Example at scale 1
		// with screenHeight 800: availableHeight = 800 - 135 = 665, and panelY = 90 + (665 - 318
		// >> 1) = 90 + 173 = 263.
		panelY = GameUtils.scaleForDevice(26) + GameUtils.scaleForDevice(64) + (availableHeight - panelHeight >> 1);
		// Blocks onPointerPressed until paint reaches step 70 and clears this flag.
		introRunning = true;
	}
	/**
	 * statValues and statTargets are stored as passed and read at indexes 0 to 3, so each needs at
	 * least four entries. fromLevel and toLevel are shown on screen with 1 added.
	 */
	public LevelUpScreen(int fromLevel, int toLevel, int[] statValues, int[] statTargets)
	{
		stepStarts = new int[]
		{
			0,
			47,
			52,
			57,
			62
		};
		rowX = new int[statCount];
		this.fromLevel = fromLevel;
		this.toLevel = toLevel;
		this.statValues = statValues;
		this.statTargets = statTargets;
		LevelRewardList.getInstance().refreshClaimable();
		// Clearing both shared flags lets each level-up be shared once, even if an earlier one was
		// shared.
		WeiboShare.getInstance().shared = false;
		WeChatShare.getInstance().shared = false;
		loadImages();
		shareText = (new StringBuilder()).append("\u6211\u6b63\u5728\u7528\u624b\u673a\u73a9{#\u897f\u6e38\u6709\u5996\u6c14#}\uFF0C\u8F93\u5165\u6211\u7684{\u9080\u8BF7\u7801\u201C").append(GameConfig.player.name).append("\u201D}\u53EF\u4EE5\u83B7\u5F97\u7CBE\u7F8E\u5361\u724C\uFF0C\u5FEB\u6765\u548C\u6211\u4E00\u8D77\u73A9{#\u897f\u6e38\u6709\u5996\u6c14#}\u5427\uFF01{http://203.0.113.10:8080/gacha/sinaweibo.jsp}").toString();
		// Every row starts at the right edge of a centred strip 223 units wide, to the right of
		// its final position. paint moves it in over three frames.
		for(int i = 0; i < statCount; ++i)
			rowX[i] = (screenWidth - GameUtils.scaleForDevice(223) >> 1) + GameUtils.scaleForDevice(223);
	}
	/**
	 * Uses the same dialog geometry as paint. The left button is drawn at bx with its bottom at
	 * the panel bottom plus 10 and maps to 5; its mirror image on the right maps to 4. Any other
	 * point gives 0.
	 */
	private int shareHitTest(int x, int y)
	{
		int panelW = PetBagPanel.panelWidth;
		int panelH = GameUtils.scaleSize(230);
		int panelX = screenWidth - panelW >> 1;
		int panelY = screenHeight - panelH >> 1;
		int w = buttonNormal.b();
		int h = buttonNormal.c();
		int bx = panelX - GameUtils.scaleForDevice(10);
		int by = (panelY + panelH + GameUtils.scaleForDevice(10)) - h;
		if(GameUtils.inRect(x, y, bx, by, w, h))
			return 5;
		// Mirror of bx about the screen centre, so the right button's left edge is screenWidth -
		// bx - w.
		if(GameUtils.inRect(x, y, (screenWidth - bx) - w, by, w, h))
			return 4;
		return 0;
	}
	/**
	 * After this runs, paint and both pointer handlers would dereference the nulled images and
	 * effects, so nothing on this screen may be called afterwards.
	 */
	public final void release()
	{
		for(int i = 0; i < panelParts.length; ++i)
		{
			ResourceDownloader.prepare();
			panelParts[i] = null;
		}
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
		for(int i = 0; i < 5; ++i)
			if(starEffects[i] != null)
				starEffects[i] = null;

		if(burstEffect != null)
			burstEffect = null;
		if(glowEffect != null)
			glowEffect = null;
		if(bannerEffect != null)
			bannerEffect = null;
		introImage = null;
		flashImage = null;
		startImage = null;
		panelImage = null;
		titleImage = null;
		rowFrame = null;
		levelIcon = null;
		buttonHighlight = null;
		buttonNormal = null;
		buttonPressed = null;
		buttonLabel = null;
		digitSprite = null;
		leftButton = null;
		rightButton = null;
		dialogTitle = null;
		tabSprite = null;
	}
	public final void onPointerPressed(int x, int y)
	{
		if(introRunning)
			return;
		// Resetting before the hit tests means a press on no control leaves 0, and
		// onPointerReleased then does nothing.
		selectedAction = 0;
		// The continue button is only hit-tested while the share dialog is closed, using the same
		// rectangle paint draws it in.
		if(!shareDialogOpen && GameUtils.inRect(x, y, (screenWidth >> 1) - (buttonNormal.b() >> 1) + marginX, (panelY + panelHeight) - GameUtils.scaleSize(50), buttonNormal.b(), buttonNormal.c()))
		{
			actionPending = true;
			selectedAction = 1;
			SoundManager.getInstance().playClickSound();
		} else
		if(animStep >= 70)
		{
			int w = leftButton.b();
			int h = leftButton.c();
			int leftX = GameUtils.scaleForDevice(100);
			int btnY = panelY + panelHeight;
			if(GameUtils.inRect(x, y, leftX + marginX, btnY, w, h))
			{
				actionPending = true;
				selectedAction = 2;
				SoundManager.getInstance().playClickSound();
			} else
			{
				if(GameUtils.inRect(x, y, (screenWidth - leftX) - w + marginX, btnY, w, h))
				{
					actionPending = true;
					selectedAction = 3;
					SoundManager.getInstance().playClickSound();
				}
				// While the dialog is open, shareHitTest's result (4, 5 or 0 on a miss) is written
				// into selectedAction.
				if(shareDialogOpen)
				{
					selectedAction = shareHitTest(x, y);
					if(selectedAction != 0)
					{
						actionPending = true;
						SoundManager.getInstance().playClickSound();
					}
				}
			}
		}
	}
	/**
	 * Call once per frame; each call advances the script by one step. Layers are painted in order:
	 * panel and rows, effects, title image, then the share dialog on top.
	 */
	public final void paint(javax.microedition.lcdui.h g)
	{
		g.b(0xaa535353);
		// Vertical anchor for the intro images and the burst and glow effects: 50 scaled units
		// above screen centre.
		int midY = (screenHeight >> 1) - GameUtils.scaleSize(50);
		int centerX = screenWidth >> 1;
		int baseY = panelY + GameUtils.scaleSize(125);
		
		int rowSpacing = GameUtils.scaleForDevice(40);
		// advance the level-up animation one frame
		if(animStep < 70)
			++animStep;
		// animStep starts at 1 and is incremented above, so the first frame shows step 2. Steps
		// with no case draw only the layers below.
		switch(animStep)
		{
		case 2:
			g.a(startImage, 0, midY, 6);
			GameUtils.drawImageClipped(g, startImage, 0, 0, startImage.b(), startImage.c(), 2, screenWidth, midY, 10);
			break;
		case 3:
		case 4:
			g.a(introImage, 0, midY, 6);
			burstEffect.drawAt(g, centerX, midY);
			burstEffect.step();
			break;
		case 5:
			g.a(introImage, 0, midY, 6);
			break;
		case 6:
			g.a(introImage, 0, midY, 6);
			break;
		case 7:
			g.b(introImage, 0, midY, 6, 0.7F);
			break;
		case 8:
			g.b(introImage, 0, midY, 6, 0.5F);
			break;
		case 9:
			g.b(introImage, 0, midY, 6, 0.3F);
			break;
		case 10:
			g.a(flashImage, 0, midY, 6);

		case 11:
			g.a(flashImage, 0, midY, 6);
			break;
		case 22:
			g.b(0xffffffff);
			break;
		case 23:
			g.b(0xaaffffff);
			break;
		// The title slides left by 10 and then 20, jumps to centre at 41, jumps left of the panel
		// at 42, then eases left by 4, 4, 4, 4, 4, 3, 2 and 1 over steps 43 to 50, settling 26
		// units further left.
		case 39:
			titleX -= 10;
			break;
		case 40:
			titleX -= 20;
			break;
		case 41:
			titleX = screenWidth - titleImage.b() >> 1;
			break;
		case 42:
			titleX = (screenWidth - panelWidth >> 1) - GameUtils.scaleSize(60);
			break;
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
			titleX -= 4;
			break;
		case 48:
			titleX -= 3;
			break;
		case 49:
			titleX -= 2;
			break;
		case 50:
			--titleX;
			break;
		case 70:
			introRunning = false;
			break;
		default:
			break;
		}
		// The panel appears after step 22. Its body tiles overlap by two scaled units at each end,
		// and the header and footer parts are drawn after the body so they cover its ends.
		if(animStep > 22)
		{
			int panelH = panelHeight;
			int panelY2 = panelY;
			int panelX = (screenWidth - panelWidth >> 1) + marginX;
			int overlap = GameUtils.scaleForDevice(2);
			int overlap2 = overlap << 1;
			int remainingHeight = panelH - panelParts[0].c() - panelParts[2].c() + overlap2;
			int bodyY = (panelY2 + panelParts[0].c()) - overlap;
			panelParts[1].b();
			int bodyTileH = panelParts[1].c();
			// Rounds up so the tiles cover the whole body. Example: remainingHeight 100 with a
			// tile step of 30 gives 3 tiles covering 90, so one more tile is added.
			int tileCount = remainingHeight / (bodyTileH - overlap2);
			if((bodyTileH - overlap2) * tileCount < remainingHeight)
				++tileCount;
			g.e(0, bodyY, screenWidth, remainingHeight);
			for(int i = 0; i < tileCount; ++i)
			{
				g.a(panelParts[1], panelX, bodyY, 0);
				bodyY += bodyTileH - overlap2;
			}

			g.b();
			g.a(panelParts[0], panelX, panelY2, 0);
			g.a(panelParts[2], panelX, panelY2 + panelH, 36);
			javax.microedition.lcdui.j centerImage = panelImage;
			int centerImageX = screenWidth - GameUtils.scaleSize(176) >> 1;
			GameUtils.drawImage(g, centerImage, centerImageX + marginX, panelY2 + GameUtils.scaleSize(91), panelImage.b() - GameUtils.scaleSize(176) >> 1, 0, GameUtils.scaleSize(176), panelImage.c());
			int buttonCenterX = (screenWidth >> 1) + marginX;
			int buttonY = (panelY2 + panelH) - GameUtils.scaleSize(50);
			// The continue button appears from step 68, two frames before it accepts touches.
			if(animStep >= 68)
			{
				int w = buttonLabel.b();
				int h = buttonLabel.c() >> 1;
				javax.microedition.lcdui.j btnImg = buttonNormal;
				// Shows the pressed image only between a press on this button and the next
				// release.
				if(actionPending && selectedAction == 1)
					btnImg = buttonPressed;
				if(TeachManager.getInstance().active)
				{
					if(blinkTick >= 7)
						btnImg = buttonHighlight;
					++blinkTick;
					if(blinkTick >= 10)
						blinkTick = 0;
				}
				g.a(btnImg, buttonCenterX, buttonY, 17);
				GameUtils.drawImage(g, buttonLabel, buttonCenterX - (w >> 1), buttonY + GameUtils.scaleForDevice(2), 0, 0, w, h);
			}
			// From step 41 the level line is drawn: fromLevel + 1, an icon, then toLevel + 1 in
			// the huge font. For example fromLevel 14 reads 15 and toLevel 15 reads 16.
			if(animStep > 40)
			{
				g.a(4270373);
				int rowLeftX = (screenWidth - GameUtils.scaleForDevice(170) >> 1) + marginX;
				int levelY = GameUtils.scaleForDevice(70) + panelY2;
				int levelX = GameUtils.scaleForDevice(60) + rowLeftX;
				TextRenderer.drawText(g, (new StringBuilder()).append("").append(fromLevel + 1).toString(), levelX, levelY);
				int levelW = TextRenderer.measureWidth(g, (new StringBuilder()).append("").append(fromLevel + 1).toString());
				int iconX = levelX + (levelW + GameUtils.scaleForDevice(5));
				g.a(levelIcon, iconX, levelY - GameUtils.scaleForDevice(2), 0);
				int labelX = iconX + (levelIcon.b() + GameUtils.scaleForDevice(6));
				int captionY = levelY - GameUtils.scaleForDevice(2);
				g.a(TextRenderer.fontLarge);
				TextRenderer.drawText(g, "\u7b49\u7ea7:", rowLeftX, captionY);
				g.a(0xe81b00);
				int newLevelY = captionY - GameUtils.scaleForDevice(3);
				g.a(TextRenderer.fontHuge);
				TextRenderer.drawText(g, (new StringBuilder()).append("").append(toLevel + 1).toString(), labelX, newLevelY);
				g.a(TextRenderer.fontMedium);
			}
			int rowW = GameUtils.scaleForDevice(170);
			int rowParts = rowFrame.b() >> 1;
			int rowH = rowFrame.c();
			int rowY = panelY2 + GameUtils.scaleSize(115);
			rowSpacing = GameUtils.scaleForDevice(40);
			String rowTexts[] = 
			{
				"\u6700\u5927\u4f53\u529b\uFF1A", "\u6700\u5927\u6218\u529b\uFF1A", "\u6700\u5927\u6b66\u9b42\uFF1A", "\u597d\u53cb\u4e0a\u9650\uFF1A"
			};
			// The middle of each row frame is tiled with a step of fillTileW - 4, rounded up the
			// same way as the panel body.
			int fillW = rowW - rowFrame.b() + 4;
			int fillTileW = GameUtils.scaleForDevice(50);
			int fillSrcX = rowFrame.b() - fillTileW >> 1;
			int fillTileCount = fillW / (fillTileW - 4);
			if((fillTileW - 4) * fillTileCount < fillW)
				++fillTileCount;
			for(int i = 0; i < rowTexts.length; ++i)
			{
				// A row is drawn only after its slide-in ends. Row 0 appears at step 52, five
				// frames after its start at 47.
				if(animStep < stepStarts[i + 1] + 5)
					continue;
				g.e((rowX[i] + rowParts) - 2 + marginX, 0, fillW + 4, screenHeight);
				for(int j = 0; j < fillTileCount; ++j)
				{
					javax.microedition.lcdui.j frameImage = rowFrame;
					int tileX = rowX[i] + rowParts - 2 + (fillTileW - 4) * j;
					GameUtils.drawImage(g, frameImage, tileX + marginX, rowY, fillSrcX, 0, fillTileW, rowH);
				}

				g.b();
				GameUtils.drawImage(g, rowFrame, rowX[i] + marginX, rowY, 0, 0, rowParts, rowH);
				GameUtils.drawImage(g, rowFrame, (rowX[i] + rowW) - rowParts + marginX, rowY, rowParts, 0, rowParts, rowH);
				g.a(0xc6b05b);
				TextRenderer.drawText(g, rowTexts[i] + statValues[i], rowX[i] + GameUtils.scaleForDevice(24) + marginX, rowY + GameUtils.scaleForDevice(4));
				// The target value and icon are shown only when the stat actually rises.
				if(statValues[i] < statTargets[i])
				{
					g.a(levelIcon, rowX[i] + GameUtils.scaleSize(115) + marginX, rowY + GameUtils.scaleSize(2), 0);
					g.a(0xe8503b);
					TextRenderer.drawNumberWithPad(g, statTargets[i], rowX[i] + GameUtils.scaleSize(140) + marginX, rowY + GameUtils.scaleSize(4), 0);
				}
				rowY += rowSpacing;
			}

			if(animStep >= 70)
			{
				float ls;
				if(pulseTick < 15)
					ls = 1F;
				else
					ls = 1.1F;
				int arrowLeftX = GameUtils.scaleForDevice(100);
				g.b(leftButton, (leftButton.b() >> 1) + arrowLeftX + marginX, panelY2 + panelH + (leftButton.c() >> 1), 3, ls);
				g.b(rightButton, ((screenWidth - arrowLeftX) - (rightButton.b() >> 1)) + marginX, panelY2 + panelH + (rightButton.c() >> 1), 3, ls);
				++pulseTick;
				if(pulseTick >= 30)
					pulseTick = 0;
			}
		}
		// The banner effect advances only on steps 22 to 25, then stays on that frame.
		if(animStep >= 22)
		{
			bannerEffect.drawAt(g, (screenWidth >> 1) + marginX, panelY + GameUtils.scaleSize(36));
			if(animStep < 26)
				bannerEffect.step();
		}
		// The glow is visible on steps 5 to 20 but advances only up to step 14.
		if(animStep >= 5 && animStep <= 20)
		{
			glowEffect.drawAt(g, screenWidth >> 1, midY);
			if(animStep <= 14)
				glowEffect.step();
		}
		if(animStep >= 5 && animStep <= 11)
		{
			burstEffect.drawAt(g, screenWidth >> 1, midY);
			burstEffect.step();
		}
		if(animStep >= 36 && animStep <= 40)
		{
			starEffects[0].drawAt(g, screenWidth >> 1, panelY + GameUtils.scaleSize(75));
			starEffects[0].step();
		}
		// Vertical offsets for starEffects 1 to 4 from baseY, one rowSpacing apart, so each star
		// lines up with the row that is sliding in.
		int ys[] = 
		{
			0, 0, rowSpacing, rowSpacing << 1, rowSpacing * 3
		};
		for(int i = 1; i < 5; ++i)
		{
			if(animStep < stepStarts[i] || animStep > stepStarts[i] + 5)
				continue;
			// Slide-in of row i - 1 over three frames: 150 units into the strip, then screen
			// centre, then its final left x for a width of 170.
			if(animStep == stepStarts[i] + 1)
				rowX[i - 1] = (screenWidth - GameUtils.scaleForDevice(223) >> 1) + GameUtils.scaleForDevice(150);
			if(animStep == stepStarts[i] + 2)
				rowX[i - 1] = screenWidth >> 1;
			if(animStep == stepStarts[i] + 3)
				rowX[i - 1] = screenWidth - GameUtils.scaleForDevice(170) >> 1;
			starEffects[i].drawAt(g, screenWidth >> 1, ys[i] + baseY);
			starEffects[i].step();
		}

		// The title image is drawn from step 38 at titleX, which the switch above moves from step
		// 39 on.
		if(animStep >= 38)
			g.a(titleImage, titleX, panelY + GameUtils.scaleSize(50), 0);
		// The share dialog is painted last, so it covers the screen. Its button positions must
		// stay in step with shareHitTest.
		if(shareDialogOpen)
		{
			g.b(0xaa535353);
			int panelW = PetBagPanel.panelWidth;
			int panelH = GameUtils.scaleSize(230);
			int panelX = screenWidth - panelW >> 1;
			int panelY = screenHeight - panelH >> 1;
			PetBagPanel.getInstance().drawPanel(g, screenWidth - panelW >> 1, panelY, panelW, panelH, true, true);
			PetBagPanel.getInstance().drawBorderFrame(g, panelX, panelY, panelW, panelH);
			int tabW = tabSprite.b();
			int tabH = tabSprite.c() >> 1;
			// Picks the row of tabSprite by shareChoice: 1 uses the top half, 2 the second half.
			GameUtils.drawImage(g, tabSprite, panelX + (panelW >> 1) - (tabW >> 1), panelY + GameUtils.scaleForDevice(8), 0, tabH * (shareChoice - 1), tabW, tabH);
			g.a(0xa96615);
			g.e(panelX + GameUtils.scaleSize(26), panelY + GameUtils.scaleSize(40), GameUtils.scaleSize(210), GameUtils.scaleSize(100));
			TextRenderer.drawWrappedDefault(g, shareText, panelX + GameUtils.scaleSize(26), panelY + GameUtils.scaleSize(40));
			g.b();
			g.a(dialogTitle, screenWidth >> 1, panelY + GameUtils.scaleSize(150), 17);
			int lx = panelX - GameUtils.scaleForDevice(10);
			int by = panelY + panelH + GameUtils.scaleForDevice(10);
			g.a((actionPending && selectedAction == 5 ? buttonPressed : buttonNormal), lx, by, 36);
			g.a((actionPending && selectedAction == 4 ? buttonPressed : buttonNormal), screenWidth - lx, by, 40);
			int w = buttonLabel.b();
			int h = buttonLabel.c() >> 1;
			int tx = buttonNormal.b() - w >> 1;
			int ty = by - buttonNormal.c() + GameUtils.scaleForDevice(5);
			GameUtils.drawImage(g, buttonLabel, lx + tx, ty, 0, h, w, h);
			int numW = digitSprite.b();
			// digitSprite is cut into 25 equal rows, and row 8 is drawn as the right button's
			// label.
			int numH = digitSprite.c() / 25;
			GameUtils.drawImage(g, digitSprite, screenWidth - lx - buttonNormal.b() + tx, ty, 0, 8 * numH, numW, numH);
		}
	}

	public final void onPointerReleased(int x, int y)
	{
		// Clearing the flag first makes paint return every button to its normal image, whatever
		// this release does.
		actionPending = false;
		if(selectedAction == 1)
		{
			// Acting only if the release is still inside the button lets the user cancel by
			// sliding off it.
			if(GameUtils.inRect(x, y, (screenWidth >> 1) - (buttonNormal.b() >> 1) + marginX, (panelY + panelHeight) - GameUtils.scaleSize(50), buttonNormal.b(), buttonNormal.c()))
			{
				selectedAction = 0;
				GameConfig.uiManager.onStart();
			}
		} else
		{
			int w = leftButton.b();
			int h = leftButton.c();
			int leftX = GameUtils.scaleForDevice(100);
			int btnY = panelY + panelHeight;
			if(selectedAction == 2)
			{
				// The left arrow shows a message if WeiboShare is not logged in or has already
				// shared. Otherwise it opens the dialog with shareChoice 1, and the actual share
				// waits for the dialog's confirm button.
				if(GameUtils.inRect(x, y, leftX + marginX, btnY, w, h))
					if(!WeiboShare.loggedIn)
						PetBagPanel.getInstance().showCenterText("\u5fae\u535a\u5206\u4eab\u529f\u80fd\u6682\u672a\u5f00\u542f");
					else
					if(WeiboShare.getInstance().shared)
						PetBagPanel.getInstance().showCenterText("\u60A8\u5DF2\u7ECF\u5206\u4EAB\u8FC7\u4E86");
					else
					{
						PetBagPanel.getInstance().loadSlotImages();
						shareDialogOpen = true;
						shareChoice = 1;
					}
			} else
			if(selectedAction == 3)
			{
				// Unlike the left arrow, the right arrow calls shareInvite at once without opening
				// the dialog.
				if(GameUtils.inRect(x, y, (screenWidth - leftX) - w + marginX, btnY, w, h))
					if(!WeChatShare.registered)
						PetBagPanel.getInstance().showCenterText("\u5fae\u4fe1\u5206\u4eab\u529f\u80fd\u6682\u672a\u5f00\u542f");
					else
					if(WeChatShare.getInstance().shared)
						PetBagPanel.getInstance().showCenterText("\u60A8\u5DF2\u7ECF\u5206\u4EAB\u8FC7\u4E86");
					else
						WeChatShare.getInstance().shareInvite(shareText);
			} else
			if(shareDialogOpen)
			{
				selectedAction = shareHitTest(x, y);
				if(4 == selectedAction)
				{
					switch(shareChoice)
					{
					case 1:
						WeiboShare.getInstance().setMessage(shareText);
						break;

					case 2:
						WeChatShare.getInstance().shareInvite(shareText);
						break;
					}
					// After confirm or cancel, the dialog closes and shareChoice becomes -1, so a
					// new share needs another arrow press.
					shareChoice = -1;
					shareDialogOpen = false;
				} else
				if(5 == selectedAction)
				{
					shareDialogOpen = false;
					shareChoice = -1;
				}
				selectedAction = 0;
			}
		}
	}

	/**
	 * Final fields are assigned in the instance initializer below.
	 */
	private final int firstIndex;
	private final int lastIndex;
	private final int screenWidth;
	private final int screenHeight;
	private int availableHeight;
	private final int panelHeight;
	private final int panelWidth;
	private final int marginX;
	private javax.microedition.lcdui.j introImage;
	private javax.microedition.lcdui.j flashImage;
	private javax.microedition.lcdui.j startImage;
	private javax.microedition.lcdui.j panelImage;
	private AnimationPlayer burstEffect;
	private AnimationPlayer glowEffect;
	private AnimationPlayer bannerEffect;
	private AnimationPlayer starEffects[];
	private final int statCount = 4;
	private int statValues[] = new int[4];
	private int statTargets[] = new int[4];
	private TextRenderer font;
	private int fromLevel;
	private int toLevel;
	private int animStep;
	private boolean introRunning;
	private boolean actionPending;
	private boolean shareDialogOpen;
	private ResourceDownloader imageLoader;
	private String shareText;
	{
		firstIndex = 1;
		lastIndex = 2;
		screenWidth = UiConstants.colorLight;
		screenHeight = UiConstants.colorDark;
		titleX = 0;
		panelHeight = GameUtils.scaleSize(318);
		panelWidth = GameUtils.scaleForDevice(224);
		panelY = 0;
		availableHeight = 0;
		marginX = GameUtils.scaleForDevice(8);
		panelParts = new javax.microedition.lcdui.j[3];
		starEffects = new AnimationPlayer[5];
		font = TextRenderer.getInstance();
		fromLevel = 14;
		toLevel = 15;
		animStep = 1;
		imageLoader = ResourceDownloader.getInstance();
	}
}
