/*
 * Runs the starter-pet choice as a state machine. State 0 shows a DialogPanel sequence. When the
 * panel finishes, the pet assets are loaded and state 1 shows three pets in a carousel that
 * rotates on horizontal swipes; a tap on the confirm button opens a confirmation. A positive
 * answer in onResult starts state 2, which plays petSprite and then sends the chosen index and
 * enters state 3. Message 57 moves to state 4, which fades out and replaces this screen with
 * MainMenuScreen. advanceStep reports progress at each stage.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ChatManager;
import com.fs.game.DialogPanel;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameLoader;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemListManager;
import com.fs.game.MessageBox;
import com.fs.game.RankItem;
import com.fs.game.TeachManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import javax.microedition.lcdui.c;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class StarterPetScreen extends BottomBarScreen {
    private final int topOffset = 10;
    private final int midOffset = 11;
    private final int lowOffset = 17;
    private final int lastOffset = 28;
    private final int closeOffset = 29;
    private final int hintOffset = 19;
    private final int zero = 0;
    private final int one = 1;
    private final int two = 2;
    private final int three = 3;
    private final int four = 4;
    private final int sizeZero = 0;
    private final int sizeOne = 1;
    private final int sizeTwo = 2;
    private final int sizeThree = 3;
    /**
     * Pet numbers 1 to 3 by slot: index 0 is the centre pet, 1 the right-hand pet, 2 the left-hand
     * pet, as placed in render state 1.
     */
    private int[] petOrder;
    /**
     * Zero-based index of the centre pet (petOrder[0] - 1). It indexes the name, sprite, position
     * and description tables and is the value sent when the choice is confirmed.
     */
    private int selected;
    /**
     * 0 dialog panel, 1 browsing pets, 2 confirmed animation, 3 waiting for the server after
     * sending the choice, 4 fading out.
     */
    private int state;
    /**
     * Set by each press in onPointerMove: 0 nothing hit, 1 the dialog panel took the press, 2 the
     * confirm button was hit. onPointerDrag and onDragRegion read it afterwards.
     */
    private int pointerResult;
    /**
     * Index computed at swipe frame 4 after petOrder rotates; it becomes selected at frame 6.
     */
    private int nextSelection;
    /**
     * Draws the confirm button with its pressed image until the pointer is released or a swipe
     * starts.
     */
    private boolean touched;
    /**
     * True during the six-frame swipe animation. While it or choosing is set, presses and new
     * swipes are ignored.
     */
    private boolean dragging;
    private boolean choosing;
    /**
     * True when the swipe's horizontal delta was positive. The animation is then mirrored and
     * petOrder values step down instead of up.
     */
    private boolean dragLeft;
    /**
     * Per-state frame counter, reset to 0 on each state or animation change; most drawing uses
     * frame >> 1.
     */
    private int frame;
    private j titleImage6;
    private j subtitleImage;
    private j shadowImage;
    private j headerImage;
    private AnimationPlayer titleSprite;
    private j confirmImage;
    private j confirmPressedImage;
    private j footerImage;
    private AnimationPlayer petSprite;
    private j[] petImages;
    private j[] petIcons;
    private j[] petNames;
    private AnimationPlayer[] petSprites;
    /**
     * Half of c.V, added to every scaled y coordinate on this screen.
     */
    private final int baseY;
    private DialogPanel menuState;
    /**
     * Next step number that advanceStep reports; starts at 1.
     */
    private int stepCount;
    /**
     * Per-pet position tables in unscaled units, passed through GameUtils.scaleForDevice and
     * indexed by selected.
     */
    private final int[] petXs;
    private final int[] petYs;
    private final int[] iconXs;
    private final int[] iconYs;
    /**
     * Indexed by selected and drawn centred near the bottom of the screen in state 1.
     */
    private final String[] petDescriptions;

    public StarterPetScreen() {
        // The initial order puts pet 2 in the centre, so selected starts at 1.
        this.petOrder = new int[]{2, 3, 1};
        this.selected = this.petOrder[0] - 1;
        this.petImages = new j[3];
        this.petIcons = new j[3];
        this.petNames = new j[3];
        this.petSprites = new AnimationPlayer[3];
        this.baseY = c.V >> 1;
        this.menuState = DialogPanel.getInstance();
        this.stepCount = 1;
        this.petXs = new int[]{260, 262, 239};
        this.petYs = new int[]{88, 98, 96};
        this.iconXs = new int[]{29, 55, 50};
        this.iconYs = new int[]{300, 281, 263};
        this.petDescriptions = new String[]{"\u706b\u7cfb\u5ba0\u7269\uff0c\u514b\u5236\u6728\u7cfb\uff0c\u88ab\u6c34\u7cfb\u514b\u5236", 
                                            "\u6c34\u7cfb\u5ba0\u7269\uff0c\u514b\u5236\u706b\u7cfb\uff0c\u88ab\u6728\u7cfb\u514b\u5236", 
                                            "\u6728\u7cfb\u5ba0\u7269\uff0c\u514b\u5236\u6c34\u7cfb\uff0c\u88ab\u706b\u7cfb\u514b\u5236" };
        this.active = true;
        this.stage = 2;
        this.stateId = 20;
        
        // Paired with inputManager.releaseImages in onPointerDrag, which runs once the dialog
        // panel finishes.
        inputManager.loadImages();

        loadImages();
        // Prepares the panel that state 0 draws and feeds with presses.
        this.menuState.loadItems(false);
        this.menuState.build();
        // Reports step 1.
        this.advanceStep();
    }

    /**
     * Reports the current step and then increments it. It is called at construction, on each
     * forward page of the panel, on entering state 1 and on entering state 3.
     */
    private void advanceStep() {
        MainMenuScreen.reportStep(this.stepCount);
        ++this.stepCount;
    }

    /**
     * Uses one scale for the pet and its icon, full opacity and no sprite.
     */
    private void drawPet(h g, int n, int n2, int n3, float f) {
        drawPet(g, n, n2, n3, f, f, 1.0f, false);
    }

    /**
     * n is the pet number 1 to 3 and indexes the arrays at n - 1. f scales the pet image and its
     * header band, f2 scales the icon, f3 is opacity (0.5 gives alpha 127), and bl also draws
     * petSprite 43 scaled units below the pet.
     */
    private void drawPet(h g, int n, int n2, int n3, float f, float f2, float f3, boolean bl) {
        // Horizontal icon offsets per pet, before scaling.
        int[] nArray = new int[]{-20, -5, 0};
        int n4 = (int)(255.0f * f3);
        // The alpha draw is only used when not fully opaque; at full opacity the plain scaled draw
        // is used.
        if (f3 != 1.0f) {
            g.a(this.petImages[n - 1], n2, n3, 3, n4, f, f);
        } else {
            g.b(this.petImages[n - 1], n2, n3, 3, f);
        }
        if (bl) {
            int n5 = StarterPetScreen.screenWidth >> 1;
            int n6 = GameUtils.scaleForDevice(43) + n3;
            this.petSprite.drawAt(g, n5, n6);
        }
        // headerImage is a strip of five equal columns, and pet n uses column n - 1. For example,
        // a width of 500 gives 100 per column, so pet 3 starts at x 200.
        int n7 = this.headerImage.b() / 5;
        int n8 = this.headerImage.c();
        GameUtils.drawImageScaled(g, this.headerImage, n2, n3 + (int)((float)GameUtils.scaleForDevice(20) * f), n7 * (n - 1), 0, n7, n8, f);
        j j2 = this.petIcons[n - 1];
        int n9 = (int)((float)n2 + (float)GameUtils.scaleForDevice(nArray[n - 1]) * f2);
        // Lifts the icon by 5 scaled units plus half its height above the pet, scaled by f2.
        int n10 = (int)((float)n3 - (float)(GameUtils.scaleForDevice(5) + (j2.c() >> 1)) * f2);
        if (f3 != 1.0f) {
            g.a(j2, n9, n10, 3, n4, f2, f2);
        } else {
            g.b(j2, n9, n10, 3, f2);
        }
    }

    private void drawTitle(h g) {
        GameUtils.setClipAndSize(g, 1442561);
        g.a(this.titleImage6, 0, StarterPetScreen.screenHeight >> 1, 36);
        g.a(this.subtitleImage, 0, (StarterPetScreen.screenHeight >> 1) - GameUtils.scaleForDevice(1), 0);
        g.b(-1306983934);
        // The title animation is only drawn while browsing.
        if (this.state == 1) {
            int n = GameUtils.scaleForDevice(390) + this.baseY;
            this.titleSprite.drawAt(g, StarterPetScreen.screenWidth >> 1, n);
        }
    }

    /**
     * Draws the centre pet with its name, sprite and shadow, and returns the centre pet's y so the
     * caller can place the confirm button below it. It returns 0 without drawing once a state-4
     * fade has reached zero.
     */
    private int drawPetChoices(h g) {
        j j2;
        int n = this.frame >> 1;
        float f = 1.0f;
        if (this.state == 4) {
            // The fade runs 0.1 per frame. Frame 3 gives 0.7 (alpha 178), and frame 10 reaches 0
            // and returns; update leaves the screen at frame 11.
            f -= (float)this.frame * 0.1f;
            if (f <= 0.0f) {
                return 0;
            }
        }
        int n2 = GameUtils.scaleForDevice(this.iconXs[this.selected]);
        int n3 = GameUtils.scaleForDevice(this.iconYs[this.selected]) + this.baseY;
        if (f == 1.0f) {
            g.a(this.petNames[this.selected], n2, n3, 36);
        } else {
            j2 = this.petNames[this.selected];
            g.a(j2, 0, j2.b(), j2.c(), n2, n3, 36, (int)(255.0f * f));
        }
        int n4 = GameUtils.scaleForDevice(this.petXs[this.selected]);
        n2 = GameUtils.scaleForDevice(this.petYs[this.selected]) + this.baseY;
        this.petSprites[this.selected].drawAt(g, n4, n2);
        // petSprite is drawn over the centre pet while the post-swipe animation plays or while
        // state 2 plays the confirmed animation.
        boolean bl = this.choosing || this.state == 2;
        n3 = GameUtils.scaleForDevice(347) + this.baseY;
        if (f != 1.0f) {
            this.drawPet(g, this.petOrder[0], StarterPetScreen.screenWidth >> 1, n3, 1.0f, 1.0f, f, bl);
        } else {
            // During choosing, the icon grows to 1.1 at frames 14 and 15 (frame >> 1 == 7).
            this.drawPet(g, this.petOrder[0], StarterPetScreen.screenWidth >> 1, n3, 1.0f, this.choosing && n == 7 ? 1.1f : 1.0f, f, bl);
        }
        // shadowImage holds three equal columns, one per selected index.
        n2 = this.shadowImage.b() / 3;
        int n5 = this.shadowImage.c();
        int n6 = GameUtils.scaleForDevice(195);
        int n7 = GameUtils.scaleForDevice(255) + this.baseY;
        if (f == 1.0f) {
            GameUtils.drawImage(g, this.shadowImage, n6, n7, n2 * this.selected, 0, n2, n5);
        } else {
            g.a(this.shadowImage, n2 * this.selected, n2, n5, n6, n7, 0, (int)(255.0f * f));
        }
        return n3;
    }

    @Override
    public final void onPointerMove(int n, int n2) {
        this.pointerResult = 0;
        // Presses only count in states 0 and 1, and not while a swipe or its follow-up animation
        // is running.
        if (this.state > 1 || this.dragging || this.choosing) {
            return;
        }
        if (this.state == 0) {
            this.menuState.onPress(n, n2);
            if (this.menuState.dragging) {
                this.pointerResult = 1;
                // Only a press the panel accepted is remembered for the release in onPointerDrag.
                canvasRenderer.notifyPress();
            }
        } else {
            int n3 = this.confirmImage.b();
            int n4 = this.confirmImage.c();
            // The confirm button's hit box is centred horizontally at 412 scaled units below
            // baseY, with the size of confirmImage.
            if (inRect(n, n2, StarterPetScreen.screenWidth - n3 >> 1, GameUtils.scaleForDevice(412) + this.baseY, n3, n4)) {
                this.pointerResult = 2;
                this.touched = true;
                canvasRenderer.notifyPress();
            }
        }
    }

    @Override
    public final void onPointerDrag(int n, int n2, int n3, int n4) {
        // Finishes the press recorded in onPointerMove. pointerResult is not cleared here, and the
        // next press resets it.
        if (this.dragging || this.choosing) {
            return;
        }
        this.touched = false;
        if (this.pointerResult == 0) {
            return;
        }
        if (this.pointerResult == 1) {
            // Keeps the page index before release so that a forward page change can be detected
            // and reported.
            int n5 = this.menuState.currentIndex;
            // A true result means the panel has finished. The panel's input images are released
            // and every pet asset is loaded before browsing starts.
            if (this.menuState.onRelease(n, n2)) {
                inputManager.releaseImages();
                this.menuState.release();
                this.state = 1;
                // Icon and name image ids, listed in pet-number-minus-one order, like the other
                // per-pet arrays.
                int[] nArray = new int[]{332, 328, 336};
                int[] nArray2 = new int[]{1291, 1293, 1295};
                for (int i = 0; i < 3; ++i) {
                    this.petIcons[i] = resourceManager.getImage(nArray[i]);
                    this.petNames[i] = resourceManager.getImage(nArray2[i]);
                    this.petImages[i] = resourceManager.getImage(2353 + i);
                    this.petSprites[i] = new AnimationPlayer(2285 + i, 2282 + i, 0);
                }
                this.petSprite = new AnimationPlayer(2352, 2351, 0);
                this.headerImage = resourceManager.getImage(2889);
                this.titleImage6 = resourceManager.getImage(2849);
                this.subtitleImage = resourceManager.getImage(2850);
                this.shadowImage = resourceManager.getImage(2346);
                this.confirmImage = resourceManager.getImage(2125);
                this.confirmPressedImage = resourceManager.getImage(2440);
                this.footerImage = resourceManager.getImage(2001);
                this.titleSprite = new AnimationPlayer(2348, 2347, 0);
                this.advanceStep();
            } else if (this.menuState.currentIndex > n5) {
                this.advanceStep();
            }
        } else {
            int n6 = this.confirmImage.b();
            int n7 = this.confirmImage.c();
            // The release must still fall inside the confirm button. The confirmation answer comes
            // back through onResult.
            if (inRect(n, n2, StarterPetScreen.screenWidth - n6 >> 1, GameUtils.scaleForDevice(412) + this.baseY, n6, n7)) {
                String[] strArray = new String[]{"\u5c0f\u706b\u72d0", "\u5c0f\u9e92\u9e9f", "\u5c0f\u5b54\u96c0"};
                pointerHandler.showConfirm("|\u662f\u5426\u786e\u5b9a\u9009\u62e9{" + strArray[this.selected] + "}\u4e3a\u521d\u59cb\u5ba0\u7269\uff1f");
            }
        }
    }

    @Override
    public final void render(h g) {
        switch (this.state) {
            case 0: {
                // State 0 draws the message box, the player, the panel and the bottom bar.
                GameUtils.setClipAndSize(g, 13346142);
                MessageBox.getInstance().drawMessage(g);
                this.player.draw(g);
                this.menuState.draw(g);
                this.drawBottomBar(g);
                break;
            }
            case 1: {
                j j2;
                this.drawTitle(g);
                if (this.dragging) {
                    // The swipe lasts frames 0 to 5, so n runs from 0 to 2. fArray gives the scale
                    // for the centre, right and left slots, and fArray2 gives the alpha used to
                    // fade the current name.
                    int n = this.frame >> 1;
                    float[] fArray = new float[]{0.76f, 0.6f, 0.6f};
                    float[] fArray2 = new float[]{0.8f, 0.45f, 0.3f};
                    int n2 = 1;
                    j j3 = this.petNames[this.selected];
                    int n3 = GameUtils.scaleForDevice(this.iconXs[this.selected]);
                    int n4 = GameUtils.scaleForDevice(this.iconYs[this.selected]) + this.baseY;
                    int[] nArray;
                    int[] nArray2;
                    // The middle frame draws the side pets in its own order and skips the shared drawing below
                    sides: {
                        switch (n) {
                            case 0: {
                                nArray = new int[]{101, 266, 109};
                                nArray2 = new int[]{336, 263, 219};
                                break;
                            }
                            case 1: {
                                nArray = new int[]{66, 254, 164};
                                nArray2 = new int[]{300, 294, 205};
                                int n5;
                                int n6;
                                if (this.dragLeft) {
                                    for (int i = 0; i < nArray.length; ++i) {
                                        nArray[i] = StarterPetScreen.screenWidth - GameUtils.scaleForDevice(nArray[i]);
                                        nArray2[i] = GameUtils.scaleForDevice(nArray2[i]);
                                    }
                                    n5 = 1;
                                    n6 = 2;
                                } else {
                                    for (int i = 0; i < nArray.length; ++i) {
                                        nArray[i] = GameUtils.scaleForDevice(nArray[i]);
                                        nArray2[i] = GameUtils.scaleForDevice(nArray2[i]);
                                    }
                                    n5 = 2;
                                    n6 = 1;
                                }
                                this.drawPet(g, this.petOrder[n5], nArray[2], nArray2[2], fArray[2]);
                                g.a(j3, 0, j3.b(), j3.c(), n3, n4, 36, (int)(fArray2[n] * 255.0f));
                                this.drawPet(g, this.petOrder[n6], nArray[1], nArray2[1], fArray[1]);
                                break sides;
                            }
                            case 2: {
                                nArray = new int[]{223, 223, 49};
                                nArray2 = new int[]{334, 220, 258};
                                break;
                            }
                            default: {
                                nArray = null;
                                nArray2 = null;
                                break;
                            }
                        }
                        // When dragLeft is set, x positions are mirrored as screenWidth minus the
                        // scaled value, and the two side pets swap slots.
                        int n8;
                        if (this.dragLeft) {
                            for (int i = 0; i < nArray.length; ++i) {
                                nArray[i] = StarterPetScreen.screenWidth - GameUtils.scaleForDevice(nArray[i]);
                                nArray2[i] = GameUtils.scaleForDevice(nArray2[i]);
                            }
                            n2 = 2;
                            n8 = 1;
                        } else {
                            for (int i = 0; i < nArray.length; ++i) {
                                nArray[i] = GameUtils.scaleForDevice(nArray[i]);
                                nArray2[i] = GameUtils.scaleForDevice(nArray2[i]);
                            }
                            n2 = 1;
                            n8 = 2;
                        }
                        this.drawPet(g, this.petOrder[n2], nArray[1], nArray2[1], fArray[1]);
                        this.drawPet(g, this.petOrder[n8], nArray[2], nArray2[2], fArray[2]);
                        g.a(j3, 0, j3.b(), j3.c(), n3, n4, 36, (int)(fArray2[n] * 255.0f));
                        // petOrder has already rotated at frame 4, so at n == 2 the upcoming pet's
                        // name is also drawn, at the same alpha.
                        if (n == 2) {
                            j2 = this.petNames[this.nextSelection];
                            n3 = GameUtils.scaleForDevice(this.iconXs[this.nextSelection]);
                            n4 = GameUtils.scaleForDevice(this.iconYs[this.nextSelection]) + this.baseY;
                            g.a(j2, 0, j2.b(), j2.c(), n3, n4, 36, (int)(fArray2[n] * 255.0f));
                        }
                    }
                    // The centre pet is drawn last so that it overlaps the side pets; at n == 2 it
                    // is already the newly rotated pet.
                    this.drawPet(g, this.petOrder[0], nArray[0], nArray2[0], fArray[0]);
                    break;
                }
                // Idle layout: side pets at 0.6 scale, 50 scaled units in from each edge, at 234
                // scaled units below baseY.
                int n9 = GameUtils.scaleForDevice(234) + this.baseY;
                int n10 = GameUtils.scaleForDevice(50);
                this.drawPet(g, this.petOrder[2], n10, n9, 0.6f);
                this.drawPet(g, this.petOrder[1], StarterPetScreen.screenWidth - n10, n9, 0.6f);
                n9 = this.drawPetChoices(g);
                // The confirm button sits 65 scaled units below the centre pet's y, as returned by
                // drawPetChoices.
                n9 += GameUtils.scaleForDevice(65);
                int n11 = this.footerImage.b();
                // footerImage holds 25 equal rows, and only row 24 is drawn.
                int n4 = this.footerImage.c() / 25;
                j2 = this.touched ? this.confirmPressedImage : this.confirmImage;
                g.a(j2, StarterPetScreen.screenWidth >> 1, n9, 17);
                GameUtils.drawImage(g, this.footerImage, StarterPetScreen.screenWidth - n11 >> 1, n9 + GameUtils.scaleSize(2), 0, n4 * 24, n11, n4);
                g.a(13352858);
                // Centres the selected pet's description 30 scaled units above the bottom edge.
                this.textRenderer.drawText(g, this.petDescriptions[this.selected], StarterPetScreen.screenWidth - this.textRenderer.measureWidth(g, this.petDescriptions[this.selected]) >> 1, StarterPetScreen.screenHeight - GameUtils.scaleForDevice(30));
                break;
            }
            case 2: {
                float[] fArray;
                int n12;
                this.drawTitle(g);
                int n13 = n12 = this.frame >> 1;
                // Over frames 0 to 7 the side pets slide outward and fade. For example, n == 2
                // puts them at x 0 and x screenWidth with opacity 0.35; afterwards only the centre
                // remains.
                if (n13 < 4) {
                    int[] nArray = new int[]{234, 223, 216, 210};
                    int[] nArray5 = new int[]{50, 27, 0, -15};
                    fArray = new float[]{1.0f, 0.65f, 0.35f, 0.22f};
                    int n14 = GameUtils.scaleForDevice(nArray[n13]) + this.baseY;
                    int n15 = GameUtils.scaleForDevice(nArray5[n13]);
                    this.drawPet(g, this.petOrder[2], n15, n14, 0.6f, 0.6f, fArray[n13], false);
                    this.drawPet(g, this.petOrder[1], StarterPetScreen.screenWidth - n15, n14, 0.6f, 0.6f, fArray[n13], false);
                }
                this.drawPetChoices(g);
                break;
            }
            case 3: 
            case 4: {
                // State 4's fade is handled inside drawPetChoices.
                this.drawTitle(g);
                this.drawPetChoices(g);
            }
        }
    }

    @Override
    public final void onResult(boolean bl) {
        // Only a positive answer starts the confirmed animation. petSprite restarts from its first
        // frame, using the sequence chosen after the last swipe.
        if (!bl) {
            return;
        }
        this.state = 2;
        this.frame = 0;
        this.petSprite.reset();
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] byArray, int n) {
        // The base screen handles a message first, and only ids it declines are handled here.
        if (super.handleMessage(reader, byArray, n)) {
            return true;
        }
        switch (n) {
            case 17:  {
                HeroCard spriteCard = new HeroCard();
                spriteCard.readFromStream(reader);
                ExtraItemManager.getInstance().add(spriteCard);
                // Stores the card and sets the player's bossId from the card's typeId XORed with
                // HeroInfo.xorKey.
                this.player.bossId = spriteCard.typeId ^ HeroInfo.xorKey;
                this.player.target = spriteCard;
                this.player.needsRefresh = true;
                return true;
            }
            case 19:  {
                ChatManager.getInstance().sendChannelRequest(1);
                return true;
            }
            case 28:  {
                // A leading boolean is read and discarded so that the RankItem is read from the
                // right position.
                reader.readBoolean();
                RankItem rankItem = new RankItem();
                rankItem.read(reader);
                ItemListManager.getInstance().addNormalItem(rankItem);
                return true;
            }
            case 29:  {
                ItemListManager itemListManager = ItemListManager.getInstance();
                int n2 = reader.readInt();
                for (int i = 0; i < n2; ++i) {
                    RankItem rankItem = new RankItem();
                    rankItem.read(reader);
                    itemListManager.addSpecialItem(rankItem);
                }
                // hasSpecial is only set when at least one item arrived, and is not cleared
                // otherwise.
                if (n2 > 0) {
                    itemListManager.hasSpecial = true;
                }
                return true;
            }
            case 33:  {
                // Reads the player state, then replies with a message of type 11 that carries the
                // player id and 3.
                this.player.readState(reader);
                PacketWriter writer = new PacketWriter();
                writer.writeInt(11);
                writer.writeInt(this.player.playerId);
                writer.writeInt(3);
                this.sendPacket(writer, true);
                return true;
            }
            case 57:  {
                // The fade-out starts only when readList returns true.
                if (ChatManager.getInstance().readList(reader)) {
                    GameLoader.busy = false;
                    this.state = 4;
                    this.frame = 0;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final boolean onDragRegion(int n, int n2, int n3, int n4) {
        if (this.state != 1) {
            return false;
        }
        if (this.pointerResult == 2) {
            return false;
        }
        if (this.dragging || this.choosing) {
            return false;
        }
        int n5 = GameUtils.scaleForDevice(20);
        if (Math.abs(n3) < n5) {
            return false;
        }
        this.dragging = true;
        this.dragLeft = n3 > 0;
        this.frame = 0;
        this.touched = false;
        return true;
    }

    /**
     * Drops every asset loaded when state 1 began, calling prepare once per image reference before
     * clearing it: three per pet, then seven for the single images.
     */
    @Override
    public final void onResume() {
        if (this.petSprite != null) {
            this.petSprite = null;
        }
        if (this.titleSprite != null) {
            this.titleSprite = null;
        }
        for (int i = 0; i < 3; ++i) {
            this.resourceManager.prepare();
            this.resourceManager.prepare();
            this.resourceManager.prepare();
            this.petIcons[i] = null;
            this.petNames[i] = null;
            this.petImages[i] = null;
            if (this.petSprites[i] != null) {
                this.petSprites[i] = null;
            }
        }
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.headerImage = null;
        this.titleImage6 = null;
        this.subtitleImage = null;
        this.shadowImage = null;
        this.confirmImage = null;
        this.confirmPressedImage = null;
        this.footerImage = null;
    }

    @Override
    public final void update() {
        // The message box advances on every tick, whatever the state.
        MessageBox.getInstance().advance();
        switch (this.state) {
            case 1: {
                if (this.dragging) {
                    ++this.frame;
                    // At frame 4 the carousel rotates. Moving left steps each number down and
                    // wraps 1 to 3, so {2,3,1} becomes {1,2,3} and nextSelection is 0. Moving
                    // right wraps 3 to 1, so {2,3,1} becomes {3,1,2} and nextSelection is 2.
                    if (this.frame == 4) {
                        int n;
                        if (this.dragLeft) {
                            for (int i = 0; i < this.petOrder.length; ++i) {
                                n = i;
                                this.petOrder[n] = this.petOrder[n] - 1;
                                if (this.petOrder[i] > 0) continue;
                                this.petOrder[i] = 3;
                            }
                        } else {
                            for (int i = 0; i < this.petOrder.length; ++i) {
                                n = i;
                                this.petOrder[n] = this.petOrder[n] + 1;
                                if (this.petOrder[i] <= 3) continue;
                                this.petOrder[i] = 1;
                            }
                        }
                        this.nextSelection = this.petOrder[0] - 1;
                    } else if (this.frame >= 6) {
                        this.selected = this.nextSelection;
                        this.dragging = false;
                        this.choosing = true;
                        this.frame = 0;
                        AnimationPlayer animationPlayer;
                        animationPlayer = this.petSprite;
                        animationPlayer.sequence = new int[]{1, 0, 2}[this.selected];
                        this.petSprite.reset();
                    }
                }
                if (this.choosing) {
                    ++this.frame;
                    // Plays petSprite until its last frame and then allows input again.
                    if (this.petSprite.isAtLastFrame()) {
                        this.choosing = false;
                        break;
                    }
                    this.petSprite.advance();
                    break;
                }
                break;
            }
            case 2: {
                ++this.frame;
                // When the confirmed animation ends, the screen reports a step and sends a message
                // of type 10 with the player id and the zero-based selection, then waits in state
                // 3 for message 57.
                if (this.petSprite.isAtLastFrame()) {
                    this.state = 3;
                    this.frame = 0;
                    this.advanceStep();
                    PacketWriter writer = new PacketWriter();
                    writer.writeInt(10);
                    writer.writeInt(this.player.playerId);
                    writer.writeInt(this.selected);
                    this.sendPacket(writer, true);
                    break;
                }
                this.petSprite.advance();
                break;
            }
            case 4: {
                ++this.frame;
                // After the fade (fully transparent at frame 10), frame 11 replaces this screen
                // with MainMenuScreen and starts TeachManager type 1.
                if (this.frame < 11) break;
                GameLoader.popScreen();
                GameLoader.pushScreen(new MainMenuScreen());
                TeachManager.getInstance().startTypeNow(1);
            }
        }
    }
}
