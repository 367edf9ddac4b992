/*
 * Runs one shared scrolling ticker from a list whose head is the message on screen. drawMessage
 * paints the head each frame, and advance drops it once its text has scrolled fully past the left
 * margin. Text messages (kind 2) wait for a slide-in of the banner image first. When the ticker
 * moves from a text message to a non-text one or to nothing, an intro animation plays before
 * anything else is drawn. loadImages has to run before drawing, and callers alternate drawMessage
 * and advance, because only drawing marks a message as shown.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.util.ArrayList;
import java.util.List;

public final class MessageBox {
    private static MessageBox instance = null;
    public static j bgImage;
    /** Same image as bgImage, under the name some screens use. */
    public static j barImage;
    /** Same image as bgImage, under the name BossChallengeScreen uses. */
    public static j iconsImage;

    private final int maxLines = 3;
    private final int screenWidth = UiConstants.colorLight;
    private final int screenHeight = UiConstants.colorDark;
    /**
     * Queue length at which adding evicts waiting entries starting at index 1, never the head
     * currently on screen.
     */
    private final int maxQueueSize = 20;

    /**
     * Set once the kind-2 slide-in has finished; while set, further kind-2 heads are drawn with
     * the banner at rest instead of sliding again.
     */
    private boolean slideDone;
    /**
     * While true, drawMessage plays only the intro animation and draws no text.
     */
    private boolean introActive;
    /**
     * Frame counter shared by the intro and slide-in animations; each resets it to 0 when it
     * finishes.
     */
    private int frameIndex;
    /**
     * Frames the current head has been drawn; each moves its text 3 pixels left, and advance
     * resets it.
     */
    private int scrollTicks;
    private j iconImage;
    /**
     * Index 0 is the message being drawn; new entries go in at index 1 or at the end.
     */
    private List messages = new ArrayList();

    ResourceDownloader resources;
    TextRenderer textUtil;

    public MessageBox() {
        this.resources = ResourceDownloader.getInstance();
        this.textUtil = TextRenderer.getInstance();
    }

    /**
     * Creates the shared instance on the first call, with no synchronization.
     */
    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    /**
     * Puts the given number of separate items built from source into the queue. With an empty
     * queue they are appended, so the first becomes the head. Otherwise they are inserted at index
     * 1, ahead of everything waiting but behind the head, after first evicting as many entries
     * from index 1 if the queue is full. The items share the source's text and array references.
     */
    private void enqueueCopies(MessageItem source, int copies) {
        if (messages.isEmpty()) {
            for (int i = 0; i < copies; i++) {
                MessageItem copy = new MessageItem(this);
                copy.type = source.type;
                copy.param = source.param;
                copy.text = source.text;
                copy.colors = source.colors;
                copy.offsets = source.offsets;
                copy.shown = source.shown;
                messages.add(copy);
            }
        } else {
            if (messages.size() >= maxQueueSize) {
                for (int i = 0; i < copies; i++) {
                    messages.remove(1);
                }
            }
            for (int i = 0; i < copies; i++) {
                MessageItem copy = new MessageItem(this);
                copy.type = source.type;
                copy.param = source.param;
                copy.text = source.text;
                copy.colors = source.colors;
                copy.offsets = source.offsets;
                copy.shown = source.shown;
                messages.add(1, copy);
            }
        }
    }

    /**
     * Despite its name this matches param, not type. It starts at index 1 so the head keeps
     * scrolling, and the i-- re-checks the slot the next item shifts into.
     */
    public final void removeByType(int type) {
        if (!messages.isEmpty()) {
            for (int i = 1; i < messages.size(); i++) {
                if (((MessageItem) messages.get(i)).param == type) {
                    messages.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Reads one string from the stream and queues it as three kind-2 items with param 1, ahead of
     * all waiting messages.
     */
    public final void addStreamMessage(FishBufferReader r) {
        MessageItem item = new MessageItem(this, 2, 1);
        if (item.type == 1) {
            int count = r.readInt();
            item.colors = new int[count];
            item.offsets = new int[count];
            for (int i = 0; i < count; i++) {
                item.offsets[i] = r.readInt();
                item.colors[i] = r.readInt();
                if (item.colors[i] == 0) {
                    item.colors[i] = 15658717;
                } else {
                    item.colors[i] = 16737852;
                }
            }
        }
        item.text = r.readString();
        enqueueCopies(item, 3);
    }

    /**
     * Reads a message of the given kind and appends it at the end, behind everything waiting. For
     * kind 1 the string follows a count and that many offset and color-flag pairs, which
     * drawTextWithIcons later uses as highlight runs.
     */
    public final void addStreamMessageOfType(FishBufferReader r, int type) {
        MessageItem item = new MessageItem(this, type, 0);
        if (item.type == 1) {
            int count = r.readInt();
            item.colors = new int[count];
            item.offsets = new int[count];
            for (int i = 0; i < count; i++) {
                item.offsets[i] = r.readInt();
                item.colors[i] = r.readInt();
                // A zero flag maps to the base color that kind-0 markup uses, any other value to
                // the highlight color passed to drawMarkup.
                if (item.colors[i] == 0) {
                    item.colors[i] = 15658717;
                } else {
                    item.colors[i] = 16737852;
                }
            }
        }
        item.text = r.readString();
        // A full queue loses its oldest waiting item at index 1, never the head.
        if (messages.size() >= maxQueueSize) {
            messages.remove(1);
        }
        messages.add(item);
    }

    /**
     * The caller's type is stored as param, so removeByType can later drop these items by that
     * value.
     */
    public final void addTextMessage(String text, int type, int copies) {
        MessageItem item = new MessageItem(this, 2, type);
        item.text = text;
        enqueueCopies(item, copies);
    }

    public final void drawMessage(h g) {
        g.a(bgImage, 0, 0, 0);
        if (introActive) {
            // Ten intro frames, with offsets in pairs; on the tenth the flag clears and normal
            // drawing resumes on the next call.
            final int[] introOffsets = new int[]{-3, -3, -12, -12, -20, -20, 90, 90, 265, 265};
            int x = frameIndex < introOffsets.length ? GameUtils.scaleForDevice(introOffsets[frameIndex]) : 0;
            g.a(iconImage, x, 0, 0);
            frameIndex++;
            if (frameIndex >= introOffsets.length) {
                frameIndex = 0;
                introActive = false;
            }
        } else {
            if (!messages.isEmpty()) {
                MessageItem item = (MessageItem) messages.get(0);
                // Only kind-2 items get the slide-in and the lower text baseline; kinds 0 and 1
                // draw text at once.
                boolean isTextType = item.type == 2;
                int bgX;
                if (isTextType) {
                    if (slideDone) {
                        bgX = 0;
                        g.a(iconImage, bgX, 0, 0);
                    } else {
                        // Eight slide-in frames in pairs that overshoot around 0; no text is drawn
                        // until slideDone is set.
                        final int[] slideOffsets = new int[]{250, 250, -115, -115, 25, 25, -15, -15};
                        if (frameIndex < slideOffsets.length) {
                            bgX = GameUtils.scaleForDevice(slideOffsets[frameIndex]);
                            g.a(iconImage, bgX, 0, 0);
                        } else {
                            g.a(iconImage, 0, 0, 0);
                        }
                        frameIndex++;
                        if (frameIndex >= slideOffsets.length) {
                            frameIndex = 0;
                            slideDone = true;
                        }
                        // text starts on the frame after the slide-in finishes
                        return;
                    }
                }
                g.a(TextRenderer.fontSmall);
                int margin = GameUtils.scaleForDevice(25);
                int textY;
                if (isTextType) {
                    textY = GameUtils.scaleForDevice(7);
                } else {
                    textY = GameUtils.scaleForDevice(5);
                }
                // Text is confined to a band between a scaled 25-pixel margin on each side.
                int visibleWidth = screenWidth - (margin << 1);
                g.e(margin, textY, visibleWidth, TextRenderer.getLineSpacing(g));
                // Text starts at the right edge of the band and moves 3 pixels left per drawn
                // frame. With a margin of 25, a band 190 wide and text 100 wide, textX is 215 -
                // 3t, and the message counts as shown once 215 - 3t + 100 <= 25, at t = 97.
                int textX = margin + visibleWidth - scrollTicks * 3;
                if (isTextType) {
                    g.a(52074);
                    TextRenderer.drawTextDefault(g, item.text, textX, textY);
                } else if (item.type == 0) {
                    g.a(15658717);
                    TextRenderer.drawMarkup(g, item.text, textX, textY, 16737852);
                } else {
                    TextRenderer.drawTextWithIcons(g, item.text, textX, textY, item.offsets, item.colors);
                }
                g.b();
                scrollTicks++;
                // Drawing only marks the item; advance is what removes it.
                if (textX + TextRenderer.measureWidth(g, item.text) <= margin) {
                    item.shown = true;
                }
                g.a(TextRenderer.fontMedium);
            }
        }
    }

    /**
     * drawMessage depends on these; all three static fields end up referring to the same fetched
     * image.
     */
    public final void loadImages() {
        bgImage = resources.fetchImage(2060);
        barImage = bgImage;
        iconsImage = bgImage;
        iconImage = resources.fetchImage(2062);
    }

    /**
     * Empties the queue including the head, but leaves the scroll counter and animation flags
     * untouched.
     */
    public final void clearMessages() {
        messages.clear();
    }

    /**
     * Removes the head only after drawMessage has marked it shown, then restarts scrolling for the
     * next one. If a slide-in had completed and the next head is not kind 2, or the queue is now
     * empty, slideDone is cleared and the intro is started, so a later kind-2 head slides in
     * again.
     */
    public final void advance() {
        if (!messages.isEmpty() && ((MessageItem) messages.get(0)).shown) {
            messages.remove(0);
            scrollTicks = 0;
            if (slideDone) {
                if (messages.isEmpty() || ((MessageItem) messages.get(0)).type != 2) {
                    slideDone = false;
                    introActive = true;
                    frameIndex = 0;
                }
            }
        }
    }

    /** Same as drawMessage. */
    public final void draw(h g) {
        drawMessage(g);
    }

    /** Same as drawMessage. */
    public final void paint(h g) {
        drawMessage(g);
    }

    /** Same as advance. */
    public final void update() {
        advance();
    }
}
