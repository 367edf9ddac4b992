/*
 * Runs a single story dialog that pages through speech bubbles. loadItems parses the bytes in
 * session into SpeechBubble records, and build loads the images and animation players for them and
 * works out the tap band. After that, draw paints the current bubble each frame. onPress and
 * onRelease turn taps into closing, scrolling a bubble's text by three lines, or moving to the
 * next bubble. release drops the loaded resources and the items. The calls must come in that
 * order, because build returns early on an empty list and draw uses images that only build sets.
 * The static images and players are read directly by SpeechBubble.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class DialogPanel {

    /**
     * Static so SpeechBubble can reach them as DialogPanel.bubbleImage and so on; they are set in
     * build and nulled in release.
     */
    public static j bubbleImage;
    public static j arrowImage;
    public static AnimationPlayer closeButton;
    public static AnimationPlayer avatarButton;
    private static DialogPanel instance = null;
    /**
     * Raw dialog bytes, which must be set before loadItems runs; loadItems sets this to null after
     * parsing it.
     */
    public GrowableByteBuffer session;
    public List items;
    /**
     * Index into items of the bubble on screen; loadItems resets it to 0 and onRelease only moves
     * it forward.
     */
    public int currentIndex;
    public int visibleCount;
    /**
     * Armed by onPress and consumed by onRelease, which always clears whichever flag it acts on.
     */
    public boolean dragging;
    public boolean tapped;
    /**
     * Chooses the title image in build through titleIds[styleIndex - 1], so build expects a value
     * from 1 to 4; loadItems turns a read value of 0 into 1.
     */
    private int styleIndex;
    private j titleImage;
    private j bgImage;
    private AnimationPlayer tipBar;
    /**
     * Guards build against loading twice and makes release do nothing before a build.
     */
    private boolean built;
    private boolean closable;
    /**
     * Vertical band, exclusive at both ends, where a press can page the dialog; both edges are
     * computed in build.
     */
    private int listTop;
    private int listBottom;
    private int screenWidth;
    private int screenHeight;

    /**
     * Width and height are taken from UiConstants once, at construction.
     */
    public DialogPanel() {
        screenWidth = UiConstants.colorLight;
        screenHeight = UiConstants.colorDark;
        items = new ArrayList();
    }

    public static DialogPanel getInstance() {
        if(instance == null)
            instance = new DialogPanel();
        return instance;
    }

    /**
     * Close-button hit box anchored to the right edge: 40 by 32 scaled units, starting at scaled y
     * 106.
     */
    private boolean isCloseHit(int x, int y) {
        return GameUtils.inRect(x, y, screenWidth - GameUtils.scaleForDevice(40), GameUtils.scaleForDevice(106), GameUtils.scaleForDevice(40), GameUtils.scaleForDevice(32));
    }

    /**
     * The close button takes priority only when the dialog is closable; otherwise a press arms
     * dragging only inside the list band and only once the current bubble's avatar animation has
     * finished.
     */
    public final void onPress(int x, int y) {
        if(closable && isCloseHit(x, y))
        {
            tapped = true;
            SoundManager.getInstance().playClickSound();
        } else
        if(!((SpeechBubble)items.get(currentIndex)).animating)
        {
            dragging = y > listTop && y < listBottom;
            if(dragging)
                SoundManager.getInstance().playClickSound();
        }
    }

    public final void draw(h g) {
        int messageH = MessageBox.bgImage.c();
        HeroInfo info = GameConfig.player;
        // Same sum that build uses for listTop before adding bgImage.c(), so the tap band lines up
        // with what is drawn.
        int top = messageH + HeroInfo.getPanelHeight();
        g.a(0x2c251c);
        int bgHeight = screenHeight - top;
        int bgWidth = screenWidth;
        g.c(0, top, bgWidth, bgHeight);
        g.a(bgImage, 0, top, 0);
        g.a(titleImage, 0, bgImage.c() + top, 0);
        SpeechBubble bubble = (SpeechBubble)items.get(currentIndex);
        // The icon and label are drawn first, and the body with its text and avatar is drawn over
        // them.
        bubble.drawBubble(g);
        bubble.drawBody(g);
        if(closable)
        {
            int y = bgImage.c() + GameUtils.scaleForDevice(4) + top;
            int x = screenWidth - GameUtils.scaleForDevice(4);
            // The tip bar appears only for closable dialogs; step is called after each draw so the
            // animation moves on one frame per draw.
            tipBar.drawAt(g, x, y);
            tipBar.step();
        }
    }

    /**
     * Per-bubble record: type byte, text, label, iconId short, side byte, mirrored byte, cost byte
     * and one boolean; a single style byte follows all the records. The count comes first as a
     * short.
     */
    public final void loadItems(boolean closable) {
        FishBufferReader reader = new FishBufferReader(session.buffer);
        int count = reader.readShort();
        items.clear();
        currentIndex = 0;
        for(int idx = 0; idx < count; idx++)
        {
            SpeechBubble bubble = new SpeechBubble();
            bubble.type = reader.readByte();
            bubble.text = reader.readString();
            bubble.label = reader.readString();
            bubble.iconId = reader.readShort();
            bubble.side = reader.readByte();
            // A stored 0 means mirrored.
            bubble.mirrored = reader.readByte() == 0;
            // Type 1 or mirrored bubbles use frame 4 and the rest use frame 5; the avatar sequence
            // is later set to 4 + frameIndex, which gives 8 or 9.
            if(bubble.type == 1 || bubble.mirrored)
                bubble.frameIndex = 4;
            else
                bubble.frameIndex = 5;
            bubble.cost = reader.readByte();
            // Read only to keep the reader aligned with the next record.
            reader.readBoolean();
            items.add(bubble);
        }

        styleIndex = reader.readByte();
        if(styleIndex == 0)
            styleIndex = 1;
        session = null;
        this.closable = closable;
    }

    // Returns true when the close button was hit or the last bubble has been read.
    public final boolean onRelease(int x, int y) {
        // A close tap counts only if the release is still over the close button.
        if(tapped)
        {
            tapped = false;
            return isCloseHit(x, y);
        }
        // For a closable dialog, a drag that ends on the close button is dropped rather than
        // paging.
        if(dragging && (!closable || !isCloseHit(x, y)))
        {
            dragging = false;
            if(y > listTop && y < listBottom)
            {
                SpeechBubble bubble = (SpeechBubble)items.get(currentIndex);
                // A bubble with 7 lines takes two advances (offset 0 to 3, then 3 to 6), because 6
                // + 3 >= 7 only then counts as revealed; the next release moves to the next
                // bubble.
                if(!bubble.isRevealed())
                {
                    bubble.advance();
                    return false;
                }
                if(currentIndex < items.size() - 1)
                {
                    currentIndex++;
                    SpeechBubble next = (SpeechBubble)items.get(currentIndex);
                    // Restarts the avatar on the new bubble's intro sequence, which is 4 +
                    // frameIndex.
                    avatarButton.sequence = 4 + next.frameIndex;
                    avatarButton.reset();
                    return false;
                } else
                {
                    // The last bubble is fully read, and the caller can close the dialog.
                    return true;
                }
            } else
            {
                return false;
            }
        } else
        {
            dragging = false;
            return false;
        }
    }

    public final void build() {
        if(items.isEmpty())
            return;
        // On a repeat build only the avatar is restarted for the current bubble, and no images are
        // loaded again.
        if(built)
        {
            avatarButton.sequence = 4 + ((SpeechBubble)items.get(currentIndex)).frameIndex;
            avatarButton.reset();
            return;
        }
        ResourceDownloader loader = ResourceDownloader.getInstance();
        int titleIds[] = {
            2217, 2220, 2219, 2218
        };
        titleImage = loader.getImage(titleIds[styleIndex - 1]);
        bgImage = loader.getImage(2887);
        tipBar = new AnimationPlayer(2420, 2421, 0);
        bubbleImage = loader.getImage(2221);
        arrowImage = loader.getImage(2067);
        closeButton = new AnimationPlayer(2222, 2223, 0);
        avatarButton = new AnimationPlayer(2424, 2425, 4 + ((SpeechBubble)items.get(currentIndex)).frameIndex);
        // startTyping computes each bubble's line count and sets its animating flag before the
        // first draw.
        for(int idx = 0; idx < items.size(); idx++)
        {
            SpeechBubble bubble = (SpeechBubble)items.get(idx);
            bubble.startTyping();
            if(bubble.type == 1)
            {
                // Type 1 bubbles use the player's levelBase as their image id; other bubbles get
                // an icon only when iconId is positive, and drawBubble skips any bubble without
                // one.
                int playerLevel = GameConfig.player.levelBase;
                bubble.icon = loader.getImage(playerLevel);
            } else
            if(bubble.iconId > 0)
                bubble.icon = loader.getImage(bubble.iconId);
        }

        built = true;
        int messageH = MessageBox.bgImage.c();
        HeroInfo info = GameConfig.player;
        int panelH = HeroInfo.getPanelHeight();
        listTop = messageH + panelH + bgImage.c();
        listBottom = screenHeight - GameUtils.scaleForDevice(45);
    }

    /**
     * Clears items and built, so showing another dialog needs a new session, then loadItems, then
     * build.
     */
    public final void release() {
        if(!built)
            return;
        ResourceDownloader loader = ResourceDownloader.getInstance();
        if(avatarButton != null)
        {
            AnimationPlayer avatarRef = avatarButton;
            avatarButton = null;
        }
        if(tipBar != null)
        {
            AnimationPlayer tipRef = tipBar;
            tipBar = null;
        }
        loader.prepare();
        loader.prepare();
        loader.prepare();
        titleImage = null;
        bubbleImage = null;
        arrowImage = null;
        if(closeButton != null)
        {
            AnimationPlayer closeRef = closeButton;
            closeButton = null;
        }
        for(int idx = 0; idx < items.size(); idx++)
        {
            SpeechBubble bubble = (SpeechBubble)items.get(idx);
            if(bubble.icon != null)
            {
                j iconRef = bubble.icon;
                loader.prepare();
                bubble.icon = null;
            }
        }

        items.clear();
        built = false;
    }

    public final void reload() {
        loadItems(true);
    }
}
