/*
 * Decodes one chat record from a FishBufferReader: sender id, name and VIP level go into a new
 * PlayerCard, then a message type and text are read. For type 1 the text is JSON, and it is
 * replaced by a display string built from the name, a border label and an optional title.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

import org.json.JSONObject;

public final class ChatEntry {
    public PlayerCard pet;
    public int type;
    public String text;
    public int star;
    public int petId;
    public int polish;

    public final void read(FishBufferReader reader) {
        this.pet = new PlayerCard();
        this.pet.playerId = reader.readInt();
        this.pet.playerName = reader.readString();
        this.pet.vipLevel = reader.readInt();
        this.type = reader.readInt();
        this.text = reader.readString();
        if(this.type == 1) {
            String border = "";
            try {
                JSONObject json = new JSONObject(this.text);
                String title = json.optString("title");
                String name = json.getString("name");
                this.star = json.getInt("star");
                this.petId = json.getInt("petid");
                this.polish = json.getInt("polish");
                // polish indexes a four-entry label table, so only 0 to 3 work; any other value
                // throws, and the catch below then leaves text as the raw JSON.
                border = new String[]{"", "\u94f6\u8fb9", "\u91d1\u8fb9", "\u767d\u91d1"}[this.polish];
                this.text = "{" + border + "\u3010" + name + "\u3011}";
                if(title != null && title.length() != 0) {
                    this.text = title + this.text;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
