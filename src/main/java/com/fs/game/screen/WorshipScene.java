/*
 * Shows the worship scene inside the host's panel between the host's boundaryY and bottom, sends a
 * worship request when the button is pressed and then released over it, and applies the server's
 * reply. onPointerMove marks the button as held, onPointerDrag sends the request only if the
 * release lands on the same button, and render draws the panel, button, day counter and rule text.
 * The press test, the release test and render all derive the panel height the same way, so the
 * button's hit box matches where it is drawn. handleMessage updates the day count and rewards from
 * reply code 216. Images are loaded by onEnter and released by onResume, which the host reaches
 * when switching away.
 */
package com.fs.game.screen;

import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroInfo;
import com.fs.game.ItemManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Daily Guanyin worship scene: a ceremony panel, a worship button and a
 * progress line showing worshipped days out of the goal.
 */
public final class WorshipScene extends BottomBarScreen {

  private SceneHost host;

  /**
   * Layout bounds inherited from host.
   */
  private int top;
  private int bottom;

  /**
   * All eight images are loaded in onEnter and nulled in onResume, so every reader expects onEnter
   * to have run since the last onResume.
   */
  private j panelImg;
  private j buttonImg;
  private j buttonPressedImg;
  private j hintImg;
  private j iconImg;
  private j ribbonImg;
  private j titleText;
  private j subtitleText;

  /**
   * Offer button pressed state.
   */
  private boolean pressed;

  /**
   * Packet code: offer worship.
   */
  private final int closeCode = 178;

  /**
   * Packet code: worship result.
   */
  private final int confirmCode = 216;

  /**
   * stateId 108 is the value SceneHost.createScene maps to this class, and switchScene compares
   * against it to skip recreating the current scene.
   */
  public WorshipScene(SceneHost host) {
    active = false;
    stage = 2;
    stateId = 108;
    this.host = host;
    top = this.host.boundaryY;
    bottom = this.host.bottom;
    onEnter();
  }

  @Override
  public final void onPointerMove(int x, int y) {
    int margin = GameUtils.scaleForDevice(60);
    // Panel height is the space left after a 60-unit margin and 16 units of padding, capped at the
    // panel image's c() value; the button's bottom edge sits 12 units below top plus this height.
    int panelH = bottom - margin - GameUtils.scaleForDevice(16) - top;
    if (panelH > panelImg.c()) {
      panelH = panelImg.c();
    }
    int btnW = buttonImg.b();
    if (inRect(x, y, (screenWidth - btnW) >> 1,
        panelH + top + GameUtils.scaleForDevice(12)
            - buttonImg.c(), btnW, buttonImg.c())) {
      pressed = true;
    }
  }

  @Override
  public final void onPointerDrag(int x, int y, int pressX, int pressY) {
    // Only a release after a press on the button counts; pressed is cleared first, so a release
    // anywhere ends the held look.
    if (pressed) {
      pressed = false;
      int margin = GameUtils.scaleForDevice(60);
      int panelH = bottom - margin - GameUtils.scaleForDevice(16) - top;
      if (panelH > panelImg.c()) {
        panelH = panelImg.c();
      }
      int btnW = buttonImg.b();
      if (inRect(x, y, (screenWidth - btnW) >> 1,
          panelH + top + GameUtils.scaleForDevice(12)
              - buttonImg.c(), btnW, buttonImg.c())) {
        // The request carries code 178 followed by the player id.
        PacketWriter packet = new PacketWriter();
        packet.writeInt(178);
        packet.writeInt(player.playerId);
        saveSession(packet, true);
      }
    }
  }

