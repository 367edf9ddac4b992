/*
 * Draws the invite panel inside a SceneHost and handles touch on it. The constructor takes the
 * panel bounds from the host, calls onEnter to load images and builds a three-column
 * ChoiceListView over the InviteRewardList entries. Each entry is painted through drawRewardRow.
 * onPointerMove records in touchState which area was touched, onPointerDrag acts on it and
 * onDragRegion passes list drags on. The preview card is the first card of the last reward; when
 * its portrait is not cached, a request is sent and onPause later loads it. onResume nulls the
 * images, so onEnter must run again before any drawing or touch.
 */
package com.fs.game.screen;

import com.fs.game.GameLoader;
import com.fs.game.HeroCard;
import com.fs.game.reward.InviteReward;
import com.fs.game.reward.InviteRewardList;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ChoiceListView;

import java.util.List;

public final class InviteScreen extends BottomBarScreen {
    /**
     * Per-frame x offsets for the side flames, indexed by flameFrame and repeating every 8
     * renders.
     */
    private int[]               waveOffsets;
    private javax.microedition.lcdui.j    inviteBannerImage;
    private javax.microedition.lcdui.j    headerImage;
    private javax.microedition.lcdui.j    headerShadowImage;
    private javax.microedition.lcdui.j    doneMarkImage;
    private javax.microedition.lcdui.j    panelImage;
    private int                 flameFrame;
    /**
     * 0 until the preview card's frames are loaded, then 1; selects onPause's branch.
     */
    private int                 loadStage;
    /**
     * 0 for no area, 2 for the reward list, 3 for the lower area with the button.
     */
    private int                 touchState;
    /**
     * Preview card drawn in render and handed to the host dialog when the lower area is tapped.
     */
    private HeroCard            pendingReward;
    private boolean             buttonDown;
    private javax.microedition.lcdui.j    buttonImage;
    private javax.microedition.lcdui.j    buttonPressedImage;
    private javax.microedition.lcdui.j    rewardIcons;
    private javax.microedition.lcdui.j    flameImage;
    private javax.microedition.lcdui.j    slotBgImage;
    private InviteRewardList    rewardCatalog;
    private SceneHost           host;
    private int                 panelTop;
    private int                 panelBottom;
    private int                 separatorY;
    private ChoiceListView      friendList;
    private final int           modeIdle;    // = 0
    private final int           modeArmed;   // = 1
    private final int           modeNone;    // = 0
    private final int           modeHover;   // = 1
    private final int           modeSelect;  // = 2
    private final int           modeDrag;    // = 3

    public InviteScreen(final SceneHost host) {
        this.modeIdle      = 0;
        this.modeArmed     = 1;
        this.modeNone      = 0;
        this.modeHover     = 1;
        this.modeSelect    = 2;
        this.modeDrag      = 3;
        waveOffsets  = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        this.rewardCatalog = InviteRewardList.getInstance();
        this.active        = false;
        this.stage         = 2;
        this.stateId       = 106;
        this.host          = host;
        this.panelTop      = host.listTop;
        this.panelBottom   = host.listBottom;
        // Lower-area boundary, used both for the panel divider and for the touch band checks.
        this.separatorY    = this.panelTop + GameUtils.scaleForDevice(0xa4)
                + (javax.microedition.lcdui.c.V >> 1);
        // Runs before friendList is built; it needs rewardCatalog and the host bounds, which are
        // assigned above.
        this.onEnter();
        final int e = GameUtils.scaleForDevice(0x5a);
        final int g = GameUtils.scaleForDevice(0x59);
        final int c = this.panelTop + GameUtils.scaleForDevice(0x3f)
                + (javax.microedition.lcdui.c.V >> 2);
        // Centres three columns of width e: with screenWidth 320 and e 90, x is (320 - 270) >> 1 =
        // 25.
        final int n2 = screenWidth - e * 3 >> 1;
        this.friendList = new ChoiceListView();
        this.friendList.setRenderer(this);
        this.friendList.setBounds(n2, c, e * 3, g);
        this.friendList.setItems(this.rewardCatalog.list, e);
        this.friendList.simple = true;
    }

