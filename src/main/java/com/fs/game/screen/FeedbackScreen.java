/*
 * Runs a settings screen whose state lives in two fields: page (-1 for the row menu, 3 for the
 * comment form, 4 for the about panel, 5 for the help list) and action (the control that was
 * pressed). onPointerMove only hit-tests a press and records action, pressed and selectedRow.
 * onPointerDrag then re-tests the same rectangle and performs the action only if the point is
 * still inside it, so the two must run in that order and must share every layout formula with
 * render. onEnter loads the sprites, the about text and the help entries that getItemHeight and
 * drawItem index into, and onResume releases them again. A comment is sent by an HTTP POST made
 * inside onPointerDrag, and the outcome is shown through petBagPanel.setMessage.
 */
package com.fs.game.screen;

import com.fs.callbacks.ScreenController;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.SoundManager;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.SlidingListView;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

// 设置页面：音乐、音效、推送开关，以及意见反馈、关于、帮助
public final class FeedbackScreen extends BottomBarScreen {
    /**
     * Code of the control under the current press, using the STATE_* values: 0 to 6 for menu rows,
     * 7 for the bottom bar, 8 for back or close, 9 for a press in the help list, 15 for submit, 16
     * for the left comment-form button and 17 for the input box. Most completed actions set it
     * back to -1.
     */
    private int action;
    /**
     * True while a control is held. render combines it with action to pick the pressed sprite for
     * submit, the left button and the about-page close box, and onPointerDrag clears it first
     * thing.
     */
    private boolean pressed;
    /**
     * Index into menuItems of the row hit by the last menu press, or -1. onPointerDrag acts on a
     * row only when this is not -1.
     */
    private int selectedRow;
    private javax.microedition.lcdui.j titleFrames;
    private javax.microedition.lcdui.j menuLabels;
    private javax.microedition.lcdui.j closeButton;
    private javax.microedition.lcdui.j backButton;
    private javax.microedition.lcdui.j closeButtonPressed;
    private javax.microedition.lcdui.j decorImage;
    private javax.microedition.lcdui.j rowBackground;
    private javax.microedition.lcdui.j toggleSwitch;
    private SlidingListView helpList;
    private String commentText;
    private javax.microedition.lcdui.j buttonNormal;
    private javax.microedition.lcdui.j buttonPressed;
    private javax.microedition.lcdui.j buttonLabels;
    private javax.microedition.lcdui.j headerImage;
    private javax.microedition.lcdui.j contactTitle;
    private javax.microedition.lcdui.j inputBox;
    private javax.microedition.lcdui.j itemFrame;
    private javax.microedition.lcdui.j arrowImage;
    /**
     * onEnter sets this to true and then prepends label frame 8 to menuItems. Every row layout
     * then starts 5 higher and steps 50 instead of 52.
     */
    private boolean hasExtraRow;
    private final int NO_STATE = -1;
    private final int STATE_MENU = 0;
    private final int STATE_MUSIC = 1;
    private final int STATE_SOUND = 2;
    private final int STATE_PUSH = 3;
    private final int STATE_COMMENT = 4;
    private final int STATE_HELP = 5;
    private final int STATE_CLEAR = 6;
    private final int STATE_EXIT = 7;
    private final int STATE_BACK = 8;
    private final int STATE_ABOUT = 9;
    // 提交
    private final int STATE_SUBMIT = 15;
    private final int STATE_CONTACT = 16;
    private final int STATE_SEND = 17;
    /**
     * -1 shows the menu, and 3, 4 and 5 open the comment form, the about panel and the help list.
     * Those values equal the actions 3, 4 and 5 that open them in onPointerDrag.
     */
    private int page = -1;
    private final int TAB_COMMENT = 0;
    private final int TAB_HELP = 1;
    private final int TAB_OPTION = 2;
    private final int TAB_CLEAR = 3;
    private final int TAB_EXTRA = 4;
    private final int TAB_LAST = 5;
    /**
     * Parallel arrays filled by onEnter from one help resource, one entry per line. The same index
     * selects both the title and the body.
     */
    String[] helpTitles = null;
    String[] helpTexts = null;
    /**
     * Built by onEnter as '|'-joined fields placed ahead of the resource text.
     */
    String aboutText = null;
    // 菜单各行对应的标签帧序号
    private int[] menuItems = new int[]{1, 2, 3, 7, 5, 6};
    /**
     * Bar key under the press, from hitSlot.
     */
    private int pressedBarKey;

    /**
     * Calls onEnter itself, so every sprite field and helpList are loaded once construction
     * returns. The stateId of 16 is also the bar key that onPointerDrag refuses to reopen.
     */
    public FeedbackScreen() {
        active = true;
        stage = 2;
        stateId = 16;
        onEnter();
    }

