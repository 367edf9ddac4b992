/*
 * Parses resource 1900 once, on the first getInstance call, into a map from short keys to
 * PairTables. The data holds a short count, then for each entry a key followed by one PairTable
 * record, all read from the same reader.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;

import java.util.HashMap;
import java.util.Map;

public final class TableCache {
    private final int resourceId = 1900;

    public Map tables = new HashMap();

    private static TableCache instance;

    public TableCache() {
        byte[] data = GameUtils.readResource(resourceId);
        FishBufferReader reader = new FishBufferReader(data);
        int count = reader.readShort();

        for(int i = 0; i < count; ++i) {
            int key = reader.readShort();
            PairTable table = new PairTable();
            table.read(reader);
            // A repeated key replaces the earlier table.
            this.tables.put(key, table);
        }

    }

    public static TableCache getInstance() {
        if(instance == null) {
            instance = new TableCache();
        }

        return instance;
    }
}