    @Override
    public final void onPointerMove(final int n, final int c) {
        // Cleared on every call, so an earlier area never carries over.
        this.touchState = 0;
        if (c > this.separatorY + GameUtils.scaleForDevice(8)
                && c < this.panelBottom - GameUtils.scaleForDevice(8)) {
            // The button test uses buttonImage, so onEnter must have loaded it.
            if (inRect(n, c, GameUtils.scaleForDevice(0xb2),
                    this.panelBottom - GameUtils.scaleForDevice(0x37),
                    this.buttonImage.b(), this.buttonImage.c())) {
                this.buttonDown = true;
            }
            this.touchState = 3;
        } else if (this.friendList.hitTest(n, c)) {
            this.touchState = 2;
        }
    }

    @Override
    public final void onPointerDrag(final int n, final int c, final int n2, final int n3) {
        this.buttonDown = false;
        // Acts on the area recorded by onPointerMove. A lower-area touch opens the preview card
        // only if the point is still inside the band.
        if (this.touchState != this.modeNone) {
            if (this.touchState == 3) {
                if (c > this.separatorY + GameUtils.scaleForDevice(8)
                        && c < this.panelBottom - GameUtils.scaleForDevice(8)
                        && this.pendingReward != null) {
                    this.host.busy   = true;
                    this.host.dialog = this.pendingReward;
                    this.host.dialog.show();
                }
            } else if (this.touchState == 2) {
                this.friendList.release(n, c, n2, n3);
            }
        }
    }

    public final void onRewardLoaded(final InviteReward inviteReward) {
        // An entry with no cards is ignored. The first card becomes the host dialog; an uncached
        // portrait only sends a request, and the dialog is shown later by onPause.
        if (inviteReward.cards.length != 0) {
            this.host.dialog = inviteReward.cards[0];
            if (!this.resourceManager.isCached(this.host.dialog.portraitId)) {
                this.resourceManager.sendResourceRequest(new int[]{this.host.dialog.portraitId});
            } else {
                this.host.busy = true;
                this.host.dialog.show();
            }
        }
    }

