// Stand-in for the Bridetra platform SDK's settings holder (DkPlatformSettings): written from the
// game's calls only. It just keeps what is set.
package com.bridetra.platform;

public class DkPlatformSettings {

    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

    public enum GameCategory {
        ONLINE_Game
    }

    private GameCategory gameCategory;
    private String appId;
    private String appKey;

    public void setGameCategory(GameCategory category) {
        this.gameCategory = category;
    }

    public void setmAppid(String appId) {
        this.appId = appId;
    }

    public void setmAppkey(String appKey) {
        this.appKey = appKey;
    }
}
