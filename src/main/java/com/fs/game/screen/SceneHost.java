package com.fs.game.screen;

import com.fs.game.HeroCard;
import com.fs.game.MessageBox;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.widget.PaneCallback;
import com.fs.game.widget.SlidingPane;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Main-menu shell: owns the icon navigation list, the menu background and
 * hosts the currently active sub-scene.
 */
public final class SceneHost extends BottomBarScreen implements PaneCallback {

  private j headerImg;
  private j iconStrip;
  private j arrowImg;

  /**
   * Arrow bounce animation offset table and its cursor.
   */
  private int yOffset;
  /**
   * This is an eight-step bounce cycle. drawArrows advances one step per call and wraps to the
   * start.
   */
  private int[] yOffsets = {0, -1, -2, -1, 0, 1, 2, 1};

  /**
   * True while a dialog is shown and blocking input.
   */
  public boolean busy;
  public HeroCard dialog;

  /**
   * Currently active sub-scene.
   */
  private BottomBarScreen current;
  /** Bottom-bar slot under the press; the action fires on a release over the same slot. */
  private int pressedButton;

  /**
   * Which navigation arrow is held: 0 left, 1 right.
   */
  private int arrowSide;

  private int moveType;
  private final int modeNone = 0;
  private final int modeTap = 1;
  private final int modeScroll = 2;
  private final int modePanel = 3;
  private final int modeDrag = 4;
  private final int modeLast = 7;

  /**
   * Y boundary separating the icon bar from the active scene panel.
   */
  public final int boundaryY = GameUtils.scaleForDevice(100);

  /**
   * Bottom edge of the scene panel, above the bottom bar.
   */
  public final int bottom = screenHeight - bottomBarHeight();
  /** The scene panel bounds under the names the sub-scenes read (same values as boundaryY, bottom). */
  public final int listTop = boundaryY;
  public final int listBottom = bottom;

  /**
   * Horizontal icon navigation list.
   */
  private SlidingPane list;


  public SceneHost(int sceneId) {
    active = true;
    stage = 2;
    stateId = 3;
    // onEnter must run first, because the sizes below come from iconStrip.
    onEnter();
    // The icon strip holds 7 equal cells, and drawOrder picks cells 0 to 6.
    int itemW = iconStrip.b() / 7;
    iconStrip.c();
    int top = MessageBox.bgImage.c();
    // The viewport is four cells wide and centred, while the content is sceneIds.length cells
    // wide. For example, with itemW 40 the viewport is 160 and the extent is 240.
    int h_spaces = itemW * 4;
    // Scroll viewport sits between the message strip and the divider.
    int viewportH = boundaryY - top;
    int areaX = screenWidth - h_spaces >> 1;
    list = new SlidingPane(false);
    list.setHandler(this);
    list.setBounds(areaX, top, h_spaces, viewportH);
    list.setExtent(sceneIds.length * itemW);
    for (int idx = 0; idx < sceneIds.length; idx++) {
      list.addRegion(itemW * idx, 0, itemW, viewportH);
    }
    current = createScene(sceneId);
  }

  /**
   * Instantiates the sub-scene that belongs to `state`.
   */
  private BottomBarScreen createScene(int state) {
    BottomBarScreen scene;
    switch (state) {
      case 103:
        scene = new ActivityScreen(this);
        break;
      case 104:
        scene = new ProgressScreen(this);
        break;
      case 105:
        scene = new ShakeScreen(this);
        break;
      case 106:
        scene = new InviteScreen(this);
        break;
      case 107:
        scene = new ExchangeScreen(this);
        break;
      case 108:
        scene = new WorshipScene(this);
        break;
      case 109:
        scene = new RefineScreen(this);
        break;
      // Any other id yields null.
      default:
        scene = null;
        break;
    }
    return scene;
  }

  /**
   * Switches to another sub-scene and releases the old one.
   */
  public final void switchScene(int state) {
    if (current != null) {
      // Selecting the scene that is already shown does nothing.
      if (current.stateId == state) {
        return;
      }
      // The shell and the outgoing scene free their images; onEnter reloads the shell's before
      // the next scene loads its own.
      onResume();
    }
    onEnter();
    current = createScene(state);
  }

