/*
 * Holds one inventory item read from the server stream and sends item use and sell requests.
 * sendSell remembers the calling ItemGroup so that readState, which parses the server's reply, can
 * set that group's protectTicks. readState decodes player stats, adds any pets and items the reply
 * carries and updates equipment slots. It then removes this item through ItemManager.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

/**
 * 物品类
 */
public class GoodsItem {
	protected final int capacity=40;
	private ItemGroup owner;
    /**
     * checksum is kept XORed with HeroInfo.xorKey; ItemManager.remove treats its decoded value as
     * a count it decrements.
     */
    public int slot, typeId, level, count, checksum;
    public String name, description;
    public final static String[] typeNames = { "物品", "灵宝保护物品", "回复物品", "灵宝", "灵宝碎片", "宝箱", "灵宝", "材料", "材料", "洗髓丹" };
    public javax.microedition.lcdui.j icon;
    public boolean equipped;
    
    public GoodsItem()
    {
        this.checksum = 0 ^ HeroInfo.xorKey;
    }
    
    /**
     * Request layout: command 40, player id, typeId, count; sent with the flag true.
     */
    public final void sendUse(int count)
    {
    	PacketWriter wr = new PacketWriter();
		wr.writeInt(40);
		wr.writeInt(GameConfig.player.playerId);
		wr.writeInt(typeId);
		wr.writeInt(count);
		GameConfig.connection.send(wr, true);
    }
    
    public final void sendSell(ItemGroup caller)
    {
    	// A null caller sends slot 0 and clears owner, so readState then skips protectTicks.
    	int target=caller==null?0:caller.slot;
    	this.owner = caller;
    	PacketWriter wr = new PacketWriter();
		wr.writeInt(40);
		wr.writeInt(GameConfig.player.playerId);
		wr.writeInt(typeId);
		wr.writeInt(target);
		GameConfig.connection.send(wr, true);
    }
	
    /**
     * Reads fields in a fixed stream order; the raw checksum is XORed with HeroInfo.xorKey before
     * it is stored.
     */
    public void read(FishBufferReader reader)
    {
        this.typeId = reader.readInt();
        this.slot = reader.readInt();
        this.count = reader.readInt();
        this.name = reader.readString();
        this.description = reader.readString();
        this.level = reader.readInt();
        this.checksum = reader.readInt() ^ HeroInfo.xorKey;
    }
    
    public final void readState(FishBufferReader reader)
    {
    	HeroInfo player=GameConfig.player;
    	reader.readInt();
		player.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
		player.spCurrent = reader.readInt() ^ HeroInfo.xorKey;
		player.statusA = reader.readInt() ^ HeroInfo.xorKey;
		player.sortKey = reader.readInt() ^ HeroInfo.xorKey;
		player.statusB = reader.readInt() ^ HeroInfo.xorKey;
		int mcoin=reader.readInt();
		if(this.owner!=null)
		{
			// Example: 3 read here sets protectTicks to 30.
			this.owner.protectTicks=mcoin*10;
		}
		// Each optional block is preceded by a boolean saying whether it is present, so the reads
		// stay aligned.
		if(reader.readBoolean())
		{
			int count=reader.readInt();
			for(int i=0;i<count;i++)
			{
				HeroCard pet=new HeroCard();
				pet.readFromStream(reader);
				ExtraItemManager.getInstance().add(pet);
			}
		}
		if(reader.readBoolean())
		{
			int count=reader.readInt();
			for(int i=0;i<count;i++)
			{
				GoodsItem item=new GoodsItem();
				item.read(reader);
				ItemManager.getInstance().add(item);
			}
		}
		if(reader.readBoolean())
		{
			// Seven armor slot ints come first, then seven accessory slot ints.
			int dotS=7;
	        int j;
	        for (j = 0; j < dotS; j++) {
	        	player.armorSlots[j] = reader.readInt();
	        }
	        for (j = 0; j < dotS; j++) {
	        	player.accessorySlots[j] = reader.readInt();
	        }
		}
		if(reader.readBoolean())
		{
			player.level = reader.readInt() ^ HeroInfo.xorKey;
			player.expCurrent = reader.readInt() ^ HeroInfo.xorKey;		
			// expNeeded and progressNow are stored as read, without the XOR.
			player.expNeeded = reader.readInt();
			player.charm = reader.readInt() ^ HeroInfo.xorKey;
			player.mpMax = reader.readInt() ^ HeroInfo.xorKey;
			player.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
			player.maxStamina =reader.readInt() ^ HeroInfo.xorKey;
			player.spMax = reader.readInt() ^ HeroInfo.xorKey;    
			player.progressNow = reader.readInt();	
		}
		// Runs after the whole reply is consumed; the removal may only decrement the stored count
		// (see ItemManager.remove).
		ItemManager.getInstance().remove(this);
    }
}