    @Override
    public final void render(final javax.microedition.lcdui.h g) {
        this.inputManager.drawPanel(g, this.panelTop,
                this.panelBottom - this.panelTop, false, this.separatorY, true);
        final int scaleForDevice   = GameUtils.scaleForDevice(12);
        final int n = this.separatorY + GameUtils.scaleForDevice(10);
        GameUtils.drawImageAtY(g, this.panelImage, 0,
                this.panelImage.b(), this.panelImage.c(),
                1, scaleForDevice, n);
        GameUtils.drawImageClipped(g, this.panelImage, 0, 0,
                this.panelImage.b(), this.panelImage.c(),
                3, screenWidth - scaleForDevice, n,
                24);
        final int scaleForDevice2  = GameUtils.scaleForDevice(16);
        final int n2 = this.panelTop + GameUtils.scaleForDevice(39);
        g.a(13990475);
        // The player's name and rageLevel are drawn after fixed labels; the count is right-aligned
        // at screenWidth minus 16 scaled units.
        TextRenderer.drawText(g, "\u60a8\u7684\u9080\u8bf7\u7801\uff1a" + this.player.name, scaleForDevice2, n2);
        final String s = "\u5df2\u9080\u8bf7" + this.player.rageLevel + "\u4eba";
        final int n3 = screenWidth - scaleForDevice2;
        TextRenderer.drawText(g, s, n3 - TextRenderer.measureWidth(g, s), n2);
        this.friendList.paint(g);
        if (this.pendingReward != null) {
            this.pendingReward.drawDetails(g, GameUtils.scaleForDevice(12),
                    this.panelBottom - GameUtils.scaleForDevice(11),
                    true, false);
        }
        final int n4 = GameUtils.scaleForDevice(145);
        final int n5 = this.panelBottom - GameUtils.scaleForDevice(125);
        g.a(this.inviteBannerImage, n4, n5, 0);
        final int n6 = n5 + GameUtils.scaleForDevice(42);
        // The x is offset by half the difference between inviteBannerImage.b() and the width of
        // the whole line. The line is then drawn in three pieces at running x positions, with the
        // count in its own colour.
        final int n7 = n4 + (this.inviteBannerImage.b()
                - TextRenderer.measureWidth(g,
                        "\u5df2\u9080\u8bf7 " + this.player.rageLevel + "/10 \u4f4d\u597d\u53cb") >> 1);
        g.a(15460219);
        TextRenderer.drawText(g, "\u5df2\u9080\u8bf7 ", n7, n6);
        final int measureWidth = TextRenderer.measureWidth(g, "\u5df2\u9080\u8bf7 ");
        g.a(4914944);
        TextRenderer.drawText(g, "" + this.player.rageLevel, n7 + measureWidth, n6);
        final int n8 = n7 + measureWidth + TextRenderer.measureWidth(g, "" + this.player.rageLevel);
        g.a(15460219);
        TextRenderer.drawText(g, "/10 \u4f4d\u597d\u53cb", n8, n6);
        final int n9 = GameUtils.scaleForDevice(178);
        final int n10 = n6 + GameUtils.scaleForDevice(28);
        g.a(this.buttonDown ? this.buttonPressedImage
                : this.buttonImage, n9, n10, 0);
        final int b = this.rewardIcons.b();
        // rewardIcons.c() is split into 25 equal strips and strip 18 is drawn; with c() of 500
        // each strip is 20 and the source y is 360.
        final int n11 = this.rewardIcons.c() / 25;
        GameUtils.drawImage(g, this.rewardIcons,
                n9 + (this.buttonImage.b() - b >> 1),
                n10 + GameUtils.scaleForDevice(2),
                0, n11 * 18, b, n11);
        this.inputManager.drawPanelBorder(g, this.panelTop,
                this.panelBottom - this.panelTop, this.separatorY);
        g.a(this.headerImage, screenWidth >> 1,
                this.panelTop + GameUtils.scaleForDevice(8), 0x11);
        g.a(this.headerShadowImage, screenWidth >> 1,
                this.panelTop + GameUtils.scaleForDevice(6), 0x11);
        // Both flame halves move by the current wave offset, mirrored at the left and right edges.
        final int n12 = GameUtils.scaleForDevice(8) + GameUtils.scaleForDevice(this.waveOffsets[this.flameFrame]);
        final int n13 = this.panelTop
                + GameUtils.scaleForDevice(80)
                + (javax.microedition.lcdui.c.V >> 2);
        final int n14 = this.flameImage.b() >> 1;
        final int c2 = this.flameImage.c();
        GameUtils.drawImage(g, this.flameImage,
                n12, n13, 0, 0, n14, c2);
        GameUtils.drawImage(g, this.flameImage,
                screenWidth - n12 - n14, n13, n14, 0, n14, c2);
        // Advances once per render and wraps at waveOffsets.length.
        ++this.flameFrame;
        if (this.flameFrame >= this.waveOffsets.length) {
            this.flameFrame = 0;
        }
    }

    public final void drawRewardRow(final javax.microedition.lcdui.h g, final InviteReward inviteReward,
            final int n, final int n2) {
        // Cell width 90 scaled, matching the column width given to friendList.
        final int scaleForDevice = GameUtils.scaleForDevice(90);
        final int n3 = n + (scaleForDevice - inviteReward.icon.b() >> 1);
        final int n4 = n2 + GameUtils.scaleForDevice(5);
        g.a(this.slotBgImage, n3, n4, 0);
        g.a(inviteReward.icon, n3, n4, 0);
        final String s   = inviteReward.title;
        g.a(10976084);
        String s2  = s;
        // Once the invite count reaches inviteCount, the title is replaced by a fixed label in
        // another colour, and the done mark is drawn 2 units up and left of the icon.
        if (inviteReward.inviteCount <= this.player.rageLevel) {
            s2 = "\u5df2\u53d1\u653e";
            g.a(15460219);
            g.a(this.doneMarkImage, n3 - GameUtils.scaleForDevice(2),
                    n4 - GameUtils.scaleForDevice(2), 0);
        }
        TextRenderer.drawText(g, s2,
                n + (scaleForDevice - TextRenderer.measureWidth(g, s2) >> 1),
                n4 + inviteReward.icon.c() + GameUtils.scaleForDevice(9));
    }

