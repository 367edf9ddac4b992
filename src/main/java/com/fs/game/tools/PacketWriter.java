/*
 * Builds an outgoing packet in the inherited buffer, using readPos as the append cursor and
 * writePos as a fixed header base of 4. Bytes 0–3 receive a big-endian length from writeLength,
 * byte 5 an XOR checksum from seal, and the field writers append from offset 6 onward.
 */
package com.fs.game.tools;

/**
 * 封包写入器
 */
public final class PacketWriter extends FishBuffer {
    
    public PacketWriter() {
        this.readPos = 4;
        this.writePos = 4;
        // getKey receives offset 4 and readPos moves to 5; both cursors are then reset so the body
        // starts at 6.
        this.getKey(this.buffer, this.readPos++);
        this.readPos = 6;
        this.writePos = 4;
    }
    
    /**
     * 写入string
     */
    public void writeString(String s) {
        char[] c = s.toCharArray();
        int len = c.length;
        // Length is the char count, stored big-endian in two bytes, and each char follows low byte
        // first: "AB" becomes 00 02 41 00 42 00.
        this.buffer[this.readPos] = (byte) ((len >> 8) & 0xFF);
        this.buffer[this.readPos + 1] = (byte) (len & 0xFF);
        this.readPos += 2;
        for(int i = 0; i < c.length; ++i) {
            this.writeByte(c[i] & 0xFF);
            this.writeByte((c[i] >> 8) & 0xFF);
        }
    }
    
    /**
     * 写入boolean类型值
     */
    public void writeBoolean(boolean b) {
        this.buffer[this.readPos] = (byte) (b ? 1 : 0);
        this.readPos++;
    }
    
    /**
     * 写入int类型值
     */
    public void writeInt(int n) {
        this.buffer[this.readPos] = (byte) ((n >> 24) & 0xFF);
        this.buffer[this.readPos + 1] = (byte) ((n >> 16) & 0xFF);
        this.buffer[this.readPos + 2] = (byte) ((n >> 8) & 0xFF);
        this.buffer[this.readPos + 3] = (byte) (n & 0xFF);
        this.readPos += 4;
    }
    
    /**
     * 计算校验码
     */
    public void seal() {
        sendOnce(this.readPos);
        int n = 0;
        // The XOR runs from offset 7 (writePos + 3) up to the cursor, so byte 6 does not enter the
        // checksum.
        for(int i = this.writePos + 3; i < this.readPos; ++i) {
            n ^= this.buffer[i];
        }
        this.buffer[this.writePos + 1] = (byte) n;
    }
    
    /**
     * 写入字节值
     */
    public void writeByte(int n) {
        this.buffer[this.readPos] = (byte) (n & 0xFF);
        this.readPos++;
    }
    
    /**
     * 在包头写入包长度
     */
    public void writeLength() {
        // The four header bytes are not counted: after two writeInt calls the cursor is 14, so 10
        // is stored.
        int len = this.readPos - 4;
        this.buffer[0] = (byte) ((len >> 0x18) & 0xFF);
        this.buffer[1] = (byte) ((len >> 0x10) & 0xFF);
        this.buffer[2] = (byte) ((len >> 0x08) & 0xFF);
        this.buffer[3] = (byte) (len & 0xFF);
    }
}
