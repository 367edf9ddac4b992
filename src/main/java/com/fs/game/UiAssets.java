/*
 * Singleton registry of shared UI images and AnimationPlayer instances, used by classes such as
 * BattleUnit. loadResources reads a table of AnimationPlayer argument pairs and a list of image
 * ids from a FishBufferReader, then calls initSprites, which fetches every image from
 * ResourceDownloader and builds the fixed sprites. unloadResources drops those references but
 * keeps the id tables, so initSprites can be called again afterwards to restore them.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.ResourceDownloader;
import javax.microedition.lcdui.j;

public final class UiAssets
{
    private static UiAssets instance;
    public boolean ready;
    public int[] spriteX;
    public int[] spriteY;
    public int[] imageIds;
    public j[] imageTable;
    public j panelImage;
    public j panelBorderImage;
    public j panelShadowImage;
    public AnimationPlayer panelSprite;
    public j cursorImage;
    public AnimationPlayer badgeSprite;
    public AnimationPlayer barSprite;
    public AnimationPlayer gaugeSprite;
    public AnimationPlayer numberSprite;
    public j logoImage;
    public j headerImage;
    public j footerImage;
    public AnimationPlayer toggleOffSprite;
    public AnimationPlayer toggleOnSprite;
    public j iconImage;
    public j iconHighlightImage;
    public AnimationPlayer slotSprite;
    public AnimationPlayer slotSpriteAlt;
    public j[] frameImages;
    public boolean[] flags;
    public AnimationPlayer cursorSprite;
    public AnimationPlayer[] spriteArray;
    public boolean[] toggles;
    public int pendingCount;
    
    private UiAssets() {
    }
    
    /**
     * Created lazily; every caller shares this one instance and its loaded state.
     */
    public static UiAssets getInstance() {
        if (UiAssets.instance == null) {
            UiAssets.instance = new UiAssets();
        }
        return UiAssets.instance;
    }
    
    /**
     * Builds a new AnimationPlayer at frame 0 from the pair at index on every call, so a caller
     * drawing every frame allocates every frame; index must be below the count read in
     * loadResources.
     */
    public final AnimationPlayer spriteAt(final int index) {
        return new AnimationPlayer(this.spriteX[index], this.spriteY[index], 0);
    }
    
    /**
     * Same as spriteAt, but passes the given frame as the third constructor argument.
     */
    public final AnimationPlayer spriteAtFrame(final int index, final int frame) {
        return new AnimationPlayer(this.spriteX[index], this.spriteY[index], frame);
    }
    
    /**
     * Format: a byte count followed by that many pairs of shorts for spriteX and spriteY, then a
     * byte count followed by that many short image ids. The flags, spriteArray and toggles arrays
     * are re-created empty on every load.
     */
    public final void loadResources(final FishBufferReader fishBufferReader) {
        this.flags = new boolean[2];
        this.spriteArray = new AnimationPlayer[2];
        this.toggles = new boolean[7];
        final int count = fishBufferReader.readByte();
        this.spriteX = new int[count];
        this.spriteY = new int[count];
        for (int i = 0; i < count; ++i) {
            this.spriteX[i] = fishBufferReader.readShort();
            this.spriteY[i] = fishBufferReader.readShort();
        }
        this.imageIds = new int[fishBufferReader.readByte()];
        // imageTable is sized to match imageIds; initSprites fills it, not this method.
        this.imageTable = new j[this.imageIds.length];
        for (int i = 0; i < this.imageTable.length; ++i) {
            this.imageIds[i] = fishBufferReader.readShort();
        }
        this.initSprites();
    }
    
    /**
     * Requires imageIds and imageTable from loadResources. The fixed resources use constant ids,
     * and the two toggle sprites share the same ids and differ only in their third argument, 0
     * against 1.
     */
    public final void initSprites() {
        final ResourceDownloader instance = ResourceDownloader.getInstance();
        for (int i = 0; i < this.imageTable.length; ++i) {
            this.imageTable[i] = instance.getImage(this.imageIds[i]);
        }
        this.panelImage = instance.getImage(2035);
        this.panelBorderImage = instance.getImage(2149);
        this.panelShadowImage = instance.getImage(2150);
        this.panelSprite = new AnimationPlayer(2487, 2486, 1);
        this.cursorImage = instance.getImage(3048);
        this.badgeSprite = new AnimationPlayer(2485, 2484, 0);
        this.barSprite = new AnimationPlayer(3051, 3049, 0);
        this.gaugeSprite = new AnimationPlayer(3052, 3050, 0);
        this.numberSprite = new AnimationPlayer(3054, 3053, 0);
        this.logoImage = instance.getImage(2304);
        this.headerImage = instance.getImage(2308);
        this.footerImage = instance.getImage(2311);
        this.iconImage = instance.getImage(3059);
        this.iconHighlightImage = instance.getImage(3060);
        this.slotSprite = new AnimationPlayer(3057, 3055, 0);
        this.slotSpriteAlt = new AnimationPlayer(3058, 3056, 0);
        this.cursorSprite = new AnimationPlayer(2489, 2488, 0);
        this.toggleOffSprite = new AnimationPlayer(3099, 3098, 0);
        this.toggleOnSprite = new AnimationPlayer(3099, 3098, 1);
    }
    
    /**
     * Calls ResourceDownloader.prepare before dropping each group and then nulls the references.
     * imageIds, spriteX and spriteY stay, so initSprites can rebuild everything. This must follow
     * loadResources, because imageTable is read without a null check. ready, flags and toggles
     * keep their values, and frameImages entries are cleared only when that array is set.
     */
    public final void unloadResources() {
        ResourceDownloader.getInstance();
        for (int i = 0; i < this.imageTable.length; ++i) {
            ResourceDownloader.prepare();
            this.imageTable[i] = null;
        }
        if (this.frameImages != null) {
            for (int i = 0; i < this.frameImages.length; ++i) {
                ResourceDownloader.prepare();
                this.frameImages[i] = null;
            }
        }
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        this.panelImage = null;
        this.panelBorderImage = null;
        this.panelShadowImage = null;
        if (this.panelSprite != null) {
            this.panelSprite = null;
        }
        if (this.toggleOffSprite != null) {
            this.toggleOffSprite = null;
        }
        if (this.toggleOnSprite != null) {
            this.toggleOnSprite = null;
        }
        ResourceDownloader.prepare();
        this.cursorImage = null;
        if (this.badgeSprite != null) {
            this.badgeSprite = null;
        }
        if (this.barSprite != null) {
            this.barSprite = null;
        }
        if (this.gaugeSprite != null) {
            this.gaugeSprite = null;
        }
        if (this.numberSprite != null) {
            this.numberSprite = null;
        }
        if (this.cursorSprite != null) {
            this.cursorSprite = null;
        }
        ResourceDownloader.prepare();
        this.logoImage = null;
        ResourceDownloader.prepare();
        this.headerImage = null;
        ResourceDownloader.prepare();
        this.footerImage = null;
        ResourceDownloader.prepare();
        this.iconImage = null;
        ResourceDownloader.prepare();
        this.iconHighlightImage = null;
        // The entries are cleared, but the two-slot array itself is kept for reuse.
        if (this.spriteArray != null) {
            for (int i = 0; i < this.spriteArray.length; ++i) {
                if (this.spriteArray[i] != null) {
                    this.spriteArray[i] = null;
                }
            }
        }
    }
}
