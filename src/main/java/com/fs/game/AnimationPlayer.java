package com.fs.game;

import com.fs.game.animation.Animation;
import com.fs.game.tools.ResourceDownloader;
import javax.microedition.lcdui.h;

public final class AnimationPlayer {
    public int frame;
    public int lastFrame;
    public int tick;
    public int frameDuration;
    TableCache registry = TableCache.getInstance();
    public int group;
    public int index;
    public int sequence;
    PairTable script;

    public AnimationPlayer() {
    }

    public AnimationPlayer(int group, int index) {
        ResourceDownloader.getInstance().fetchData(group, index);
        this.group = group;
        this.index = index;
        this.sequence = 0;
        // The fields must be set first, since reset reads group, index and sequence.
        reset();
        script = (PairTable) registry.tables.get(group);
    }

    public AnimationPlayer(int group, int index, int sequence) {
        ResourceDownloader.getInstance().getData(group, index);
        this.group = group;
        this.index = index;
        this.sequence = sequence;
        reset();
        script = (PairTable) registry.tables.get(group);
    }

    /**
     * Stored durations are scaled to ticks: zero is raised to 1, then the value is doubled, so a
     * duration of 3 gives 6 ticks and 0 gives 2.
     */
    private void computeFrameDuration() {
        Animation animation = ResourceDownloader.getInstance().getData(group, index);
        int seq = this.sequence;
        int f = this.frame;
        frameDuration = animation.clips[seq].parts[f].type;
        if (frameDuration == 0) {
            frameDuration = 1;
        }
        frameDuration <<= 1;
    }

    // Frames with a hit box shake the screen: the pending size alternates every tick.
    private void applyFrameEffect() {
        Animation animation = ResourceDownloader.getInstance().getData(group, index);
        int seq = this.sequence;
        int f = this.frame;
        boolean hasHitBox = animation.clips[seq].parts[f].frame.hitBox != null;
        if (hasHitBox) {
            if ((this.tick & 1) == 0) {
                GameLoader.setPendingSize(3, 3);
            } else {
                GameLoader.setPendingSize(-3, -3);
            }
        }
    }
    public final void clearFrame() {
        ResourceDownloader.getInstance().getData(group, index).clearTint();
    }

    public final void setRegion(float r, float g, float b, float a) {
        ResourceDownloader.getInstance().getData(group, index).setTint(r, g, b, a);
    }

    public final void drawAt(h g, int x, int y) {
        ResourceDownloader.getInstance().getData(group, index).draw(g, sequence, frame, x, y);
    }

    public final void drawAtScaled(h g, int x, int y, float scale) {
        ResourceDownloader.getInstance().getData(group, index).drawScaled(g, sequence, frame, x, y, scale);
    }

    /**
     * Always draws frame 0 of the given sequence, not the current frame.
     */
    public final void drawRotated(h g, int seqIdx, int x, int y, float scale) {
        ResourceDownloader.getInstance().getData(group, index).drawFlippedScaled(g, seqIdx, 0, x, y, scale);
    }

    public final void drawSized(h g, int x, int y, int w2, int h2) {
        ResourceDownloader.getInstance().getData(group, index).draw(g, x, y, w2, h2);
    }

    public final void drawSizedScaled(h g, int x, int y, int w2, int h2, float scale) {
        ResourceDownloader.getInstance().getData(group, index).drawScaled(g, x, y, w2, h2, scale);
    }

    public final void reset() {
        Animation animation = ResourceDownloader.getInstance().getData(group, index);
        frame = 0;
        tick = 0;
        lastFrame = animation.clips[this.sequence].parts.length - 1;
        computeFrameDuration();
    }

    public final void drawScaled(h g, int x, int y, float flip) {
        ResourceDownloader.getInstance().getData(group, index).drawFlippedScaled(g, this.sequence, frame, x, y, flip);
    }

    public final void advance() {
        tick += 1;
        if (tick < frameDuration) {
            applyFrameEffect();
            return;
        }
        tick = 0;
        // On the last frame the tick still wraps to 0 but the frame stays put, so advance alone
        // holds the last frame.
        if (frame < lastFrame) {
            if (this.script != null) {
                // A shared script uses its first entry for every sequence.
                int soundId = this.script.keys[0];
                int soundFrame = this.script.values[0];
                // A sequence beyond the script's arrays falls back to entry 0.
                if (!this.script.compressed && this.sequence < this.script.keys.length) {
                    soundId = this.script.keys[this.sequence];
                    soundFrame = this.script.values[this.sequence];
                }
                // The sound fires as playback leaves its frame, before the increment; a sound set
                // for the last frame never plays.
                if (soundFrame == frame) {
                    SoundManager.getInstance().playSound(soundId);
                }
            }
            frame += 1;
            computeFrameDuration();
            applyFrameEffect();
        }
    }

    /**
     * Restarts from frame 0 once the last tick of the last frame is reached, so repeated calls
     * loop the sequence.
     */
    public final void step() {
        if (isAtLastFrame()) {
            reset();
        } else {
            advance();
        }
    }

    /**
     * True only on the final tick of the final frame; with frameDuration 4 that is tick 3 of
     * lastFrame.
     */
    public final boolean isAtLastFrame() {
        return frame == lastFrame && tick == frameDuration - 1;
    }

    public final boolean isFrameFlagged() {
        Animation animation = ResourceDownloader.getInstance().getData(group, index);
        int seq = this.sequence;
        int f = this.frame;
        return animation.clips[seq].parts[f].frame.hasOffset;
    }

    /**
     * Frame 0 of the given sequence, mirrored and scaled: the same as the five-argument
     * drawRotated. StoryScene draws the right-hand copy of a cutscene effect with it.
     */
    public final void drawSequenceFlipped(h g, int seqIdx, int x, int y, float scale) {
        drawRotated(g, seqIdx, x, y, scale);
    }

    /**
     * The current frame of the current sequence, mirrored about x and scaled. StoryScene draws the
     * mirrored right-hand copy of a sprite with it.
     */
    public final void drawRotated(h g, int x, int y, float scale) {
        ResourceDownloader.getInstance().getData(group, index).drawFlippedScaled(g, this.sequence, frame, x, y, scale);
    }

    /** Same as drawAt: the current frame of the current sequence. */
    public final void draw(h g, int x, int y) {
        drawAt(g, x, y);
    }

    /** Frame frameIdx of sequence seqIdx, whatever the current sequence and frame are. */
    public final void drawFrame(h g, int seqIdx, int frameIdx, int x, int y) {
        ResourceDownloader.getInstance().getData(group, index).draw(g, seqIdx, frameIdx, x, y);
    }

    /** Same as reset: back to frame 0 of the current sequence. */
    public final void restart() {
        reset();
    }

    /** Same as isAtLastFrame. */
    public final boolean isFinished() {
        return isAtLastFrame();
    }

    /** Same as advance: one tick, holding the last frame once it is reached. */
    public final void nextFrame() {
        advance();
    }

    /** Same as advance. */
    public final void tick() {
        advance();
    }
}
