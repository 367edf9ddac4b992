/*
 * Keeps the chat messages of one selected channel and exchanges them with the server.
 * sendChannelRequest clears the list, switches channel and sends the request; readList then parses
 * a page of entries and readOne a single entry. Both keep only entries of the current channel, in
 * a list of at most 50. saveChat separately appends a message to a per-channel file.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ChatManager {
    // Chat system state
    public int channel = 1;
    public List messages = new ArrayList();

    private static ChatManager instance;

    private ChatManager() {}

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    // Request chat channel from server
    public final void sendChannelRequest(int channel) {
        this.messages.clear();
        this.channel = channel;

        PacketWriter packet = new PacketWriter();
        packet.writeInt(126);
        packet.writeInt(channel);
        packet.writeInt(GameConfig.player.playerId);
        GameConfig.connection.send(packet, true);
    }

    // Parse chat list from server response
    public final boolean readList(FishBufferReader reader) {
        boolean finished = false;
        int total = reader.readInt();
        int offset = reader.readInt();
        int count = reader.readInt();

        // Every entry is read even when its channel differs, so the reader stays at the start of
        // the next entry.
        for(int i = 0; i < count; ++i) {
            int entryChannel = reader.readInt();
            ChatEntry entry = new ChatEntry();
            entry.read(reader);
            if(entryChannel == this.channel) {
                if(this.messages.size() >= 50) {
                    this.messages.remove(0);
                }

                this.messages.add(entry);
            }
        }

        // E.g. total 30, offset 20, count 10 gives 30 >= 30, so this was the last page.
        if(offset + count >= total) {
            finished = true;
        }

        return finished;
    }

    // Parse single chat message from server
    public final boolean readOne(FishBufferReader reader) {
        // Unlike readList, a mismatched channel leaves the entry body unread in the reader.
        int entryChannel = reader.readInt();
        boolean added = false;
        if(entryChannel == this.channel) {
            ChatEntry entry = new ChatEntry();
            entry.read(reader);
            if(this.messages.size() >= 50) {
                this.messages.remove(0);
            }

            this.messages.add(entry);
            added = true;
        }

        return added;
    }

    // Save chat message to file
    public static void saveChat(String message, int channel) {
        try {
            if(message != null && message.length() != 0) {
                String fileName = "chat" + channel + ".dat";
                File file = new File(GameConfig.resourceDir + fileName);
                if(!file.exists()) {
                    file.createNewFile();
                }

                // Opened in append mode, so each call adds one writeUTF record, a two-byte length
                // then the modified UTF-8 bytes, after the earlier ones.
                FileOutputStream fileStream = new FileOutputStream(file, true);
                DataOutputStream dataStream = new DataOutputStream(fileStream);
                dataStream.writeUTF(message);
                dataStream.close();
                fileStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
