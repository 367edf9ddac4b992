/*
 * Draws framed panels and digit images, and formats tick counts as text. Images come from
 * ResourceDownloader ids through loadImages, which has to run before any instance draw method, and
 * releaseImages drops them; one shared instance is reached through getInstance. drawFrame tiles
 * edge images around four corner images, and drawPanel draws the panel background cut or padded to
 * the requested height. Every other instance draw method ends in one of these two. The static
 * digit methods cut each digit from a digits image at digit × digitWidth, and the format methods
 * count ten ticks per second.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class PanelRenderer {
    // UI dimensions
    private final int width = UiConstants.colorLight;
    private final int height = UiConstants.colorDark;

    // Utilities
    TextRenderer settings = TextRenderer.getInstance();
    ResourceDownloader loader = ResourceDownloader.getInstance();

    // Main panel images
    public j ornament;
    public j panelLeft;
    public j panelRight;

    // Frame images
    private j panelBg;
    private j titleTop;
    private j titleBottom;
    private j bodyTop;
    private j bodyBg;
    private boolean loaded;

    // Buttons
    private j[] buttons = new j[4];

    private static PanelRenderer instance;

    private PanelRenderer() {}

    public static PanelRenderer getInstance() {
        if (instance == null) {
            instance = new PanelRenderer();
        }
        return instance;
    }

    // Draw border frame with corner buttons
    public final void drawFrame(h graphics, int top, int frameHeight) {
        // buttons[0] must already be loaded by loadImages or loadFrames. Its b() and c() less 4
        // give the corner size, and the inner spans are what remains after two corners.
        int cornerWidth = this.buttons[0].b() - 4;
        int cornerHeight = this.buttons[0].c() - 4;
        int bodyY = top + cornerHeight;
        int innerWidth = this.width - (cornerWidth << 1);
        int innerHeight = frameHeight - (cornerHeight << 1);

        this.bodyTop.b();
        int tileHeight = this.bodyTop.c();

        // Ceiling division: innerHeight 100 with tileHeight 20 gives 100 / 16 = 6, and 96 < 100
        // adds a seventh row. Rows are then placed every tileHeight - 2, so each overlaps the one
        // before.
        int rows = innerHeight / (tileHeight - 4);
        if((tileHeight - 4) * rows < innerHeight) {
            ++rows;
        }

        // Each tiling loop runs between e(...) on the strip it fills and a b() call; on every row
        // the edge tiles go at x 0 and x width.
        graphics.e(0, bodyY, this.width, innerHeight);

        for(int row = 0; row < rows; ++row) {
            graphics.a(this.bodyTop, 0, bodyY + (tileHeight - 2) * row, 0);
            graphics.a(this.bodyBg, this.width, bodyY + (tileHeight - 2) * row, 24);
        }

        graphics.b();
        int tileWidth = this.titleTop.b();
        this.titleTop.c();

        // Same rounding for columns across innerWidth. Each column puts titleTop at y top and
        // titleBottom at top + frameHeight, starting just right of the left corner.
        int columns = innerWidth / (tileWidth - 4);
        if((tileWidth - 4) * columns < innerWidth) {
            ++columns;
        }

        graphics.e(cornerWidth, top, innerWidth, frameHeight);

        for(int column = 0; column < columns; ++column) {
            graphics.a(this.titleTop, cornerWidth + (tileWidth - 2) * column, top, 20);
            graphics.a(this.titleBottom, cornerWidth + (tileWidth - 2) * column, top + frameHeight, 36);
        }

        graphics.b();
        // The corners are drawn last, over the tiles, at x 0 or width and y top or top +
        // frameHeight.
        graphics.a(this.buttons[0], 0, top, 0);
        graphics.a(this.buttons[1], this.width, top, 24);
        graphics.a(this.buttons[2], 0, top + frameHeight, 36);
        graphics.a(this.buttons[3], this.width, top + frameHeight, 40);
    }

    // Draw frame with ornamental title decoration
    public final void drawFrameWithTitle(h graphics, int top, int frameHeight, int ornamentY) {
        this.drawFrame(graphics, top, frameHeight);
        if(ornamentY > 0) {
            // The ornament sits GameUtils.scaleForDevice(13) above ornamentY; a zero or negative
            // ornamentY draws the frame alone.
            graphics.a(this.ornament, 0, ornamentY - GameUtils.scaleForDevice(13), 0);
        }

    }

    // Draw panel with stretched background and optional borders
    public final void drawFrameWithFlag(h graphics, int top, int panelHeight, int dividerY, boolean bordered) {
        // Always asks drawPanel for the stretched form.
        this.drawPanel(graphics, top, panelHeight, true, dividerY, bordered);
    }

    // Draw panel with stretchable background
    public final void drawPanel(h graphics, int top, int panelHeight, boolean stretch, int dividerY, boolean bordered) {
        int imageWidth = this.panelBg.b();
        int imageHeight = this.panelBg.c();
        // When the panel is taller than panelBg's c(), graphics.c first gets a full-width band
        // from 4 above the image's bottom down to top + panelHeight. For example, top 10,
        // imageHeight 100 and panelHeight 150 give y 106 and height 54.
        if(panelHeight > imageHeight) {
            graphics.a(1311489);
            graphics.c(0, top + imageHeight - 4, this.width, panelHeight - this.panelBg.c() + 4);
        }

        if(stretch && panelHeight <= imageHeight) {
            // The offset (imageHeight - panelHeight) >> 1 centres a panelHeight span of panelBg;
            // 100 and 60 give 20. Without stretch, or for a taller panel, the whole image is drawn
            // at top.
            GameUtils.drawImage(graphics, this.panelBg, 0, top, 0, imageHeight - panelHeight >> 1, imageWidth, panelHeight);
        } else {
            graphics.a(this.panelBg, 0, top, 0);
        }

        // panelLeft goes at the top, and again at dividerY when that is positive; panelRight is
        // placed at top + panelHeight.
        if(bordered) {
            graphics.a(this.panelLeft, 0, top, 0);
            graphics.a(this.panelRight, 0, top + panelHeight, 36);
            if(dividerY > 0) {
                graphics.a(this.panelLeft, 0, dividerY, 0);
            }
        }

    }

    // Format time with days/hours
    public static String formatDuration(int ticks) {
        String result;
        // From sessionTimeout up, the result is ticks / sessionTimeout + 1 with a suffix, so
        // exactly sessionTimeout ticks gives 2.
        if(ticks >= GameConfig.sessionTimeout) {
            result = ticks / GameConfig.sessionTimeout + 1 + "\u5929";
        } else {
            int seconds = ticks / 10;
            int hours = seconds / 3600;
            seconds -= hours * 3600;
            int minutes = seconds / 60;
            seconds -= minutes * 60;
            // Whole hours are also rounded up: 45000 ticks is 4500 s, or 1 h 15 min, and prints 2
            // plus a suffix. Below an hour the result is zero-padded mm:ss, e.g. 650 ticks gives
            // 01:05.
            if(hours > 0) {
                result = hours + 1 + "\u5c0f\u65f6";
            } else {
                StringBuilder builder = new StringBuilder();
                if(minutes < 10) {
                    builder.append(0);
                }

                builder.append(minutes);
                builder.append(":");
                if(seconds < 10) {
                    builder.append(0);
                }

                builder.append(seconds);
                result = builder.toString();
            }
        }

        return result;
    }

    // Draw number with sprite digits, from the last digit to the first
    public static void drawNumber(h graphics, j digits, int value, int x, int y, int digitWidth, int spacing) {
        // Negative values draw nothing. With n digits from GameUtils.digitCount, drawing starts at
        // x + n × (digitWidth + spacing) - digitWidth and moves left. So 305 with width 8 and
        // spacing 1 puts 5 at x + 19, 0 at x + 10 and 3 at x + 1, and the leftmost digit always
        // lands at x + spacing.
        if(value >= 0) {
            int digitHeight = digits.c();
            int digitCount = GameUtils.digitCount(value);
            int digitX = x + digitCount * (digitWidth + spacing) - digitWidth;
            // Zero is drawn on its own because the loop below would not run for it.
            if(value == 0) {
                GameUtils.drawImageAtY(graphics, digits, 0, digitWidth, digitHeight, 0, digitX, y);
            } else {
                for(int rest = value; rest != 0; rest /= 10) {
                    GameUtils.drawImageAtY(graphics, digits, digitWidth * (rest % 10), digitWidth, digitHeight, 0, digitX, y);
                    digitX = digitX - digitWidth - spacing;
                }
            }
        }

    }

    public static void drawNumberAlpha(h graphics, j digits, int value, int x, int y, int digitWidth, int spacing, float alpha) {
        // Same placement as drawNumber, drawn through graphics.a with alpha as the last argument
        // and 1.0 for the five values before it.
        if(value >= 0) {
            int digitHeight = digits.c();
            int digitCount = GameUtils.digitCount(value);
            int digitX = x + digitCount * (digitWidth + spacing) - digitWidth;
            if(value == 0) {
                graphics.a(digits, 0, digitWidth, digitHeight, 0, digitX, y, 0, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, alpha);
            } else {
                for(int rest = value; rest != 0; rest /= 10) {
                    graphics.a(digits, digitWidth * (rest % 10), digitWidth, digitHeight, 0, digitX, y, 0, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, alpha);
                    digitX = digitX - digitWidth - spacing;
                }
            }
        }

    }

    public static void drawNumberScaled(h graphics, j digits, int value, int x, int y, int digitWidth, int spacing, float effect0, float effect1, float effect2, float effect3, float effect4, float alpha) {
        if(value >= 0) {
            int digitHeight = digits.c();
            int digitCount = GameUtils.digitCount(value);
            // Only half the span is added here, so the digits straddle x: 305 with width 8 and
            // spacing 1 puts 5 at x + 9, 0 at x and 3 at x - 9. The five effect values and alpha
            // reach every digit unchanged.
            int digitX = x + (digitCount * (digitWidth + spacing) - digitWidth >> 1);
            if(value == 0) {
                graphics.a(digits, 0, digitWidth, digitHeight, 0, digitX, y, 0, effect0, effect1, effect2, effect3, effect4, alpha);
            } else {
                for(int rest = value; rest != 0; rest /= 10) {
                    graphics.a(digits, digitWidth * (rest % 10), digitWidth, digitHeight, 0, digitX, y, 0, effect0, effect1, effect2, effect3, effect4, alpha);
                    digitX = digitX - digitWidth - spacing;
                }
            }
        }

    }

    public static String formatDurationLong(int ticks) {
        StringBuilder builder = new StringBuilder();
        String result;
        if(ticks >= GameConfig.sessionTimeout) {
            builder.append(ticks / GameConfig.sessionTimeout + 1).append("\u5929");
            result = builder.toString();
        } else {
            int seconds = ticks / 10;
            int hours = seconds / 3600;
            seconds -= hours * 3600;
            int minutes = seconds / 60;
            seconds -= minutes * 60;
            if(hours > 0) {
                // Unlike formatDuration, hours are not rounded up: 45000 ticks gives 1, a suffix,
                // 15 and a second suffix, with minutes unpadded.
                builder.append(hours).append("\u65f6");
                builder.append(minutes).append("\u5206");
                result = builder.toString();
            } else {
                if(minutes < 10) {
                    builder.append(0);
                }

                builder.append(minutes).append(":");
                if(seconds < 10) {
                    builder.append(0);
                }

                builder.append(seconds);
                result = builder.toString();
            }
        }

        return result;
    }

    public static void drawNumberRight(h graphics, j digits, int value, int x, int y, int digitWidth, int spacing) {
        if(value >= 0) {
            int digitHeight = digits.c();
            // The last digit ends at x, and each earlier one moves left by digitWidth + spacing,
            // so no digit count is needed: 305 with width 8 and spacing 1 puts 5 at x - 8, 0 at x
            // - 17 and 3 at x - 26.
            int digitX = x - digitWidth;
            if(value == 0) {
                GameUtils.drawImageAtY(graphics, digits, 0, digitWidth, digitHeight, 0, digitX, y);
            } else {
                for(int rest = value; rest != 0; rest /= 10) {
                    GameUtils.drawImageAtY(graphics, digits, digitWidth * (rest % 10), digitWidth, digitHeight, 0, digitX, y);
                    digitX = digitX - digitWidth - spacing;
                }
            }
        }

    }

    public static String formatClock(int ticks) {
        StringBuilder builder = new StringBuilder();
        // Always HH:MM:SS with no day rollover: 37230 ticks is 3723 s and gives 01:02:03, and 100
        // hours or more gives three hour digits.
        int seconds = ticks / 10;
        int hours = seconds / 3600;
        seconds -= hours * 3600;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        if(hours < 10) {
            builder.append(0);
        }

        builder.append(hours).append(":");
        if(minutes < 10) {
            builder.append(0);
        }

        builder.append(minutes).append(":");
        if(seconds < 10) {
            builder.append(0);
        }

        builder.append(seconds);
        return builder.toString();
    }

    // Load images
    public final void loadImages() {
        // loaded is set only here. loadFrames on its own leaves it false, and releaseImages then
        // clears only panelBg.
        this.loaded = true;
        this.panelBg = this.loader.getImage(2077);
        this.loadFrames();
        this.panelLeft = this.loader.getImage(2937);
        this.panelRight = this.loader.getImage(2938);
    }

    public final void loadFrames() {
        this.titleTop = this.loader.getImage(2932);
        this.titleBottom = this.loader.getImage(2933);
        this.ornament = this.loader.getImage(2934);
        this.bodyTop = this.loader.getImage(2935);
        this.bodyBg = this.loader.getImage(2936);

        for(int i = 0; i < this.buttons.length; ++i) {
            // The corner images come from consecutive ids 2980 to 2983, in drawFrame's order:
            // top-left, top-right, bottom-left, bottom-right.
            this.buttons[i] = this.loader.getImage(i + 2980);
        }

    }

    // Release all images
    public final void releaseImages() {
        // One static prepare() call comes before each reference cleared, twelve in all when loaded
        // is set; loaded itself is not reset here.
        ResourceDownloader.prepare();
        this.panelBg = null;
        if(this.loaded) {
            ResourceDownloader.prepare();
            ResourceDownloader.prepare();
            ResourceDownloader.prepare();
            ResourceDownloader.prepare();
            ResourceDownloader.prepare();
            this.titleTop = null;
            this.titleBottom = null;
            this.ornament = null;
            this.bodyTop = null;
            this.bodyBg = null;

            for(int i = 0; i < this.buttons.length; ++i) {
                ResourceDownloader.prepare();
                this.buttons[i] = null;
            }

            ResourceDownloader.prepare();
            ResourceDownloader.prepare();
            this.panelLeft = null;
            this.panelRight = null;
        }

    }

    // Same as drawFrameWithFlag (stretched background, optional borders); the name several screens use
    public final void drawBackground(h graphics, int top, int panelHeight, int dividerY, boolean bordered) {
        this.drawFrameWithFlag(graphics, top, panelHeight, dividerY, bordered);
    }

    // Same as drawFrameWithTitle
    public final void drawFrame(h graphics, int top, int frameHeight, int ornamentY) {
        // drawFrameWithTitle calls the three-argument drawFrame, so this overload does not
        // recurse.
        this.drawFrameWithTitle(graphics, top, frameHeight, ornamentY);
    }

    // Same as drawFrame
    public final void drawPanelBorder(h graphics, int top, int frameHeight) {
        this.drawFrame(graphics, top, frameHeight);
    }

    // Same as drawFrameWithTitle
    public final void drawPanelBorder(h graphics, int top, int frameHeight, int ornamentY) {
        this.drawFrameWithTitle(graphics, top, frameHeight, ornamentY);
    }

    // The border drawn over a panel's content: same as drawFrameWithTitle
    public final void drawOverlay(h graphics, int top, int frameHeight, int ornamentY) {
        this.drawFrameWithTitle(graphics, top, frameHeight, ornamentY);
    }

    // Background half of a framed panel: same as drawFrameWithFlag
    public final void drawBack(h graphics, int top, int panelHeight, int dividerY, boolean bordered) {
        this.drawFrameWithFlag(graphics, top, panelHeight, dividerY, bordered);
    }

    // Border half of a framed panel: same as drawFrameWithTitle
    public final void drawFront(h graphics, int top, int frameHeight, int ornamentY) {
        this.drawFrameWithTitle(graphics, top, frameHeight, ornamentY);
    }

    // Same as drawFrameWithFlag
    public final void drawPanel(h graphics, int top, int panelHeight, int dividerY, boolean bordered) {
        // drawFrameWithFlag calls the six-argument drawPanel, so this overload does not recurse.
        this.drawFrameWithFlag(graphics, top, panelHeight, dividerY, bordered);
    }

    public final void load() {
        // load forwards to loadImages, while release and unload both forward to releaseImages.
        this.loadImages();
    }

    public final void release() {
        this.releaseImages();
    }

    public final void unload() {
        this.releaseImages();
    }
}
