/*
 * Singleton that keeps the player's items in itemList and also in itemMap, keyed by boxed typeId,
 * alongside an array of item templates filled by read. add merges duplicates by typeId, and remove
 * either decrements or drops an item. createInstances pairs each template with an owned item of
 * the same slot to build ItemGroup objects, so read must run before createInstances.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物品管理类
 */
public final class ItemManager {
	private static ItemManager instance;
	public List itemList=new ArrayList();
	/**按typeId索引的物品*/
	public Map itemMap=new HashMap();
	/**物品模板数量*/
	private int count;
	private GoodsItem[] items;
	private ItemManager()
	{
		
	}
	
	public static ItemManager getInstance()
	{
		if(instance == null)
		{
			instance = new ItemManager();
		}
		return instance;
	}
	
	public final List listByType(int param)
    {
		List results = null;
    	// A param of zero or less returns the live itemList itself; otherwise it returns a new
    	// list of the items whose count equals param.
    	if (param <= 0)
        {
            results = this.itemList;
        }
        else
        {
            results = new ArrayList();
            for(Object obj : this.itemList)
            {
            	GoodsItem item=(GoodsItem)obj;
            	if (item.count == param)
                {
            		results.add(item);
                }
			}
        }
        return results;
    }

	public final void add(GoodsItem item)
    {
        // Items whose count is 4 are never stored.
        if (item.count == 4)
        {
            return;
        }
        for (Object itemObj : this.itemMap.keySet()) 
        {
			// itemObj is a boxed Integer key, so equals matches the autoboxed typeId. A duplicate
			// only overwrites the stored item's checksum and is not added to the list.
			if(itemObj.equals(item.typeId))
			{
				((GoodsItem)this.itemMap.get(itemObj)).checksum = item.checksum;
				return;
			}
		}
        this.itemMap.put(item.typeId, item);
        this.itemList.add(item);
    }

    public final void read(FishBufferReader reader)
    {
        this.count = reader.readInt();
        this.items = new GoodsItem[this.count];
        for (int i = 0; i < this.count; i++)
        {
        	this.items[i]=new GoodsItem();
            this.items[i].slot = reader.readInt();
            this.items[i].level = reader.readInt();
            this.items[i].name = reader.readString();
            this.items[i].description = reader.readString();
        }
    }

    public final GoodsItem findById(int id)
    {
        for(Object obj : this.itemList)
        {
        	GoodsItem item=(GoodsItem)obj;
        	if (item.slot == id)
            {
        		return item;
            }
		}
        return null;
    }

    public final void clear()
    {
    	this.itemMap.clear();
    	this.itemList.clear();
    }

    public final void remove(GoodsItem item)
    {
    	if (item == null)
        {
            return;
        }
    	// The map entry, not the argument, carries the quantity in its checksum.
    	GoodsItem data=(GoodsItem)itemMap.get(item.typeId);
        if (data == null)
        {
            item.checksum = 0 ^ HeroInfo.xorKey;
            itemList.remove(item);
            return;
        }
        // Example: a decoded checksum of 3 becomes 2 and the item stays. At 1 or less the item
        // leaves both collections and its checksum is reset to encoded 0.
        if ((data.checksum ^ HeroInfo.xorKey) > 1)
        {
             data.checksum = ((data.checksum ^ HeroInfo.xorKey) - 1) ^ HeroInfo.xorKey;
            return;
        }
        item.checksum = 0 ^ HeroInfo.xorKey;
        itemMap.remove(item.typeId);
        itemList.remove(item);
    }

	/**
	 * Template order decides group order. A template with no owned item of the same slot is
	 * wrapped itself.
	 */
	public final ItemGroup[] createInstances()
    {
		ItemGroup[] group=new ItemGroup[this.count];
    	for (int i = 0; i < this.count; i++) 
    	{
    		for(Object obj : this.itemList)
            {
            	GoodsItem item=(GoodsItem)obj;
            	if (item.slot == this.items[i].slot)
	            {
            		group[i]=new ItemGroup(item);
            		break;
	            }
			}
    		
		}
    	for(int i=0;i<this.count;i++)
		{
			if(group[i]==null)
			{
				group[i]=new ItemGroup(this.items[i]);
			}
		}
    	return group;
    }
}
