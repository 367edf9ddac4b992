package com.fs.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GrowableByteBufferTest {

    /** A packet that arrives in chunks is put back together in order, past the first capacity. */
    @Test
    public void chunksAppendInOrderAndGrowPastCapacity() {
        GrowableByteBuffer buffer = new GrowableByteBuffer(7, 4);
        buffer.append(new byte[] {9, 1, 2, 9}, 1, 2);
        buffer.append(new byte[] {3, 4, 5}, 0, 3);

        assertEquals(5, buffer.capacity);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Arrays.copyOf(buffer.data, 5));
    }
}
