/*
 * Singleton holding fixed per-frame offset and scale tables plus five left and five right
 * SpriteFrameData poses. The tables are built with the instance and are package-visible, while the
 * pose arrays stay null until loadPoses runs, so getPose must come after it.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

public final class PoseTable
{
    private static PoseTable instance;
    private SpriteFrameData[] leftPoses;
    private SpriteFrameData[] rightPoses;
    final int[] frameOffsetX;
    final float[] frameScaleX;
    final int[] frameOffsetY;
    final float[] frameScaleY;
    final int[] hitOffsetX;
    final float[] hitScale;
    final int[] shakeOffsetX;
    final float[] shakeScale;
    final int[] fallOffsetX;
    final float[] fallScaleX;
    final int[] fallOffsetY;
    final float[] fallScaleY;
    final int[] spinOffsetX;
    final float[] spinScale;
    final int[] spinOffsetY;
    final float[] spinScaleY;
    final int[] bounceOffsetX;
    final int[] bounceOffsetY;
    
    /**
     * The tables come in pairs of equal length: frameOffsetX and frameScaleX have 18 entries,
     * frameOffsetY and frameScaleY 16, hit 10, shake 12, fall 12, spin 8 and bounce 16. An index
     * valid for one member of a pair is therefore valid for the other.
     */
    private PoseTable() {
        this.frameOffsetX = new int[] { 0, 0, -5, -7, -11, -16, -23, -25, 15, 15, 15, 15, -8, -8, 3, 3, 0, 0 };
        this.frameScaleX = new float[] { 1.0f, 1.0f, 1.02f, 1.02f, 1.04f, 1.04f, 1.07f, 1.07f, 1.1f, 0.92f, 1.1f, 0.92f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
        this.frameOffsetY = new int[] { 0, 0, -4, -4, -7, -7, -7, -7, 12, 12, 12, 12, -8, -8, 3, 3 };
        this.frameScaleY = new float[] { 1.0f, 1.0f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 0.95f, 0.84f, 0.95f, 0.84f, 0.98f, 1.15f, 1.0f, 1.0f };
        this.hitOffsetX = new int[] { -40, 40, -25, 25, -6, 6, 4, -4, -2, 2 };
        this.hitScale = new float[] { 0.8f, 0.6f, 0.7f, 0.5f, 0.9f, 0.9f, 1.0f, 1.0f, 1.0f, 1.0f };
        this.shakeOffsetX = new int[] { -10, -10, -16, 16, -20, 20, -6, 6, 4, -4, -2, 2 };
        this.shakeScale = new float[] { 0.4f, 0.4f, 0.5f, 0.5f, 0.4f, 0.4f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
        this.fallOffsetX = new int[] { 0, 0, -23, 0, -23, 0, -23, 0, -5, 0, 0, 0 };
        this.fallScaleX = new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.95f, 0.95f, 0.95f, 0.95f };
        this.fallOffsetY = new int[] { 0, 0, -8, 0, -8, 0, -8, 0, 1, -1, -1, 1 };
        this.fallScaleY = new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
        this.spinOffsetX = new int[] { 4, 0, -3, 0, 2, 0, -1, 0 };
        this.spinScale = new float[] { 1.0f, 1.0f, 1.04f, 1.04f, 1.0f, 1.0f, 1.0f, 1.0f };
        this.spinOffsetY = new int[] { 4, 0, 0, 0, 4, 0, -3, 0 };
        this.spinScaleY = new float[] { 1.0f, 1.0f, 1.1f, 1.1f, 1.0f, 1.0f, 1.0f, 1.0f };
        this.bounceOffsetX = new int[] { 0, 0, -10, 0, 0, 0, 10, 0, 0, 0, -10, 0, 0, 0, 10, 0 };
        this.bounceOffsetY = new int[] { 0, 0, -5, 0, 0, 0, 5, 0, 0, 0, -5, 0, 0, 0, 5, 0 };
    }
    
    public static PoseTable getInstance() {
        if (PoseTable.instance == null) {
            PoseTable.instance = new PoseTable();
        }
        return PoseTable.instance;
    }
    
    /**
     * index must be between 0 and 4, the size of both pose arrays; left picks leftPoses, otherwise
     * rightPoses.
     */
    public final SpriteFrameData getPose(final boolean left, final int index) {
        SpriteFrameData spriteFrameData;
        if (left) {
            spriteFrameData = this.leftPoses[index];
        }
        else {
            spriteFrameData = this.rightPoses[index];
        }
        return spriteFrameData;
    }
    
    /**
     * Reads two groups, each prefixed by a byte count, building one SpriteFrameData per record
     * from the reader. It then builds the five fixed poses for each side from this table, passing
     * the side flag and the index.
     */
    public final void loadPoses(final FishBufferReader fishBufferReader) {
        // The records read here are not kept
        for (int count = fishBufferReader.readByte(), i = 0; i < count; ++i) {
            new SpriteFrameData(this, fishBufferReader);
        }
        for (int count = fishBufferReader.readByte(), i = 0; i < count; ++i) {
            new SpriteFrameData(this, fishBufferReader);
        }
        // Both arrays are replaced on every call, so calling loadPoses again rebuilds all ten
        // poses.
        this.leftPoses = new SpriteFrameData[5];
        this.rightPoses = new SpriteFrameData[5];
        for (int i = 0; i < 5; ++i) {
            this.leftPoses[i] = new SpriteFrameData(this, true, i);
            this.rightPoses[i] = new SpriteFrameData(this, false, i);
        }
    }
}
