/*
 * Plays a timed intro sequence and then hands control to the story scene. onEnter runs from the
 * constructor; it reads a title string and two ids from the given buffer and fetches all images.
 * render draws purely from the frame counter: a white fade-in, two portraits sliding horizontally
 * into opposite corners, a mirrored banner pair carrying the title and player name, an icon that
 * shrinks into place and then animates, and a closing zoom with bursts that fades to white. update
 * starts the sound after the first render and advances the counter; on the 57th update it pops the
 * screen.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroCard;
import com.fs.game.SoundManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;

public final class IntroScreen extends BaseScreen {
    private javax.microedition.lcdui.j title;
    private javax.microedition.lcdui.j subtitle;
    private javax.microedition.lcdui.j[] bursts;
    private javax.microedition.lcdui.j[] sprites;
    private javax.microedition.lcdui.j tagline;
    private javax.microedition.lcdui.j icon;
    private javax.microedition.lcdui.j banner;
    private AnimationPlayer anim;
    private javax.microedition.lcdui.j leftImage;
    private javax.microedition.lcdui.j rightImage;
    private boolean leftMirrored;
    private boolean rightMirrored;
    private String footer;
    private String titleText;
    private int frame;
    private int spriteFrame;
    /**
     * Set only when update paused music at the start, recording that music had been playing.
     */
    private boolean pending;
    public GrowableByteBuffer source;
    private final int maxFrames;
    private boolean shown;
    private boolean started;
    /**
     * Indexed by frame minus 50. Every scaled branch needs frame above 50, so only entries 1 to 5
     * are read, growing the zoom to 2.0 by frame 55.
     */
    final float[] scales;
    final int scaleStart;

    public IntroScreen(GrowableByteBuffer source) {
        this.maxFrames = 6;
        this.shown = false;
        this.started = false;
        this.scales = new float[]{1.0F, 1.2F, 1.4F, 1.6F, 1.8F, 2.0F};
        this.scaleStart = 50;
        this.active = true;
        this.stage = 5;
        this.source = source;
        // source must be assigned before this call because onEnter parses it immediately.
        this.onEnter();
    }

    @Override
    public final void render(javax.microedition.lcdui.h g) {
        // Lets update wait until a frame has actually been drawn before starting the sound.
        this.shown = true;
        GameUtils.setClipAndSize(g, 16777215);
        // Frames 0 to 55 draw content; at frame 56 only the setup call above runs.
        if (this.frame < 56) {
            if (this.frame != 0) {
                if (this.frame > 50) {
                    GameUtils.setClipAndSize(g, 0);
                    g.b(this.title, 0, this.colorDark >> 1, 36, this.scales[this.frame - 50]);
                    g.b(this.subtitle, 0, (this.colorDark >> 1) - GameUtils.scaleForDevice(1), 0, this.scales[this.frame - 50]);
                    g.b(this.tagline, this.colorLight >> 1, (this.colorDark >> 1) + GameUtils.scaleForDevice(10), 3, this.scales[this.frame - 50]);
                } else {
                    GameUtils.setClipAndSize(g, 0);
                    g.a(this.title, 0, this.colorDark >> 1, 36);
                    g.a(this.subtitle, 0, (this.colorDark >> 1) - GameUtils.scaleForDevice(1), 0);
                    g.a(this.tagline, this.colorLight >> 1, (this.colorDark >> 1) + GameUtils.scaleForDevice(10), 3);
                    // From frame 25 to 50, spriteFrame advances once per render, so each of the
                    // six sprites shows for two renders and the cycle wraps after 12.
                    if (this.frame > 24) {
                        if (!GameConfig.debugMode) {
                            g.b(this.sprites[this.spriteFrame >> 1], this.colorLight >> 1, this.colorDark >> 1, 3, 2.0F);
                        } else {
                            g.a(this.sprites[this.spriteFrame >> 1], this.colorLight >> 1, this.colorDark >> 1, 3);
                        }

                        ++this.spriteFrame;
                        if (this.spriteFrame >= this.sprites.length << 1) {
                            this.spriteFrame = 0;
                        }
                    }

                    // Fade-in from white over frames 1 to 3: frame 1 gives 85 * 255 / 100 = 216 as
                    // the alpha byte over white.
                    if (this.frame > 0 && this.frame < 4) {
                        int[] brightness = new int[]{85, 60, 20};
                        int overlay = brightness[this.frame - 1] * 255 / 100 << 24 | 16777215;
                        g.b(overlay);
                    }
                }
            }

            int margin;
            if (this.frame >= 4) {
                margin = GameUtils.scaleForDevice(195);
                int dstH = GameUtils.scaleForDevice(260);
                int dstX;
                // Each portrait is centered inside a box margin wide and dstH tall. The left box
                // starts at x 0 and ends at y colorDark. A portrait at least as large as the box
                // is placed at the box edge.
                if (this.leftImage.b() >= margin) {
                    dstX = 0;
                } else {
                    dstX = margin - this.leftImage.b() >> 1;
                }

                int dstY;
                if (this.leftImage.c() >= dstH) {
                    dstY = this.colorDark;
                } else {
                    dstY = this.colorDark - (dstH - this.leftImage.c() >> 1);
                }

                // The right box mirrors the left: it ends at x colorLight and starts at y 0.
                int rightX;
                if (this.rightImage.b() >= margin) {
                    rightX = this.colorLight;
                } else {
                    rightX = this.colorLight - (margin - this.rightImage.b() >> 1);
                }

                int rightY;
                if (this.rightImage.c() >= dstH) {
                    rightY = 0;
                } else {
                    rightY = dstH - this.rightImage.c() >> 1;
                }

                // both portraits slide in from the screen edges
                if (this.frame < 14) {
                    // Offsets shrink from 160 at frame 4 to 1 at frame 13, pulling the portraits
                    // toward each other; from frame 14 they rest in place.
                    margin = new int[]{160, 80, 40, 20, 10, 5, 4, 3, 2, 1}[this.frame - 4];
                    dstX += margin;
                    rightX -= margin;
                }

                if (this.frame > 50) {
                    float scale = this.scales[this.frame - 50];
                    int centerX = this.colorLight >> 1;
                    int centerY = this.colorDark >> 1;
                    // Each position is scaled away from the screen center: pos becomes center -
                    // (center - pos) * scale. margin and dstX are reused below to hold the scaled
                    // left y and right y.
                    int leftX = Math.round(centerX - (centerX - dstX) * scale);
                    margin = Math.round(centerY - (centerY - dstY) * scale);
                    rightX = Math.round(centerX - (centerX - rightX) * scale);
                    dstX = Math.round(centerY - (centerY - rightY) * scale);
                    if (this.leftMirrored) {
                        g.a(this.leftImage, leftX, margin, 36, scale);
                    } else {
                        g.b(this.leftImage, leftX, margin, 36, scale);
                    }

                    if (this.rightMirrored) {
                        g.a(this.rightImage, rightX, dstX, 24, scale);
                    } else {
                        g.b(this.rightImage, rightX, dstX, 24, scale);
                    }
                } else {
                    // Frames 4 to 50 draw the portraits at their unscaled positions; mirrored ones
                    // go through drawImageClipped.
                    if (this.leftMirrored) {
                        GameUtils.drawImageClipped(g, this.leftImage, 0, 0, this.leftImage.b(), this.leftImage.c(), 2, dstX, dstY, 36);
                    } else {
                        g.a(this.leftImage, dstX, dstY, 36);
                    }

                    if (this.rightMirrored) {
                        GameUtils.drawImageClipped(g, this.rightImage, 0, 0, this.rightImage.b(), this.rightImage.c(), 2, rightX, rightY, 24);
                    } else {
                        g.a(this.rightImage, rightX, rightY, 24);
                    }
                }
            }

            if (this.frame >= 4 && this.frame <= 50) {
                g.a(16777215);
                g.a(TextRenderer.fontLarge);
                int bannerY = GameUtils.scaleForDevice(3);
                int indent = GameUtils.scaleForDevice(25);
                // centers a text line vertically within the banner
                int textY = this.banner.c() - TextRenderer.getLineHeight(g) >> 1;
                int textIndent;
                int bannerX;
                // Frames 4 to 8 slide the banner and its text in: frame 4 gives bannerX 120 and
                // indent 50 + 30, frame 8 gives 24 and 10 + 30, all in scaled units.
                if (this.frame < 9) {
                    bannerX = GameUtils.scaleForDevice(120) / (this.frame - 4 + 1);
                    textIndent = GameUtils.scaleForDevice(50) / (this.frame - 4 + 1) + GameUtils.scaleForDevice(30);
                } else if (this.frame > 9) {
                    textIndent = GameUtils.scaleForDevice(8);
                    indent -= GameUtils.scaleForDevice(1) * (this.frame - 9);
                    if (indent < textIndent) {
                        bannerX = 0;
                    } else {
                        textIndent = indent;
                        bannerX = 0;
                    }
                } else {
                    textIndent = indent;
                    bannerX = 0;
                }

                g.a(this.banner, bannerX, bannerY, 0);
                // The second banner is drawn at the point reflection of the first through the
                // screen center, so the title sits at the top and the footer at the bottom.
                GameUtils.drawImageClipped(g, this.banner, 0, 0, this.banner.b(), this.banner.c(), 2, this.colorLight - bannerX, this.colorDark - bannerY, 40);
                TextRenderer.drawText(g, this.titleText, bannerX + textIndent, bannerY + textY);
                // The footer is right-aligned against the lower banner, keeping the same indent as
                // the title.
                int footerX = this.colorLight - bannerX - textIndent - TextRenderer.measureWidth(g, this.footer);
                int footerY = this.colorDark - bannerY - textY;
                TextRenderer.drawText(g, this.footer, footerX, footerY - TextRenderer.getLineHeight(g));
                // Restores the medium font after the banner text switched to the large one.
                g.a(TextRenderer.fontMedium);
            }

            if (this.frame >= 16) {
                margin = (this.colorLight >> 1) - GameUtils.scaleForDevice(20);
                int iconY = (this.colorDark >> 1) - GameUtils.scaleForDevice(20);
                // Icon stages: frames 16 to 19 draw it at 2.2 down to 1.2 times, frame 20 at its
                // natural size, frames 21 to 50 run the animation, and frames 51 to 55 draw a
                // scaled animation frame.
                if (this.frame > 50) {
                    this.anim.drawSizedScaled(g, 0, 7, margin, iconY, this.scales[this.frame - 50]);
                } else if (this.frame == 20) {
                    g.a(this.icon, margin, iconY, 3);
                } else if (this.frame < 20) {
                    float[] multipliers = new float[]{2.2F, 1.8F, 1.4F, 1.2F};
                    g.b(this.icon, margin, iconY, 3, multipliers[this.frame - 16]);
                } else {
                    this.anim.draw(g, margin, iconY);
                    // Once finished, the animation stops advancing but its current frame is still
                    // drawn.
                    if (!this.anim.isFinished()) {
                        this.anim.nextFrame();
                    }
                }
            }

            int index;
            // Frame 50 uses the first burst, frames 51 to 52 the second, and 53 to 55 the third.
            // Debug mode draws them without the 2.0 factor.
            if (this.frame >= 50) {
                index = this.frame - 50;
                if (!GameConfig.debugMode) {
                    if (index == 0) {
                        g.b(this.bursts[0], 0, (this.colorDark >> 1) + GameUtils.scaleForDevice(90) - this.bursts[0].c(), 6, 2.0F);
                    } else if (index <= 2) {
                        g.b(this.bursts[1], this.colorLight >> 1, this.colorDark >> 1, 3, 2.0F);
                    } else {
                        g.b(this.bursts[2], this.colorLight >> 1, this.colorDark >> 1, 3, 2.0F);
                    }
                } else if (index == 0) {
                    g.a(this.bursts[0], 0, (this.colorDark >> 1) + GameUtils.scaleForDevice(90), 36);
                } else if (index <= 2) {
                    g.a(this.bursts[1], this.colorLight >> 1, this.colorDark >> 1, 3);
                } else {
                    g.a(this.bursts[2], this.colorLight >> 1, this.colorDark >> 1, 3);
                }

                // Fade-out to white: index 3 gives 45 * 255 / 100 = 114 as the alpha, rising to
                // 204 at frame 55.
                int[] alphas = new int[]{10, 20, 30, 45, 60, 80};
                margin = alphas[index] * 255 / 100 << 24 | 16777215;
                g.b(margin);
            }

        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int length) {
        return false;
    }

    @Override
    public final void onEnter() {
        // Reads in a fixed order: a string, three skipped ints, the right portrait image id, two
        // skipped ints, then the id passed to HeroCard.
        FishBufferReader reader = new FishBufferReader(this.source.data);
        this.footer = this.player.playerName;
        this.titleText = reader.readString();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        int imageId1 = reader.readInt();
        reader.readInt();
        reader.readInt();

        int imageId2 = reader.readInt();
        this.rightImage = this.resourceManager.getImage(imageId1);
        // The left portrait always comes from the player's first slot.
        this.leftImage = this.resourceManager.getImage(this.player.slots[0].baseImageId);

        this.title = this.resourceManager.getImage(2849);
        this.subtitle = this.resourceManager.getImage(2850);
        this.sprites = new javax.microedition.lcdui.j[6];
        int index;
        for (index = 0; index < this.sprites.length; ++index) {
            this.sprites[index] = this.resourceManager.getImage(2851 + index);
        }
        this.tagline = this.resourceManager.getImage(2860);
        this.bursts = new javax.microedition.lcdui.j[3];
        for (index = 0; index < this.bursts.length; ++index) {
            this.bursts[index] = this.resourceManager.getImage(2857 + index);
        }
        this.banner = this.resourceManager.getImage(2861);
        this.icon = this.resourceManager.getImage(2863);

        this.anim = new AnimationPlayer(2864, 2865, 0);

        this.started = false;

        // The left portrait is flagged mirrored when the first slot's dataPos is 1; the right one
        // when the card built from the second id has dataPos 2.
        this.leftMirrored = this.player.slots[0].dataPos == 1;
        HeroCard card = new HeroCard(imageId2);
        this.rightMirrored = card.dataPos == 2;
    }

    @Override
    public final void onResume() {
        // Calls prepare sixteen times, matching the sixteen getImage calls in onEnter, and drops
        // the image and animation references.
        this.resourceManager.prepare();
        this.resourceManager.prepare();

        int index;
        for (index = 0; index < this.sprites.length; ++index) {
            this.resourceManager.prepare();
            this.sprites[index] = null;
        }

        for (index = 0; index < this.bursts.length; ++index) {
            this.resourceManager.prepare();
            this.bursts[index] = null;
        }

        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();

        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.title = null;
        this.subtitle = null;
        this.banner = null;
        this.sprites = null;
        this.bursts = null;
        this.icon = null;
        this.leftImage = null;
        this.rightImage = null;
        if (this.anim != null) {
            this.anim = null;
        }

    }

    @Override
    public final void update() {
        // Runs once, on the first update after a render. Music is paused only if it was on, and
        // sound 6 plays either way.
        if (this.shown && !this.started) {
            this.started = true;
            if (SoundManager.musicOn) {
                this.pending = true;
                this.canvasRenderer.pauseMusic();
            }

            this.canvasRenderer.playSound(6);
        }

        ++this.frame;
        // frame counts every update whether or not the start block ran, so the pop happens on the
        // 57th update.
        if (this.frame > 56) {
            GameLoader.popScreen();
            ((StoryScene) GameConfig.uiManager).start();
        }

    }

    @Override
    public final void run() {
    }
}
