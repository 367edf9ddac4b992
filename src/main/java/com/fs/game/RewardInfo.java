package com.fs.game;

import com.fs.game.tools.FishBufferReader;

public final class RewardInfo {
    public String title;
    public String description;
    public int value;
    public int code;
    public int lowNibble;
    public int highNibble;
    /** The account on this server (GameConfig.world), sent again with the re-login packet 115. */
    public int userId;
    public String userName;

    public final void readFrom(FishBufferReader reader) {
        code = reader.readInt();
        title = reader.readString();
        description = reader.readString();
        value = reader.readInt();
        int packed = reader.readByte();
        // E.g. 0x35 gives low 5 and high 3. Masking the high part also removes sign extension: -1
        // gives 15.
        lowNibble = packed & 0xf;
        highNibble = packed >> 4 & 0xf;
    }
    /** Server entry: world id and server id, set when the entry is chosen (AccountScreen.enterGame). */
    public int id;
    public int serverId;
}