    @Override
    public final void onEnter() {
        // Loads ten images and one icon per reward, using each reward's requirement value as the
        // image id.
        this.flameImage       = resourceManager.getImage(2131);
        this.doneMarkImage    = resourceManager.getImage(2117);
        this.buttonImage      = resourceManager.getImage(2125);
        this.buttonPressedImage  = resourceManager.getImage(2440);
        this.rewardIcons      = resourceManager.getImage(2001);
        this.slotBgImage      = resourceManager.getImage(2111);
        this.inviteBannerImage   = resourceManager.getImage(2930);
        this.headerImage      = resourceManager.getImage(2964);
        this.headerShadowImage   = resourceManager.getImage(3042);
        this.panelImage       = resourceManager.getImage(2081);
        for (final InviteReward inviteReward : (List<InviteReward>) this.rewardCatalog.list) {
            inviteReward.icon = resourceManager.getImage(inviteReward.requirement);
        }
        // Needs a non-empty reward list whose last entry has at least one card. A cached portrait
        // loads the frames now and sets loadStage to 1; otherwise a request is sent and loadStage
        // stays 0.
        final HeroCard lastCard = ((InviteReward) this.rewardCatalog.list
                .get(this.rewardCatalog.list.size() - 1)).cards[0];
        if (!resourceManager.isCached(lastCard.portraitId)) {
            resourceManager.sendResourceRequest(new int[]{lastCard.portraitId});
        } else {
            this.pendingReward = lastCard;
            this.pendingReward.loadFrames();
            this.loadStage = 1;
        }
    }

    @Override
    public final boolean onDragRegion(final int n, final int c, final int n2, final int n3) {
        // Returns true and starts a list drag unless the touch began in the lower area.
        final boolean b = this.touchState != this.modeDrag;
        if (this.touchState != this.modeDrag) {
            this.friendList.startDrag(n2, n3);
        }
        return b;
    }

    @Override
    public final void onResume() {
        // Ten prepare calls, one more for each reward icon still set, then every image reference
        // is dropped and the preview frames are unloaded.
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        this.doneMarkImage    = null;
        this.buttonImage      = null;
        this.buttonPressedImage  = null;
        this.rewardIcons      = null;
        this.slotBgImage      = null;
        this.flameImage       = null;
        this.inviteBannerImage   = null;
        this.headerImage      = null;
        this.headerShadowImage   = null;
        this.panelImage       = null;
        for (final InviteReward inviteReward : (List<InviteReward>) this.rewardCatalog.list) {
            if (inviteReward.icon != null) {
                resourceManager.prepare();
                inviteReward.icon = null;
            }
        }
        if (this.pendingReward != null) {
            this.pendingReward.unloadFrames();
            this.pendingReward = null;
        }
    }

    @Override
    public final void onPause() {
        // Clears GameLoader.busy first. With loadStage 0 the preview card is loaded. Otherwise
        // host.dialog, which onRewardLoaded sets, is shown.
        GameLoader.busy = false;
        if (this.loadStage == 0) {
            this.pendingReward = ((InviteReward) this.rewardCatalog.list
                    .get(this.rewardCatalog.list.size() - 1)).cards[0];
            this.pendingReward.loadFrames();
            this.loadStage = 1;
        } else {
            this.host.busy = true;
            this.host.dialog.show();
        }
    }

    @Override
    public final void update() {
        // Only the list is updated per tick; the flame animation advances in render.
        this.friendList.update();
    }
}
