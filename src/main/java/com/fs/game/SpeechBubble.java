/*
 * Represents one line of a dialog. Type 0 is drawn as a centered bubble with wrapped text and a
 * close marker. Other types show an icon with a label and an avatar whose intro animation plays
 * through before the text appears. startTyping must run first to set the line count and the
 * animating flag. isRevealed and advance page the text three lines at a time for DialogPanel. The
 * static images and players used here belong to DialogPanel, so its build must have run.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class SpeechBubble {
    /**
     * Compared with side to decide which icons drawBubble draws through drawImageClipped.
     */
    public int kindNone;
    public int kindPlain;
    public int kindHighlight;
    public int type;
    public String text;
    public j icon;
    public int iconId;
    public int side;
    public boolean mirrored;
    public boolean animating;
    public int frameIndex;
    public int cost;
    public String label;
    /**
     * Number of wrapped lines scrolled past; it grows by three with each advance.
     */
    private int scrollOffset;
    private int lineCount;
    /**
     * Wrap width for non-zero types; type 0 wraps at scaled 224 instead.
     */
    private final int barWidth = GameUtils.scaleForDevice(154);
    private final int maxLines = 3;
    private TextRenderer renderer;

    public SpeechBubble() {
        renderer = TextRenderer.getInstance();
        kindNone = 0;
        kindPlain = 1;
        kindHighlight = 2;
    }

    public final void startTyping() {
        // Lines are counted with spacing 4, the same spacing drawBody uses, and spacing is set
        // back to 1 afterwards.
        TextRenderer.setSpacing(4);
        int wrapW = barWidth;
        if(type == 0)
            wrapW = GameUtils.scaleForDevice(224);
        lineCount = TextRenderer.countLines(TextRenderer.fontMedium, text, wrapW);
        scrollOffset = 0;
        // Only non-zero types play the avatar intro before showing text.
        animating = type != 0;
        TextRenderer.setSpacing(1);
    }

    public final void drawBubble(h g) {
        if(type == 0 || icon == null)
            return;
        int pad = GameUtils.scaleSize(10);
        int y = UiConstants.colorDark - GameUtils.scaleForDevice(45);
        int y1 = y - GameUtils.scaleSize(2);
        int arrowWidth = DialogPanel.arrowImage.b();
        int arrowHeight = DialogPanel.arrowImage.c();
        int labelWidth = TextRenderer.measureWidth(g, label);
        int maxW = GameUtils.scaleForDevice(235);
        // y moves by icon.c() - maxW; with maxW 235 and icon.c() 260, for example, y grows by 25.
        if(icon.c() > maxW)
            y = (UiConstants.colorDark - GameUtils.scaleForDevice(45)) - (maxW - icon.c());
        g.a(15520867);
        // Type 1 or mirrored bubbles measure from the left edge at pad, and the others measure
        // from UiConstants.colorLight - pad.
        if(type == 1 || mirrored)
        {
            int iconX;
            // A wide icon is shifted by half the difference from the arrow; with pad 10,
            // arrowWidth 60 and icon.b() 100, iconX = 10 + (-40 >> 1) = -10.
            if(icon.b() > (pad << 1) + arrowWidth)
                iconX = pad + (arrowWidth - icon.b() >> 1);
            else
                iconX = pad;
            // A side equal to kindPlain on the left, or kindHighlight on the right, goes through
            // drawImageClipped with argument 2.
            if(side == kindPlain)
                GameUtils.drawImageClipped(g, icon, 0, 0, icon.b(), icon.c(), 2, iconX, y, 36);
            else
                g.a(icon, iconX, y, 36);
            g.a(DialogPanel.arrowImage, pad, y1, 36);
            TextRenderer
            .drawText(g, label, ((arrowWidth - labelWidth) >> 1) + pad, y1 - ((TextRenderer.getLineHeight(g) + arrowHeight) >> 1));
        } else
        {
            int iconX;
            if(icon.b() > (pad << 1) + arrowWidth)
                iconX = (UiConstants.colorLight - pad) - (arrowWidth - icon.b() >> 1);
            else
                iconX = UiConstants.colorLight - pad;
            if(side == kindHighlight)
                GameUtils.drawImageClipped(g, icon, 0, 0, icon.b(), icon.c(), 2, iconX, y, 40);
            else
                g.a(icon, iconX, y, 40);
            int arrowX = UiConstants.colorLight - pad;
            g.a(DialogPanel.arrowImage, arrowX, y1, 40);
            TextRenderer
            .drawText(
            g,
            label,
            arrowX - ((arrowWidth + labelWidth) >> 1),
            y1 - ((TextRenderer.getLineHeight(g) + arrowHeight) >> 1));
        }
    }

    public final void drawBody(h g) {
        if(type == 0)
        {
            int y = UiConstants.colorDark - GameUtils.scaleForDevice(295);
            g.a(DialogPanel.bubbleImage, UiConstants.colorLight >> 1, y, 17);
            g.a(16043637);
            // One line is placed by measured offsets within bubbleImage. More lines go into a box
            // of at most three line spacings.
            if(lineCount == 1)
            {
                TextRenderer.drawTextDefault(g, text, (
                UiConstants.colorLight - TextRenderer.measureWidth(g, text) >> 1),
                y + (DialogPanel.bubbleImage.c() - TextRenderer.getLineHeight(g) >> 1));
            } else
            {
                TextRenderer.setSpacing(4);
                int lineSpacing = TextRenderer.getLineSpacing(g);
                int boxW = GameUtils.scaleForDevice(224);
                int boxH = lineCount * lineSpacing;
                if(lineCount > 3)
                    boxH = lineSpacing * 3;
                int boxX = UiConstants.colorLight - boxW >> 1;
                int boxY = y + (DialogPanel.bubbleImage.c() - boxH >> 1) - GameUtils.scaleForDevice(2);
                g.e(boxX, boxY, boxW, boxH);
                TextRenderer.drawWrappedDefault(g, text, boxX, boxY - lineSpacing * scrollOffset);
                g.b();
                TextRenderer.setSpacing(1);
            }
            DialogPanel.closeButton.drawAt(g, GameUtils.scaleForDevice(260), y + GameUtils.scaleForDevice(78));
            DialogPanel.closeButton.step();
        } else
        {
            int iconX = GameUtils.scaleForDevice(125);
            if(type == 1 || mirrored)
                iconX = UiConstants.colorLight - iconX;
            int y = UiConstants.colorDark - GameUtils.scaleForDevice(310);
            AnimationPlayer avatarAnim = DialogPanel.avatarButton;
            avatarAnim.drawAt(g, iconX, y);
            // While animating, the avatar plays to its last frame, then switches to sequence
            // frameIndex and stops animating. Text appears from the next draw, and DialogPanel
            // accepts page taps only after that.
            if(animating)
            {
                if(avatarAnim.isAtLastFrame())
                {
                    avatarAnim.sequence = frameIndex;
                    avatarAnim.reset();
                    animating = false;
                } else
                {
                    avatarAnim.advance();
                }
            } else
            {
                g.a(0xfff3c1);
                TextRenderer.setSpacing(4);
                int lineSpacing = TextRenderer.getLineSpacing(g);
                int boxH = lineCount * lineSpacing;
                if(lineCount > 3)
                    boxH = lineSpacing * 3;
                // The text box is centered on the avatar's x.
                int boxX = iconX - (barWidth >> 1);
                int boxY = y - (boxH >> 1) - GameUtils.scaleForDevice(6);
                g.e(boxX, boxY, barWidth, boxH);
                TextRenderer.drawWrappedDefault(g, text, boxX, boxY - lineSpacing * scrollOffset);
                g.b();
                TextRenderer.setSpacing(1);
                DialogPanel.closeButton.drawAt(g, iconX + GameUtils.scaleForDevice(69), y + GameUtils.scaleForDevice(30));
                DialogPanel.closeButton.step();
            }
        }
    }

    // True once the last page of at most three lines is shown.
    public final boolean isRevealed() {
        return lineCount <= 3 || scrollOffset + 3 >= lineCount;
    }

    public final void advance() {
        // There is no upper bound here; DialogPanel calls this only while isRevealed is false.
        scrollOffset += 3;
    }
}