  @Override
  public final void onPointerMove(int x, int y) {
    if (busy) {
      return;
    }
    moveType = 0;
    // Scene 109 has no icon bar, which matches render skipping arrows and the bottom bar for it.
    // Taps in that strip fall through to the panel.
    if (y <= boundaryY && current.stateId != 109) {
      startTouch(x, y);
    } else if (y < bottom) {
      // Pointer is inside the active scene panel.
      moveType = modePanel;
      current.onPointerMove(x, y);
    } else {
      // The bottom-bar action fires on release, and only if the release lands on the same button.
      pressedButton = hitSlot(x, y);
      if (pressedButton > 0) {
        moveType = modeTap;
        canvasRenderer.notifyPress();
      }
    }
  }

  @Override
  public final void onPointerDrag(int x, int y, int pressX, int pressY) {
    // While a dialog is shown, any release dismisses it and reloads the shell and scene images.
    if (busy) {
      busy = false;
      dialog.hide();
      dialog = null;
      onEnter();
      current.onEnter();
    } else if (moveType != 0) {
      if (moveType == modeDrag) {
        int arrW = arrowImg.b() >> 1;
        int arrH = arrowImg.c();
        int margin = GameUtils.scaleForDevice(2);
        int top = MessageBox.bgImage.c();
        int arrY = GameUtils.scaleForDevice(24) + top;
        // The release must land on the same arrow that was pressed. A miss leaves the scroll
        // unchanged.
        if (inRect(x, y, arrowSide == 1 ? screenWidth - margin - arrW : margin,
            arrY, arrW, arrH)) {
          // Step one cell left or right of the current scroll cursor.
          int itemW = iconStrip.b() / 7;
          int idx;
          // Right arrow: aligns the first cell lying past the viewport's left edge to that edge.
          // For example, with itemW 40, viewX 20 and position -20, the position moves to -60.
          if (arrowSide == 1) {
            for (idx = 0; idx < sceneIds.length; idx++) {
              // The current scrolling cursor is directly before this item.
              if (list.position + itemW * idx > list.x) {
                list.position = list.x - itemW * idx;
                // Clamp the scroll inset to the back edge of the visible pane.
                if (list.position + list.extent < list.x + list.width) {
                  list.position =
                      list.x + list.width - list.extent;
                }
                break;
              }
            }
          } else {
            // Left arrow: aligns the cell before the first visible cell to the left edge. From
            // position -60 this returns the list to -20. Position never exceeds viewX.
            for (idx = 0; idx < sceneIds.length; idx++) {
              // The current scrolling cursor is directly after this item.
              if (list.position + itemW * idx >= list.x) {
                list.position = list.x
                    - itemW * (idx - 1);
                if (list.position > list.x) {
                  list.position = list.x;
                }
                break;
              }
            }
            return;
          }
        }
        return;
      }
      if (moveType == modeScroll) {
        list.onRelease(x, y, pressX, pressY);
      } else if (moveType == modePanel) {
        current.onPointerDrag(x, y, pressX, pressY);
      } else if (moveType == modeTap && hitSlot(x, y) == pressedButton) {
        openTab(pressedButton);
      }
    }
  }

  @Override
  public final void onMessage(String message) {
    current.onMessage(message);
  }

  @Override
  public final void render(h g) {
    if (busy) {
      dialog.paint(g);
      return;
    }
    GameUtils.setClipAndSize(g, 984832);
    MessageBox.getInstance().drawMessage(g);
    current.render(g);
    if (current.stateId != 109) {
      drawArrows(g);
      drawBottomBar(g);
    }
  }

  @Override
  public final void paintAt(h g, int x, int y) {
    int itemW = iconStrip.b() / 7;
    int itemH = iconStrip.c();
    int drawY = y + GameUtils.scaleForDevice(8);
    // drawOrder and sceneIds are parallel arrays. The loop indexes both, so they must keep the
    // same length.
    for (int idx = 0; idx < drawOrder.length; idx++) {
      GameUtils.drawImage(g, iconStrip, x, drawY,
          itemW * drawOrder[idx], 0, itemW, itemH);
      boolean hasMark;
      switch (sceneIds[idx]) {
        case 103:
          hasMark = player.hasAlert;
          break;
        case 105:
          hasMark = player.bossKillCount > 0;
          break;
        case 106:
          // Scene 106 is badged while dailyCount is below 10.
          hasMark = player.dailyCount < 10;
          break;
        case 108:
          hasMark = !player.isMaster;
          break;
        default:
          hasMark = false;
          break;
      }
      if (hasMark) {
        playerState.timer.drawAt(g,
            x + itemW
                - GameUtils.scaleForDevice(12),
            drawY + GameUtils.scaleForDevice(20));
      }
      x += itemW;
    }
  }