    /**
     * Returns the height of help entry index. helpTexts[index] is split on '|', and each piece is
     * measured with a four-space indent at width itemFrame.b() minus 36, plus 5. Then 20 and
     * itemFrame.c() are added. Example at unit scale with two pieces measuring 30 and 45:
     * 30+5+45+5 = 85, so the result is 105 plus itemFrame.c(). drawItem wraps at itemFrame.b() - 8
     * - 28, the same width, so both must change together.
     */
    public final int getItemHeight(int index) {
        int maxWidth = itemFrame.b() - GameUtils.scaleForDevice(36);
        // Spacing 10 matches what drawItem sets before drawing the same pieces. It is put back to
        // 1, the value the other drawing here assumes.
        TextRenderer.setSpacing(10);
        String[] lines = GameUtils.splitString(helpTexts[index], '|');
        int totalHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            totalHeight = totalHeight + TextRenderer.measureLines(TextRenderer.fontMedium, "    " + lines[i], maxWidth)
                    + GameUtils.scaleForDevice(5);
        }
        TextRenderer.setSpacing(1);
        return GameUtils.scaleForDevice(20) + totalHeight + itemFrame.c();
    }

    @Override
    public final void onPointerMove(int x, int y) {
        // A bar key above 0 takes priority over everything on the page. Action 7 makes
        // onPointerDrag compare the key on release instead of testing rows.
        pressedBarKey = hitSlot(x, y);
        if (pressedBarKey > 0) {
            action = 7;
            canvasRenderer.playClickSound();
        } else {
            // 基础宽度
            int panelWidth = GameUtils.scaleSize(320);
            int panelTop = MessageBox.bgImage.c();
            int areaHeight = screenHeight;
            getBarHeight();
            switch (page) {
                case 4:
                    {
                        panelWidth = PetBagPanel.panelWidth;
                        int panelHeight = PetBagPanel.panelHeight;
                        panelTop = screenHeight - panelHeight >> 1;
                        break;
                    }
                default:
                    break;
            }
            // Precedence makes (screenWidth - panelWidth) >> 1 the panel's left edge, so closeX is
            // its right edge less 5 less half of closeButton.b(). With screenWidth 480 and
            // panelWidth 320 at unit scale, that is 400 - 5 = 395 minus the half. closeY is
            // panelTop + 5 less half of closeButton.c(), around the point render passes in case 4.
            int closeX = panelWidth + (screenWidth - panelWidth >> 1) - GameUtils.scaleSize(5) - (closeButton.b() >> 1);
            int closeY = GameUtils.scaleSize(5) + panelTop - (closeButton.c() >> 1);
            switch (page) {
                // Help page: the back button is tested first, then the list. A press that hits
                // neither has no break, so it falls into the comment-form checks below.
                case 5:
                    if (inRect(x, y, screenWidth - backButton.b() - GameUtils.scaleForDevice(10),
                            GameUtils.scaleForDevice(10) + MessageBox.bgImage.c(), backButton.b(), backButton.c())) {
                        action = 8;
                        pressed = true;
                        canvasRenderer.playClickSound();
                        return;
                    }
                    // Action 9 marks a press in the list, so onPointerDrag forwards later drags to
                    // helpList.onDragRegion.
                    if (helpList.onPointerPressed(x, y)) {
                        action = 9;
                        return;
                    }
                case 3:
                    {
                        // Same back-button rectangle as on the help page: backButton's b() and
                        // c(), placed 10 in from the right edge and 10 below
                        // MessageBox.bgImage.c(), as render passes for page 5.
                        if (inRect(x, y, screenWidth - backButton.b() - GameUtils.scaleForDevice(10),
                                GameUtils.scaleForDevice(10) + MessageBox.bgImage.c(), backButton.b(), backButton.c())) {
                            action = 8;
                            pressed = true;
                            canvasRenderer.playClickSound();
                            return;
                        }
                        // Same origin as panelY in render. The input box sits 75 below it (55 for
                        // the title plus 20) and the buttons 160 further down, 235 in all.
                        int top = MessageBox.bgImage.c() + GameUtils.scaleForDevice(8) + (javax.microedition.lcdui.c.V >> 1);
                        int buttonY = top + GameUtils.scaleForDevice(235);
                        int buttonMargin = GameUtils.scaleForDevice(60);
                        // The left button sits 60 from the left edge. Its action 16 only returns
                        // to the menu when released on it.
                        if (inRect(x, y, buttonMargin, buttonY, buttonPressed.b(), buttonPressed.c())) {
                            action = 16;
                            pressed = true;
                        } else if (inRect(x, y, screenWidth - buttonMargin - buttonPressed.b(), buttonY, buttonPressed.b(),
                                buttonPressed.c())) {
                            action = 15;
                            pressed = true;
                        } else {
                            int inputY = top + GameUtils.scaleForDevice(75);
                            // Precedence again: (screenWidth - inputBox.b()) is halved, centring
                            // the hit box as render centres the image.
                            if (inRect(x, y, screenWidth - inputBox.b() >> 1, inputY, inputBox.b(), inputBox.c())) {
                                // The input box gets no pressed flag and no click sound; the
                                // dialog opens only on release.
                                action = 17;
                            }
                        }
                        break;
                    }
                // About page: only its close box reacts, and action 8 closes the panel on release.
                case 4:
                    if (inRect(x, y, closeX, closeY, closeButton.b(), closeButton.c())) {
                        action = 8;
                        pressed = true;
                        canvasRenderer.playClickSound();
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (page < 0) {
                // Menu page: a press outside the close box is tested against the rows. A press on
                // the close box skips to the end and gives action 8.
                if (!inRect(x, y, closeX, closeY, closeButton.b(), closeButton.c())) {
                    int rowWidth = rowBackground.b();
                    int rowX = screenWidth - rowWidth >> 1;
                    int listTop = GameUtils.scaleSize(50) + panelTop;
                    int rowY = (javax.microedition.lcdui.c.V >> 1) + listTop;
                    int rowGap = GameUtils.scaleSize(52);
                    // The switch hit area spans 126, starting 75 right of the row's left edge.
                    int switchX = GameUtils.scaleForDevice(75) + rowX;
                    int switchWidth = GameUtils.scaleForDevice(126);
                    selectedRow = -1;
                    // Seven rows need a tighter layout: start 5 higher and step 50 instead of 52.
                    // render and onPointerDrag apply the same shift.
                    if (hasExtraRow) {
                        rowY -= GameUtils.scaleForDevice(5);
                        rowGap = GameUtils.scaleForDevice(50);
                    }
                    // Rows are tested top to bottom and the first hit wins; rowY advances only
                    // past a miss. Example with seven rows at unit scale, panelTop 100 and c.V of
                    // 40: listTop is 150, the first row is at 170 and shifts to 165, so row 3
                    // starts at 165 + 3*50 = 315.
                    for (int i = 0; i < menuItems.length; i++) {
                        // 带开关的行只响应开关区域
                        if (menuItems[i] < 3) {
                            if (inRect(x, y, switchX, rowY, switchWidth, rowBackground.c())) {
                                selectedRow = i;
                                break;
                            }
                        } else if (inRect(x, y, rowX, rowY, rowWidth, rowBackground.c())) {
                            selectedRow = i;
                            break;
                        }
                        rowY += rowGap;
                    }
                    if (selectedRow != -1) {
                        canvasRenderer.playClickSound();
                        pressed = true;
                        // Maps label frame to action as follows. Frame 1 gives 0 (music), 2 gives
                        // 1 (sound), 3 gives 2 (GameConfig.paused), 7 gives 3 (comment form), 5
                        // gives 4 (about), 6 gives 5 (help) and 8 gives 6 (account manager). Any
                        // other frame leaves pressed set and action unchanged.
                        switch (menuItems[selectedRow]) {
                            case 1:
                                action = 0;
                                return;
                            case 2:
                                action = 1;
                                return;
                            case 3:
                                action = 2;
                                return;
                            case 5:
                                action = 4;
                                return;
                            case 6:
                                action = 5;
                                return;
                            case 7:
                                action = 3;
                                return;
                            case 8:
                                action = 6;
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                // The close box on the menu. onPointerDrag replaces this screen with a new
                // MainMenuScreen if the press is released on it.
                action = 8;
                pressed = true;
                canvasRenderer.playClickSound();
            }
        }
    }

    @Override
    public final void onPointerDrag(int x, int y, int lastX, int lastY) {
        // Release ends any pressed look, whether or not the action fires.
        pressed = false;
        if (action == 7) {
            // Fires only when released over the same key that was pressed. Key 16, the stateId set
            // in the constructor, is ignored.
            if (hitSlot(x, y) == pressedBarKey && pressedBarKey != 16) {
                openTab(pressedBarKey);
            }
        } else {
            pressed = false;
            int panelWidth = GameUtils.scaleSize(320);
            int panelTop = MessageBox.bgImage.c();
            int areaHeight = screenHeight;
            getBarHeight();
            switch (page) {
                case 3:
                    {
                        pressed = false;
                        int top = MessageBox.bgImage.c() + GameUtils.scaleForDevice(8) + (javax.microedition.lcdui.c.V >> 1);
                        int buttonY = top + GameUtils.scaleForDevice(235);
                        int buttonMargin = GameUtils.scaleForDevice(60);
                        // Submit: nothing is sent unless the release lands back on the submit
                        // button.
                        if (action == 15) {
                            if (inRect(x, y, screenWidth - buttonMargin - buttonPressed.b(), buttonY, buttonPressed.b(),
                                    buttonPressed.c())) {
                                // Null or empty text is refused with a prompt and never reaches
                                // the network.
                                if (commentText == null || commentText.length() == 0) {
                                    petBagPanel.setMessage("提交意见不能为空。|我们希望能收到您宝贵的意见，以便提升游戏质量");
                                    break;
                                }
                                // GameLoader.busy stays raised during the request and is cleared
                                // below whether the request succeeds or throws. The request runs
                                // inside this call, so the handler returns only after execute and
                                // the read have finished or failed.
                                GameLoader.busy = true;
                                String comment = commentText;
                                // Default outcome, replaced only when the reply reads "success".
                                // Any exception inside the try keeps this text.
                                String message = "网络连接失败，意见未送达，请稍后再试。";
                                try {
                                    // userid carries GameConfig.clientVersion and roleid carries
                                    // the player's id. The comment itself is not in the URL; it
                                    // goes as the raw UTF-8 bytes of the POST body, under a form
                                    // content type but not as name=value pairs.
                                    String url = GameLoader.serverBaseUrl + "comments.php?userid=" + GameConfig.clientVersion
                                            + "&roleid=" + player.playerId;
                                    GameUtils.debugLog("url = " + url);
                                    HttpClient client = new DefaultHttpClient();
                                    try {
                                    HttpPost post = new HttpPost(url);
                                    GameUtils.debugLog("comments:" + comment);
                                    byte[] bytes = comment.getBytes("UTF-8");
                                    ByteArrayEntity entity = new ByteArrayEntity(bytes);
                                    entity.setContentType("application/x-www-form-urlencoded");
                                    post.setEntity(entity);
                                    HttpEntity responseEntity = client.execute(post).getEntity();
                                    InputStream content = responseEntity.getContent();
                                    // The buffer is sized from Content-Length, or read to the end
                                    // when that is absent. If the stream ends early the loop stops,
                                    // the unread bytes stay zero, and the text then cannot equal
                                    // "success".
                                    int length = (int) responseEntity.getContentLength();
                                    byte[] data;
                                    if (length < 0) {
                                        data = GameUtils.readStream(content);
                                        length = data.length;
                                    } else {
                                        data = new byte[length];
                                    }
                                    // 每次最多读取 2000 字节
                                    int offset = 0;
                                    while (offset < length) {
                                        int read = content.read(data, offset, Math.min(2000, length - offset));
                                        if (read < 0) {
                                            break;
                                        }
                                        offset += read;
                                    }
                                    // The whole buffer is decoded and compared with equals. The
                                    // reply must be exactly "success", with no surrounding
                                    // whitespace or newline, for the thanks message to appear.
                                    String response = new String(data, "UTF-8");
                                    GameUtils.debugLog(response);
                                    if (response.equals("success")) {
                                        message = "系统已成功接收您的意见，我们会根据您的意见来完善游戏，在此代表游戏团队对您表示感谢！";
                                    }
                                    } finally {
                                        // Shutting the connection manager down in finally releases
                                        // the client whether execute, the read or the decoding
                                        // threw.
                                        client.getConnectionManager().shutdown();
                                    }
                                } catch (Exception e) {}
                                // Reached after success or any caught exception. The text is
                                // cleared in both cases, so the form shows its prompt again, and
                                // the result is then shown through petBagPanel.setMessage.
                                commentText = null;
                                GameLoader.busy = false;
                                petBagPanel.setMessage(message);
                            }
                            break;
                        }
                        // Left button: releasing on it returns to the menu and has no other
                        // effect.
                        if (action == 16) {
                            if (inRect(x, y, buttonMargin, buttonY, buttonPressed.b(), buttonPressed.c())) {
                                action = -1;
                                page = -1;
                            }
                            break;
                        }
                        int inputY = top + GameUtils.scaleForDevice(75);
                        // Released on the input box: the dialog opens seeded with the current
                        // commentText.
                        if (action == 17 && inRect(x, y, screenWidth - inputBox.b() >> 1, inputY, inputBox.b(), inputBox.c())) {
                            // The limit of 70 matches the prompt drawn in render. The entered text
                            // comes back through onMessage.
                            GameConfig.screen.showInputDialog(commentText, 70, GameConfig.flagNone);
                        }
                        break;
                    }
                // About page: only the panel position is recomputed, so the close test below
                // matches render's case 4.
                case 4:
                    {
                        panelWidth = PetBagPanel.panelWidth;
                        int panelHeight = PetBagPanel.panelHeight;
                        panelTop = screenHeight - panelHeight >> 1;
                        break;
                    }
                default:
                    break;
            }
            // Recomputed exactly as in onPointerMove, so press and release test the same close
            // rectangle.
            int closeX = panelWidth + (screenWidth - panelWidth >> 1) - GameUtils.scaleSize(5) - (closeButton.b() >> 1);
            int closeY = GameUtils.scaleSize(5) + panelTop - (closeButton.c() >> 1);
            // Back or close release. On pages 3 and 5 the back button returns to the menu, and on
            // page 4 the close box does. When none of those hits, the close rectangle is still
            // tested, and a release there pops this screen and pushes a new MainMenuScreen.
            if (action == 8) {
                switch (page) {
                    case 3:
                        if (inRect(x, y, screenWidth - backButton.b() - GameUtils.scaleForDevice(10),
                                GameUtils.scaleForDevice(10) + MessageBox.bgImage.c(), backButton.b(), backButton.c())) {
                            action = -1;
                            page = -1;
                            return;
                        }
                        break;
                    case 4:
                        if (inRect(x, y, closeX, closeY, closeButton.b(), closeButton.c())) {
                            action = -1;
                            page = -1;
                            return;
                        }
                        break;
                    case 5:
                        if (inRect(x, y, screenWidth - backButton.b() - GameUtils.scaleForDevice(10),
                                GameUtils.scaleForDevice(10) + MessageBox.bgImage.c(), backButton.b(), backButton.c())) {
                            action = -1;
                            page = -1;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                if (inRect(x, y, closeX, closeY, closeButton.b(), closeButton.c())) {
                    pressed = true;
                    canvasRenderer.playClickSound();
                    page = -1;
                    GameLoader.popScreen();
                    GameLoader.pushScreen(new MainMenuScreen());
                }
            } else if (action == 9) {
                helpList.onDragRegion(x, y, lastX, lastY);
            } else if (selectedRow != -1) {
                // Menu row release: the row start and step are rebuilt exactly as in
                // onPointerMove.
                int rowWidth = rowBackground.b();
                int rowX = screenWidth - rowWidth >> 1;
                int listTop = panelTop + GameUtils.scaleSize(50);
                int rowY = (javax.microedition.lcdui.c.V >> 1) + listTop;
                int rowGap = GameUtils.scaleSize(52);
                int switchX = GameUtils.scaleForDevice(75) + rowX;
                int switchWidth = GameUtils.scaleForDevice(126);
                if (hasExtraRow) {
                    rowY -= GameUtils.scaleForDevice(5);
                    rowGap = GameUtils.scaleForDevice(50);
                }
                // Rows are evenly spaced, so the pressed row's y is computed directly instead of
                // looping. Start and step must agree with the loop in onPointerMove, including
                // the hasExtraRow shift.
                int selectedY = rowY + rowGap * selectedRow;
                // A switch row (label frame below 3) must be released on its switch area, and any
                // other row anywhere on the row, the same split used on press.
                if (menuItems[selectedRow] < 3
                        ? inRect(x, y, switchX, selectedY, switchWidth, rowBackground.c())
                        : inRect(x, y, rowX, selectedY, rowWidth, rowBackground.c())) {
                    // The effect is chosen by action, not by the row. The toggles flip their
                    // current value and stay on the menu, while 3, 4 and 5 open a page.
                    switch (action) {
                        case 0:
                            if (SoundManager.musicOn) {
                                GameUtils.debugLog("关闭音乐");
                                canvasRenderer.setMusicEnabled(false);
                            } else {
                                GameUtils.debugLog("打开音乐");
                                canvasRenderer.setMusicEnabled(true);
                            }
                            page = -1;
                            action = -1;
                            break;
                        case 1:
                            if (SoundManager.soundOn) {
                                GameUtils.debugLog("关闭音效");
                                SoundManager.setSoundEnabled(false);
                            } else {
                                GameUtils.debugLog("打开音效");
                                SoundManager.setSoundEnabled(true);
                            }
                            page = -1;
                            action = -1;
                            break;
                        case 2:
                            // The third toggle flips GameConfig.paused and persists it with
                            // ResourceDownloader.saveConfig in either direction.
                            if (GameConfig.paused) {
                                GameUtils.debugLog("关闭推送");
                                GameConfig.paused = false;
                                ResourceDownloader.saveConfig();
                            } else {
                                GameUtils.debugLog("打开推送");
                                GameConfig.paused = true;
                                ResourceDownloader.saveConfig();
                            }
                            page = -1;
                            action = -1;
                            break;
                        case 3:
                            {
                                ScreenController session = GameConfig.session;
                                page = 3;
                                action = -1;
                                break;
                            }
                        case 4:
                            page = 4;
                            action = -1;
                            break;
                        case 5:
                            // The help list selection is reset each time the help page opens.
                            helpList.resetSelection();
                            page = 5;
                            action = -1;
                            break;
                        case 6:
                            // Opens the account manager through the session and leaves action and
                            // page as they are.
                            GameConfig.session.openAccountManager();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final void onMessage(String text) {
        commentText = text;
    }

    @Override
    public final void render(javax.microedition.lcdui.h g) {
        // The menu is drawn on every page except help, so pages 3 and 4 paint over it.
        if (page != 5) {
            GameUtils.scaleSize(320);
            int top = MessageBox.bgImage.c();
            int height = screenHeight - getBarHeight() - top;
            inputManager.drawBackground(g, top, height, 0, true);
            inputManager.drawOverlay(g, top, height, 0);
            g.a(headerImage, screenWidth >> 1, GameUtils.scaleForDevice(8) + top, 17);
            int titleWidth = titleFrames.b();
            // Here titleFrames.c() is split into 13 frames and frame 1 is used. The help page
            // below splits the same value into 12 and uses frame 0.
            int titleHeight = titleFrames.c() / 13;
            GameUtils.drawImage(g, titleFrames, screenWidth - titleFrames.b() >> 1, top + GameUtils.scaleForDevice(4), 0,
                    titleHeight, titleWidth, titleHeight);
            int rowWidth = rowBackground.b();
            int rowX = screenWidth - rowWidth >> 1;
            int rowY = GameUtils.scaleForDevice(50) + top + (javax.microedition.lcdui.c.V >> 1);
            int rowGap = GameUtils.scaleForDevice(52);
            g.a(16777215);
            int labelHeight = menuLabels.c() / 9;
            int labelWidth = menuLabels.b();
            // 按标签帧序号取开关状态，-1 表示该行没有开关
            int[] switchStates = {-1, SoundManager.musicOn ? 0 : 1, SoundManager.soundOn ? 0 : 1, GameConfig.paused ? 0 : 1,
                    -1, -1, -1, -1, -1};
            if (hasExtraRow) {
                rowY -= GameUtils.scaleForDevice(5);
                rowGap = GameUtils.scaleForDevice(50);
            }
            int i = 0;
            while (i < menuItems.length) {
                g.a(rowBackground, screenWidth >> 1, rowY, 17);
                int state = switchStates[menuItems[i]];
                // Rows with a switch place their label at rowX + 19, and the others are centred
                // using the same shift precedence as the row x.
                int labelX = state >= 0 ? rowX + GameUtils.scaleForDevice(19) : screenWidth - menuLabels.b() >> 1;
                GameUtils.drawImage(g, menuLabels, labelX, rowY + GameUtils.scaleForDevice(9), 0, menuItems[i] * labelHeight,
                        labelWidth, labelHeight);
                if (state >= 0) {
                    // The state picks a half of toggleSwitch.b(): 0 takes the left half and 1 the
                    // right.
                    GameUtils.drawImage(g, toggleSwitch, rowX + GameUtils.scaleForDevice(115), rowY + GameUtils.scaleForDevice(7),
                            state * (toggleSwitch.b() >> 1), 0, toggleSwitch.b() >> 1, toggleSwitch.c());
                }
                i++;
                rowY += rowGap;
            }
        }
        switch (page) {
            case 3:
                {
                    g.a(8612698);
                    int top = MessageBox.bgImage.c();
                    int height = screenHeight - getBarHeight() - top;
                    int margin = GameUtils.scaleForDevice(8);
                    // Must stay equal to top in onPointerMove and onPointerDrag. Changing any
                    // offset from it here means changing both hit tests as well.
                    int panelY = GameUtils.scaleForDevice(8) + top + (javax.microedition.lcdui.c.V >> 1);
                    int panelW = screenWidth - (margin << 1);
                    int panelH = GameUtils.scaleForDevice(280);
                    inputManager.drawBackground(g, top, height, 0, true);
                    petBagPanel.drawPanel(g, margin, panelY, panelW, panelH, false, false);
                    inputManager.drawOverlay(g, top, height, 0);
                    int labelWidth = menuLabels.b();
                    int labelHeight = menuLabels.c() / 9;
                    GameUtils.drawImage(g, menuLabels, screenWidth - labelWidth >> 1, panelY + GameUtils.scaleSize(15), 0,
                            labelHeight * 7, labelWidth, labelHeight);
                    g.a(3872000);
                    int titleY = GameUtils.scaleForDevice(55) + panelY;
                    g.a(contactTitle, screenWidth >> 1, titleY, 17);
                    int inputY = titleY + GameUtils.scaleForDevice(20);
                    g.a(inputBox, screenWidth >> 1, inputY, 17);
                    int frameX = GameUtils.scaleForDevice(8);
                    int frameY = inputY - GameUtils.scaleForDevice(8);
                    int inputWidth = inputBox.b();
                    int frameW = GameUtils.scaleForDevice(24) + inputWidth;
                    int inputHeight = inputBox.c();
                    petBagPanel.drawFrame(g, frameX, frameY, frameW, GameUtils.scaleForDevice(16) + inputHeight);
                    TextRenderer.setSpacing(3);
                    int textX = GameUtils.scaleForDevice(40);
                    int textY = GameUtils.scaleForDevice(12) + inputY;
                    int textW = screenWidth - (textX << 1);
                    // The region passed to g.e starts 12 below the input box and 40 in from each
                    // side, and is six TextRenderer line spacings tall at spacing 3.
                    g.e(textX, textY, textW, TextRenderer.getLineSpacing(g) * 6);
                    if (commentText != null && commentText.length() != 0) {
                        // Markup is turned off only for the user's text and switched back on right
                        // after, so later TextRenderer calls keep it on.
                        TextRenderer.setMarkupEnabled(false);
                        TextRenderer.drawWrappedDefault(g, commentText, textX, textY);
                        TextRenderer.setMarkupEnabled(true);
                    } else {
                        TextRenderer.drawText(g, "请输入您给我们的意见（70字以内）", textX, textY);
                    }
                    g.b();
                    TextRenderer.setSpacing(1);
                    int buttonY = inputY + GameUtils.scaleSize(160);
                    javax.microedition.lcdui.j submitImage;
                    if (pressed && action == 15) {
                        submitImage = buttonPressed;
                    } else {
                        submitImage = buttonNormal;
                    }
                    int buttonLabelWidth = buttonLabels.b();
                    // buttonLabels.c() is split into 25 frames. Frame 8 labels the submit button
                    // and frame 20 labels the left one.
                    int buttonLabelHeight = buttonLabels.c() / 25;
                    g.a(submitImage, screenWidth - GameUtils.scaleSize(60) - submitImage.b(), buttonY, 0);
                    GameUtils.drawImage(g, buttonLabels, screenWidth - GameUtils.scaleSize(42) - submitImage.b(),
                            buttonY + GameUtils.scaleForDevice(2), 0, buttonLabelHeight * 8, buttonLabelWidth, buttonLabelHeight);
                    g.a(pressed && action == 16 ? buttonPressed : buttonNormal, GameUtils.scaleForDevice(60), buttonY, 0);
                    GameUtils.drawImage(g, buttonLabels, GameUtils.scaleSize(78), buttonY + GameUtils.scaleForDevice(2), 0,
                            buttonLabelHeight * 20, buttonLabelWidth, buttonLabelHeight);
                    TextRenderer.setSpacing(5);
                    int noteX = GameUtils.scaleSize(20);
                    int noteY = screenHeight - GameUtils.scaleForDevice(140);
                    int noteW = GameUtils.scaleSize(280);
                    g.e(noteX, noteY, noteW, TextRenderer.getLineSpacing(g) << 2);
                    g.a(16770108);
                    TextRenderer.drawWrappedDefault(g,
                            "注：希望您在意见中留下至少一种联系方式(邮箱、电话、QQ等)，方便我们与您的进一步联系与发放奖励。您的每一句话我们都会认真采纳，谢谢广大玩家。",
                            GameUtils.scaleSize(20), screenHeight - GameUtils.scaleForDevice(140));
                    g.b();
                    TextRenderer.setSpacing(1);
                    break;
                }
            case 4:
                {
                    // The about page passes the whole area above the bar first, then places the
                    // panel with PetBagPanel's size centred on both axes, matching panelTop in the
                    // pointer handlers.
                    int height = screenHeight - getBarHeight() + 0;
                    g.a(GameConfig.checksumKey, 0, 0, screenWidth, height);
                    int panelWidth = PetBagPanel.panelWidth;
                    int panelHeight = PetBagPanel.panelHeight;
                    int panelX = screenWidth - panelWidth >> 1;
                    int panelY = screenHeight - panelHeight >> 1;
                    petBagPanel.drawPanelAtTop(g, panelY, true);
                    int labelWidth = menuLabels.b();
                    int labelHeight = menuLabels.c() / 9;
                    GameUtils.drawImage(g, menuLabels, screenWidth - labelWidth >> 1, panelY + GameUtils.scaleSize(15), 0,
                            labelHeight * 5, labelWidth, labelHeight);
                    // closeButtonPressed is chosen while pressed is set with action 8, the state a
                    // press on the close box sets.
                    g.a(pressed && action == 8 ? closeButtonPressed : closeButton, panelX + panelWidth - GameUtils.scaleSize(5),
                            GameUtils.scaleSize(5) + panelY, 3);
                    int textX = GameUtils.scaleSize(15) + panelX;
                    int textY = GameUtils.scaleSize(60) + panelY;
                    int textW = panelWidth - GameUtils.scaleSize(25);
                    int textH = GameUtils.scaleSize(230);
                    TextRenderer.setSpacing(9);
                    g.e(textX, textY, textW, textH);
                    g.a(9664839);
                    TextRenderer.drawWrappedDefault(g, aboutText, textX, textY);
                    g.b();
                    TextRenderer.setSpacing(1);
                    break;
                }
            case 5:
                {
                    g.a(8612698);
                    int width = screenWidth;
                    // The help page draws the list between the background and overlay calls, then
                    // the header, frame 0 of the title cut 2 short, and the back button 10 in from
                    // the right edge.
                    int height = screenHeight - getBarHeight() - MessageBox.bgImage.c();
                    inputManager.drawBackground(g, MessageBox.bgImage.c(), height, 0, true);
                    helpList.paint(g);
                    inputManager.drawOverlay(g, MessageBox.bgImage.c(), height, 0);
                    g.a(headerImage, screenWidth >> 1, MessageBox.bgImage.c() + GameUtils.scaleForDevice(8), 17);
                    int titleWidth = titleFrames.b();
                    int titleHeight = titleFrames.c() / 12;
                    GameUtils.drawImage(g, titleFrames, screenWidth - titleFrames.b() >> 1,
                            MessageBox.bgImage.c() + GameUtils.scaleForDevice(4), 0, 0, titleWidth,
                            titleHeight - GameUtils.scaleForDevice(2));
                    g.a(backButton, screenWidth - GameUtils.scaleForDevice(10), MessageBox.bgImage.c() + GameUtils.scaleForDevice(10),
                            24);
                    break;
                }
            default:
                break;
        }
        // The bottom bar and the message box come last on every page.
        drawBottomBar(g);
        MessageBox.getInstance().draw(g);
    }

    /**
     * Draws help entry index at y. The body panel is drawn only when height exceeds itemFrame.c()
     * + 2, the row height given to helpList.setup, and its text only when expanded. The text uses
     * the same '|' split, four-space indent, spacing 10 and gap of 5 as getItemHeight, at width
     * itemFrame.b() - 8 - 28, which is the b() - 36 that getItemHeight measures with.
     */
    public final void drawItem(javax.microedition.lcdui.h g, int index, int x, int y, int height, boolean expanded) {
        int itemX = x + GameUtils.scaleForDevice(12);
        if (height > itemFrame.c() + GameUtils.scaleForDevice(2)) {
            int itemY = itemFrame.c() + y - GameUtils.scaleForDevice(6);
            int itemW = itemFrame.b() - GameUtils.scaleForDevice(8);
            int itemH = height - itemFrame.c();
            petBagPanel.drawPanel(g, itemX, itemY, itemW, itemH, false, false);
            if (expanded) {
                int textX = itemX + GameUtils.scaleForDevice(18);
                int textY = itemY + GameUtils.scaleForDevice(12);
                int textW = itemW - GameUtils.scaleForDevice(28);
                TextRenderer.setSpacing(10);
                g.e(textX, textY, textW, itemH);
                g.a(0);
                String[] texts = GameUtils.splitString(helpTexts[index], '|');
                for (int i = 0; i < texts.length; i++) {
                    // Each piece moves textY down by the height drawWrappedDefault returns, plus
                    // 5.
                    textY = textY + TextRenderer.drawWrappedDefault(g, "    " + texts[i], textX, textY)
                            + GameUtils.scaleForDevice(5);
                }
                g.b();
                TextRenderer.setSpacing(1);
            }
        }
        g.a(itemFrame, itemX, y, 0);
        g.a(16777215);
        TextRenderer.drawText(g, helpTitles[index], GameUtils.scaleForDevice(20) + itemX, GameUtils.scaleForDevice(8) + y);
        int arrowHalfWidth = arrowImage.b() >> 1;
        int arrowHeight = arrowImage.c();
        // Uses one half of arrowImage.b(): the right half when expanded and the left half
        // otherwise, placed 20 in from the frame's right edge.
        GameUtils.drawImage(g, arrowImage, itemFrame.b() + itemX - arrowHalfWidth - GameUtils.scaleForDevice(20),
                y + GameUtils.scaleForDevice(4), expanded ? arrowHalfWidth : 0, 0, arrowHalfWidth, arrowHeight);
    }

    @Override
    public final void onEnter() {
        // Loads the panel and input images and every sprite used by render and the hit tests.
        // onResume sets these fields back to null, so this must run again before they are used.
        petBagPanel.loadSlotImages();
        inputManager.loadImages();
        titleFrames = spriteLoader.loadImage(2009);
        menuLabels = spriteLoader.loadImage(2338);
        decorImage = spriteLoader.loadImage(2133);
        rowBackground = spriteLoader.loadImage(3005);
        toggleSwitch = spriteLoader.loadImage(3003);
        closeButton = spriteLoader.loadImage(2185);
        backButton = spriteLoader.loadImage(2186);
        closeButtonPressed = spriteLoader.loadImage(2443);
        inputBox = spriteLoader.loadImage(3002);
        buttonNormal = spriteLoader.loadImage(2125);
        buttonPressed = spriteLoader.loadImage(2440);
        buttonLabels = spriteLoader.loadImage(2001);
        headerImage = spriteLoader.loadImage(2964);
        contactTitle = spriteLoader.loadImage(2878);
        itemFrame = spriteLoader.loadImage(2058);
        arrowImage = spriteLoader.loadImage(2055);
        try {
            byte[] aboutData = GameUtils.readResource(2499);
            aboutText = new String(aboutData, "UTF-8");
            // The resource text is prefixed with the current user, app version 2.0.(tick - 1) and
            // the resource version, each followed by '|'. With tick 35, the second field reads
            // 应用版本：2.0.34.
            aboutText = GameConfig.currentUser + "|应用版本：2.0." + (GameConfig.tick - 1) + "|资源版本：" + GameConfig.userLevel
                    + "|" + aboutText;
            byte[] helpData = GameUtils.readResource(2498);
            String[] lines = GameUtils.splitString(new String(helpData, "UTF-8"), '\n');
            helpTitles = new String[lines.length];
            helpTexts = new String[lines.length];
            // 每行格式为“标题：内容”
            for (int i = 0; i < lines.length; i++) {
                // Each line must contain the full-width colon. Without it, indexOf gives -1 and
                // substring(0, -1) throws, so the catch skips the rest of the block, including
                // creating helpList. For example, 战斗：点击|攻击 gives title 战斗 and text 点击|攻击, which
                // drawItem splits into two pieces.
                int separator = lines[i].indexOf("：");
                helpTitles[i] = lines[i].substring(0, separator);
                helpTexts[i] = lines[i].substring(separator + 1);
            }
            // The list fills the area from 8 below MessageBox.bgImage.c() down to 8 above the bar,
            // inset 8 on each side. Collapsed rows are itemFrame.c() + 2 tall.
            int listTop = MessageBox.bgImage.c() + GameUtils.scaleForDevice(8);
            int listHeight = screenHeight - getBarHeight() - listTop - GameUtils.scaleForDevice(8);
            helpList = new SlidingListView();
            helpList.setSizer(this);
            helpList.setBounds(GameUtils.scaleForDevice(8), listTop, screenWidth - GameUtils.scaleForDevice(16), listHeight);
            helpList.setup(helpTitles.length, itemFrame.c() + GameUtils.scaleForDevice(2), true);
            helpList.setMargin(GameUtils.scaleForDevice(30));
            helpList.simple = true;
        } catch (Exception e) {}
        ScreenController session = GameConfig.session;
        // Set unconditionally, so after onEnter menuItems is the seven-entry array with frame 8
        // first.
        hasExtraRow = true;
        if (hasExtraRow) {
            menuItems = new int[]{8, 1, 2, 3, 7, 5, 6};
        }
    }

    @Override
    public final boolean onDragRegion(int x, int y, int dragX, int dragY) {
        boolean handled;
        switch (page) {
            case 5:
                helpList.startDrag(dragX, dragY);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public final void onResume() {
        // Releases the panel and input images, calls ResourceDownloader.prepare repeatedly and
        // nulls the sprite and text fields. onEnter must run again before render, getItemHeight,
        // drawItem or the pointer handlers, which all read them.
        petBagPanel.releaseImages();
        inputManager.releaseImages();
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
        titleFrames = null;
        menuLabels = null;
        decorImage = null;
        rowBackground = null;
        toggleSwitch = null;
        closeButton = null;
        backButton = null;
        closeButtonPressed = null;
        aboutText = null;
        helpTexts = null;
        buttonNormal = null;
        buttonPressed = null;
        buttonLabels = null;
        headerImage = null;
        contactTitle = null;
        inputBox = null;
        itemFrame = null;
        arrowImage = null;
    }

    @Override
    public final void update() {
        // The message box advances every frame, while the help list updates only when page is 5.
        MessageBox.getInstance().advance();
        switch (page) {
            case 5:
                helpList.update();
                break;
            default:
                break;
        }
    }
}
