/*
 * Runs a short number popup for a ShakeScreen. advance counts ticks and marks the effect done once
 * the count passes 32. draw shows nothing for the first 16 ticks, then moves the badge and number
 * up through eight two-tick steps and fades them over the last two steps.
 */
package com.fs.game.screen;

import com.fs.game.PanelRenderer;
import com.fs.game.tools.GameUtils;

final class BounceEffect {
    public boolean done;
    final ShakeScreen owner;
    int index;
    int tick;

    public BounceEffect(ShakeScreen owner, int index) {
        this.owner = owner;
        this.index = index;
        this.tick = 0;
    }

    static void advance(BounceEffect effect) {
        effect.tick++;
        if (effect.tick > 32) {
            effect.done = true;
        }
    }

    static void draw(BounceEffect effect, javax.microedition.lcdui.h g) {
        if (effect.tick >= 16) {
            // Each step lasts two ticks: tick 21 gives (21 - 16) >> 1 = 2.
            int step = effect.tick - 16 >> 1;
            int[] badgeFrames = {0, 1, 0, 0, 0, 0, 2, 3};
            int[] baseY = {246, 252, 246, 240, 230, 216, 198, 176};
            float[] fades = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.7F, 0.3F};
            // Tick 32 gives step 8, which is out of range, so nothing is drawn on the last tick
            // before done is set.
            if (step >= 0 && step < baseY.length) {
                javax.microedition.lcdui.j digits;
                // Step 1 uses the highlight digits and matches baseY's largest value, 252.
                if (step == 1) {
                    digits = effect.owner.highlightDigits;
                } else {
                    digits = effect.owner.digits;
                }
                int digitCount = GameUtils.digitCount(effect.index);
                // the digit strip holds the ten digits side by side
                int digitWidth = digits.b() / 10;
                // the badge image holds four frames side by side
                int badgeWidth = effect.owner.badge.b() >> 2;
                int badgeHeight = effect.owner.badge.c();
                // The shift binds after the subtraction, so the badge-plus-digits row is centered
                // on colorLight.
                int x = UiConstants.colorLight - (digitCount * digitWidth + badgeWidth) >> 1;
                int y = GameUtils.scaleForDevice(baseY[step]) - digits.c();
                int badgeFrame = badgeFrames[step];
                GameUtils.drawRegion(g, effect.owner.badge, x, (digits.c() - badgeHeight >> 1) + y, badgeWidth * badgeFrame, 0, badgeWidth, badgeHeight);
                float fade = fades[step];
                PanelRenderer.drawNumberAlpha(g, digits, effect.index, x + badgeWidth, y, digitWidth, 0, fade);
            }
        }
    }
}
