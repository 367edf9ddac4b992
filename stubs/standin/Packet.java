// Stand-in for the game's servers (not a rebuilt server): the framing and field encodings that
// the client's PacketWriter and FishBufferReader use, over the identity codec of the native
// FishBuffer stand-in.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** One packet: an int id and its fields, read from a client frame or written to one. */
final class Packet {
    final int id;
    private final byte[] data;
    private int pos;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Packet(int id) {
        this.id = id;
        this.data = null;
        writeInt(id);
    }

    private Packet(byte[] payload) {
        this.data = payload;
        this.id = readInt();
    }

    /** Reads one client frame: length, key byte, checksum byte, payload; null at the end. */
    static Packet read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int length;
        try {
            length = din.readInt();
        } catch (IOException e) {
            return null;
        }
        byte[] body = new byte[length];
        din.readFully(body);
        byte[] payload = new byte[length - 2];
        System.arraycopy(body, 2, payload, 0, payload.length);
        return new Packet(payload);
    }

    /** Goes back to the first field after the id, for the next part that reads this packet. */
    void rewind() {
        pos = 4;
    }

    int readInt() {
        int v = (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
        pos += 4;
        return v;
    }

    int readByte() {
        return data[pos++];
    }

    boolean readBoolean() {
        return readByte() != 0;
    }

    String readString() {
        int n = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
        pos += 2;
        char[] cs = new char[n];
        for (int i = 0; i < n; i++) {
            cs[i] = (char) (data[pos] & 0xFF | (data[pos + 1] & 0xFF) << 8);
            pos += 2;
        }
        return new String(cs);
    }

    Packet writeInt(int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
        return this;
    }

    Packet writeShort(int v) {
        out.write(v >>> 8);
        out.write(v);
        return this;
    }

    Packet writeByte(int v) {
        out.write(v);
        return this;
    }

    Packet writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    Packet writeString(String s) {
        writeShort(s.length());
        byte[] le = s.getBytes(StandardCharsets.UTF_16LE);
        out.write(le, 0, le.length);
        return this;
    }

    Packet writeBytes(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** The fields written after the id. */
    byte[] body() {
        byte[] all = out.toByteArray();
        byte[] body = new byte[all.length - 4];
        System.arraycopy(all, 4, body, 0, body.length);
        return body;
    }

    /** Sends this packet in one frame: length, two bytes the client drops, payload. */
    void send(OutputStream os) throws IOException {
        byte[] payload = out.toByteArray();
        byte[] frame = new byte[payload.length + 6];
        int length = payload.length + 2;
        frame[0] = (byte) (length >>> 24);
        frame[1] = (byte) (length >>> 16);
        frame[2] = (byte) (length >>> 8);
        frame[3] = (byte) length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        synchronized (os) {
            os.write(frame);
            os.flush();
        }
    }

    /** Sends data as the client's chunked packets: total, offset, chunk length, chunk. */
    static void sendChunked(OutputStream os, int id, byte[] data) throws IOException {
        int offset = 0;
        do {
            int n = Math.min(4000, data.length - offset);
            byte[] chunk = new byte[n];
            System.arraycopy(data, offset, chunk, 0, n);
            new Packet(id).writeInt(data.length).writeInt(offset).writeInt(n).writeBytes(chunk).send(os);
            offset += n;
        } while (offset < data.length);
    }
}