  @Override
  public final void onResult(boolean accepted) {
    current.onResult(accepted);
  }

  @Override
  public final boolean handleMessage(FishBufferReader in, byte[] opcode,
      int code) {
    if (super.handleMessage(in, opcode, code)) {
      return true;
    }
    return current.handleMessage(in, opcode, code);
  }

  @Override
  public final void onEnter() {
    inputManager.loadImages();
    headerImg = resourceManager.getImage(2074);
    iconStrip = resourceManager.getImage(2073);
    arrowImg = resourceManager.getImage(2131);
  }

  @Override
  public final void onScrollDelta(int idx) {
    // idx is an index into sceneIds, which follows navigation order.
    switchScene(sceneIds[idx]);
  }

  @Override
  public final boolean onDragRegion(int x, int y, int pressX, int pressY) {
    if (busy) {
      return false;
    }
    if (moveType == modeScroll) {
      list.startDrag(pressX, pressY);
      return true;
    }
    return current.onDragRegion(x, y, pressX, pressY);
  }

  /**
   * Releases all resources owned by both the shell and the sub-scene.
   */
  @Override
  public final void onResume() {
    // Releases input and the sub-scene first, then three images, one for each getImage call in
    // onEnter.
    inputManager.release();
    current.onResume();
    resourceManager.release();
    resourceManager.release();
    resourceManager.release();
    headerImg = null;
    iconStrip = null;
    arrowImg = null;
  }

  @Override
  public final void onTabSelected(int tabIndex) {
    current.onTabSelected(tabIndex);
  }

  /**
   * Resolves pointer contact against the bouncing navigation arrows and
   * the icon list.
   */
  public final void startTouch(int x, int y) {
    // The arrow image holds two frames side by side: the left arrow in the left half and the right
    // arrow in the right half. The hit areas use the fixed 2-pixel margin and ignore the bounce.
    int arrW = arrowImg.b() >> 1;
    int arrH = arrowImg.c();
    int margin = GameUtils.scaleForDevice(2);
    int top = MessageBox.bgImage.c();
    int arrY = GameUtils.scaleForDevice(24) + top;
    // The arrows take priority over the list when the two overlap.
    if (inRect(x, y, margin, arrY, arrW, arrH)) {
      moveType = modeDrag;
      arrowSide = 0;
      canvasRenderer.notifyPress();
    } else if (inRect(x, y, screenWidth - margin - arrW, arrY, arrW,
        arrH)) {
      moveType = modeDrag;
      arrowSide = 1;
      canvasRenderer.notifyPress();
    } else if (list.onPointerPressed(x, y)) {
      moveType = modeScroll;
      canvasRenderer.notifyPress();
    }
  }

  @Override
  public final void update() {
    MessageBox.getInstance().advance();
    current.update();
    list.update();
  }

  /**
   * Draws the header, the icon navigation list and the bouncing
   * left/right arrows.
   */
  public final void drawArrows(h g) {
    g.a(headerImg, 0,
        MessageBox.bgImage.c()
            + GameUtils.scaleForDevice(15), 0);
    list.paint(g);
    int arrW = arrowImg.b() >> 1;
    int arrH = arrowImg.c();
    // The bounce shifts the arrows horizontally. The right arrow mirrors the left one's offset.
    int bounce = GameUtils.scaleForDevice(yOffsets[yOffset])
        + GameUtils.scaleForDevice(2);
    int arrY = MessageBox.bgImage.c()
        + GameUtils.scaleForDevice(24);
    GameUtils.drawImage(g, arrowImg, bounce, arrY, 0, 0, arrW,
        arrH);
    GameUtils.drawImage(g, arrowImg, screenWidth - bounce - arrW, arrY,
        arrW, 0, arrW, arrH);
    yOffset++;
    if (yOffset >= yOffsets.length) {
      yOffset = 0;
    }
  }

  @Override
  public final void onStart() {
    current.onStart();
  }

  @Override
  public final void onPause() {
    current.onPause();
  }

  @Override
  public final void onReset() {
    current.onReset();
  }

  /**
   * Scene ids in navigation order.
   */
  private final int[] sceneIds = {103, 109, 108, 105, 106, 107};

  /**
   * Icon strip cell index for each entry of sceneIds.
   */
  private final int[] drawOrder = {0, 6, 1, 2, 5, 4};
}