  @Override
  public final void render(h g) {
    int margin = GameUtils.scaleForDevice(60);
    int panelH = bottom - margin - GameUtils.scaleForDevice(16) - top;
    if (panelH > panelImg.c()) {
      // When capped, margin takes the leftover space. Trace at scale 1 with top 100, bottom 400
      // and a 150-high image: panelH 224 becomes 150 and margin becomes 134.
      panelH = panelImg.c();
      margin = bottom - top - panelH - GameUtils.scaleForDevice(16);
    }
    int panelY = top + GameUtils.scaleForDevice(8)
        + ((panelH - panelImg.c()) >> 1);
    g.e(0, top + GameUtils.scaleForDevice(8), screenWidth, panelH);
    g.a(panelImg, screenWidth >> 1, panelY, 24);
    GameUtils.drawImageAtY(g, panelImg, 0, panelImg.b(),
        panelImg.c(), 2, screenWidth >> 1, panelY);
    g.b();
    // textTop always equals top + 8 + panelH (scaled), just below the panel: uncapped, margin is
    // 60 and textTop is bottom - 68; in the trace it is 258.
    int textTop = bottom - margin - GameUtils.scaleForDevice(8);
    g.a(0);
    g.c(0, textTop, screenWidth, bottom - textTop);
    inputManager.drawFrameWithTitle(g, top, bottom - top, 0);
    g.a(titleText, screenWidth >> 1, top + GameUtils.scaleForDevice(8), 17);
    g.a(subtitleText, screenWidth >> 1, top + GameUtils.scaleForDevice(6), 17);
    g.e(0, top, screenWidth, textTop - top);
    g.a(ribbonImg, screenWidth >> 1,
        GameUtils.scaleForDevice(70) + panelY, 17);
    g.b();
    j btn = pressed ? buttonPressedImg : buttonImg;
    // Same bottom edge the pointer methods test against, so the drawn button and its hit box line
    // up.
    int btnY = top + panelH + GameUtils.scaleForDevice(12);
    g.a(btn, screenWidth >> 1, btnY, 33);
    g.a(hintImg,
        ((screenWidth - buttonImg.b()) >> 1)
            + GameUtils.scaleForDevice(12),
        btnY - GameUtils.scaleForDevice(10), 36);
    // Counter shows worshipped days from mergeLevel, then a slash and the goal from fuelLevel,
    // placed after the measured width of the first number.
    int countX = GameUtils.scaleForDevice(185);
    int countY = btnY - GameUtils.scaleForDevice(30);
    GameUtils.drawImage(g, iconImg,
        countX - GameUtils.scaleForDevice(23),
        countY - GameUtils.scaleForDevice(3),
        0, 0, iconImg.b(), iconImg.c() >> 1);
    g.a(4521742);
    TextRenderer.drawText(g, player.mergeLevel + "", countX, countY);
    g.a(16578912);
    TextRenderer.drawText(g, "/" + player.fuelLevel, countX
        + TextRenderer.measureWidth(g, player.mergeLevel + ""), countY);
    int pad = GameUtils.scaleForDevice(15);
    int textW = screenWidth - (pad << 1);
    // Centers the text in any space beyond the base 60 margin; uncapped this is textTop + 2, and
    // in the trace (134 - 60) / 2 + 2 + 258 = 297.
    int bodyY = (margin - GameUtils.scaleForDevice(60) >> 1)
        + GameUtils.scaleForDevice(2) + textTop;
    // Spacing is raised for the rule text and set back to 1 at the end of render.
    TextRenderer.setSpacing(4);
    g.e(pad, bodyY, textW,
        TextRenderer.getLineSpacing(g) * 3);
    g.a(13348215);
    TextRenderer.drawWrappedDefault(g,
        "观音菩萨显灵，连续参拜" + player.fuelLevel
            + "天可获得各种{高级进化材料}，有一定几率获得{蟠桃}",
        pad, bodyY);
    // The warning line starts two line spacings below the start of the wrapped text.
    bodyY += TextRenderer.getLineSpacing(g) << 1;
    g.b();
    g.a(7841526);
    TextRenderer.drawText(g, "若参拜中断，则参拜天数清0，重新开始",
        pad, bodyY);
    TextRenderer.setSpacing(1);
  }

  @Override
  public final boolean handleMessage(FishBufferReader in,
      byte[] opcode, int code) {
    if (super.handleMessage(in, opcode, code)) {
      return true;
    }
    switch (code) {
      case 216:
        // Only the first result of a day counts toward the worship days. Later results leave the count
        // unchanged.
        if (!player.isMaster) {
          // Setting isMaster also removes the mark SceneHost.paintAt draws on this scene's icon
          // while it is false.
          player.mergeLevel++;
          player.isMaster = true;
        }
        GameLoader.busy = false;
        // Reads follow packet order: reward flag, a message shown at once, then only with a reward
        // three XOR-masked ints and an optional item, so the reads must not be reordered.
        boolean hasReward = in.readBoolean();
        pointerHandler.showMessage(in.readString());
        if (hasReward) {
          // Each value is unmasked with HeroInfo.xorKey before it is stored.
          player.statusB = in.readInt()
              ^ HeroInfo.xorKey;
          player.statusA = in.readInt()
              ^ HeroInfo.xorKey;
          player.mpCurrent = in.readInt()
              ^ HeroInfo.xorKey;
          if (in.readBoolean()) {
            GoodsItem item = new GoodsItem();
            item.read(in);
            ItemManager.getInstance().add(item);
          }
        }
        return true;
      default:
        // Any other code returns false, reporting it as not handled here.
        return false;
    }
  }

  @Override
  public final void onEnter() {
    panelImg = resourceManager.getImage(2072);
    ribbonImg = resourceManager.getImage(1161);
    titleText = resourceManager.getImage(2964);
    subtitleText = resourceManager.getImage(2014);
    buttonImg = resourceManager.getImage(2433);
    buttonPressedImg = resourceManager.getImage(2434);
    hintImg = resourceManager.getImage(3047);
    iconImg = resourceManager.getImage(2954);
  }

  /**
   * Releases once per image loaded in onEnter, eight in all; an image added to onEnter needs a
   * matching release here.
   */
  @Override
  public final void onResume() {
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    panelImg = null;
    ribbonImg = null;
    titleText = null;
    subtitleText = null;
    buttonImg = null;
    buttonPressedImg = null;
    hintImg = null;
    iconImg = null;
  }
}
