/*
 * Reads a list of short key/value pairs from a FishBufferReader into two parallel int arrays.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

public final class PairTable {
    public int[] keys;
    public int[] values;
    public boolean compressed = true;

    public final void read(FishBufferReader reader) {
        this.compressed = reader.readBoolean();
        // A leading true means exactly one pair follows with no count; false means a short count
        // and then that many pairs.
        if(this.compressed) {
            this.keys = new int[1];
            this.values = new int[1];
        } else {
            int count = reader.readShort();
            this.keys = new int[count];
            this.values = new int[count];
        }

        for(int i = 0; i < this.keys.length; ++i) {
            this.keys[i] = reader.readShort();
            this.values[i] = reader.readShort();
        }

    }
}
