package com.fs.game;

import com.fs.game.tools.FishBufferReader;

public final class RewardInfo {
    public String title;
    public String description;
    public int value;
    public int code;
    public int lowNibble;
    public int highNibble;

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
}
