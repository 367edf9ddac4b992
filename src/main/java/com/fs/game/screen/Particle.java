/*
 * Moves one drifting particle inside a box that runs from -spread to spread on both axes around an
 * origin. The constructor picks a random kind, start point, rise speed, drift speed and jitter
 * timer. step is then called once per frame until the particle leaves through the top or the left
 * and sets dead; removing dead particles is left to the caller.
 */
package com.fs.game.screen;

import com.fs.game.tools.GameUtils;

final class Particle {
    int driftSpeed;
    int riseSpeed;
    final AccountScreen screen;
    int timer;
    int posY;
    int kind;
    int posX;

    private Particle(AccountScreen outer, boolean fromBottom) {
        this.screen = outer;
        this.kind = GameUtils.nextRandom(0, 5);

        // A particle from the bottom starts on the bottom edge or the right edge. x is drawn up to
        // 1.5 times spread, and any amount past spread is moved onto y. For example, with spread
        // 100 and x 130, the start becomes x 100 and y 70.
        if (fromBottom) {
            this.posX = GameUtils.nextRandom(-AccountScreen.spread, 3 * AccountScreen.spread / 2);
            this.posY = AccountScreen.spread;

            if (this.posX > AccountScreen.spread) {
                this.posY -= this.posX - AccountScreen.spread;
                this.posX = AccountScreen.spread;
            }
        } else {
            this.posX = GameUtils.nextRandom(-AccountScreen.spread, AccountScreen.spread);
            this.posY = GameUtils.nextRandom(-AccountScreen.spread, AccountScreen.spread);
        }

        this.riseSpeed = GameUtils.nextRandom(AccountScreen.minRiseSpeed, AccountScreen.maxRiseSpeed);
        this.driftSpeed = GameUtils.nextRandom(AccountScreen.minDriftSpeed, AccountScreen.maxDriftSpeed);
        // Sets the number of frames before the first sideways jitter.
        this.timer = GameUtils.nextRandom(4, 8);
    }

    Particle(AccountScreen outer, boolean fromBottom, byte unused) {
        this(outer, fromBottom);
    }

    boolean dead;

    // Moves the particle one frame; every few frames a random sideways jitter is added.
    // The particle is marked dead once it leaves the area.
    static void step(Particle particle) {
        int jitter = 0;

        // The timer counts down each frame. At zero it adds a jitter within plus or minus
        // AccountScreen.scale(1) and rearms with a new 4 to 8 frame wait.
        if (particle.timer == 0) {
            int range = AccountScreen.scale(1);
            jitter = GameUtils.nextRandom(-range, range);
            particle.timer = GameUtils.nextRandom(4, 8);
        } else {
            particle.timer--;
        }

        particle.posX += jitter + particle.driftSpeed;
        particle.posY -= particle.riseSpeed;

        // Only leaving through the top or left edge kills the particle; going past the right or
        // bottom edge does not.
        if (particle.posY < -AccountScreen.spread || particle.posX < -AccountScreen.spread) {
            particle.dead = true;
        }
    }
}
