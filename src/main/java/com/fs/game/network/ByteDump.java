/*
 * Holds a received payload with its length, and turns a byte range into text that closes every
 * sixteenth byte with a tab and the printable characters between bars.
 */
package com.fs.game.network;

import com.fs.game.tools.GameUtils;

public final class ByteDump {
    public int length;
    public byte[] data;

    public static String hexDump(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        StringBuilder asciiBuf = new StringBuilder();
        int end = offset + length;
        int i = 0;

        while (offset < end) {
            byte b = data[offset];
            if (i % 16 == 0) {
                sb.append(String.format("", i));
            }

            sb.append(String.format("", b));
            // Bytes 31 and below, including every negative byte, show as a space in the character
            // column.
            asciiBuf.append(b > 31 ? (char)b : ' ');
            ++i;
            if (i % 16 == 0) {
                sb.append("\t|");
                sb.append(asciiBuf.toString());
                sb.append("|");
                asciiBuf = new StringBuilder();
                sb.append("\n");
            }

            ++offset;
        }

        // This closes the last row even when the range ended on a multiple of sixteen, so an empty
        // range still yields one pair of bars.
        sb.append("\t|");
        sb.append(asciiBuf.toString());
        sb.append("|");
        sb.append("\n");
        GameUtils.debugLog("dump len:" + sb.length());
        return sb.toString();
    }
}
