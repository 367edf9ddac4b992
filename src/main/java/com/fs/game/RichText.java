/*
 * Parses text with embedded icon tags, written as %[number]%, from the server stream and draws it
 * line by line. parse collects each tag's number into tagValues and splits the text around the
 * tags into '|'-separated lines. It records in lineEnds how many lines come before each tag, and
 * shifts tagPositions to discount the removed placeholder text. draw renders tag images at those
 * line breaks and places inline icons through TextRenderer.drawWrappedIcons. Up to maxTags tags
 * fit the fixed arrays.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;

/**
 * 富文本类。文本中以%[编号]%标签嵌入图标
 */
public final class RichText {
	//text结构为[]包括图标的位置及尺寸
	private final int maxTags=10;
	public int[] tagValues=new int[maxTags];
	public int tagCount;
	public javax.microedition.lcdui.j[] tagImages=new javax.microedition.lcdui.j[maxTags];
	/**
	 * lineEnds[k] is the count of lines before tag k's image; 0 puts the image above the first
	 * line.
	 */
	private int[] lineEnds=new int[maxTags+1];
	public String text;
	public String[] lines;
	public int[] tagIds;
	public int[] tagPositions;
	public int[] extras;
	public int x;
	public int y;
	public int width;
	public int height;
	public int lineHeight;
	public javax.microedition.lcdui.j font;
	/** Banner image of an event, loaded by CityScreen from the id in height. */
	public javax.microedition.lcdui.j image;
	
	/**
	 * Stream order: two shorts, two ints, plain text, tagged text, a byte count of tag id and
	 * position pairs, line height, then an int count of extras.
	 */
	public final void parse(FishBufferReader reader)
	{
		//获取基本属性
		this.width=(int)reader.readShort();
		this.height=(int)reader.readShort();
		this.x=reader.readInt();
		this.y=reader.readInt();
		//获取文本
		this.text=reader.readString();
		//获取含标签占位符%[*]%的文本，标签值随后顺序放入tagValues
		String _text=reader.readString();
		//标签数
		int number=(int) reader.readByte();
		this.tagIds=new int[number];
		this.tagPositions=new int[number];
		for (int i=0; i<number; i++)
		{
			//这是原始数据是标签对应编号
			this.tagIds[i]=(int)reader.readInt();
			//原始数据好像是剔除标签占位符[]后文本编号？
			this.tagPositions[i]=(int)reader.readInt();
		}
		//行高需要乘10
		this.lineHeight=reader.readInt()*10;
		int extraCount=reader.readInt();
		this.extras=new int[extraCount];
		for (int i=0; i<extraCount; i++)
		{
			this.extras[i]=reader.readInt();
		}
		String[] lineStrings=new String[maxTags+1];
		//原始字符串扫描的游标
		int strPos=0;
		int textPos=0;
		//已剔除的标签占位符总长度
		int tagOffset=0;
		int lastLoc=1;
		//先将所有嵌入的tag数据存入tagvalues
		while(true)
		{
			//每次移动strPos只需要寻找三个关键字段"%[",tag数值，"]%"
			//找标签起始"%["
			int pos=_text.indexOf("%[", textPos);
			if (pos==-1)
			{
				break;//无更多标签
			}
			// lineStrings[k] is the text before tag k, so tag k sits between segments k and k+1.
			lineStrings[this.tagCount]=_text.substring(strPos, pos);
			//解读标签数据
			textPos=_text.indexOf("]%", pos)+2;
			if (textPos==-1)
			{
				return;
			}
			for (int i=lastLoc; i<this.tagPositions.length; i++)
			{
				int pos2=this.tagPositions[i];
				if (pos2<=pos)
				{
					this.tagPositions[i]-=tagOffset;
					lastLoc=i+1;
				}
				else
				{
					break;
				}
			}
			// Example: in "ab%[12]%cd", pos is 2 and textPos is 8, so pro is "12", tagOffset grows
			// by 6 and the segments are "ab" and "cd".
			String pro=_text.substring(pos+2,textPos-2);
			int tagvalue=0;
			try
			{
				tagvalue=Integer.parseInt(pro);
			}
			catch(Exception ex)
			{
				break;
			}
			this.tagValues[this.tagCount]=tagvalue;
			this.tagCount++;
			tagOffset+=textPos-pos;	
			strPos=textPos;
		}
		// Text after the last tag, or all of it when there is no tag, becomes the final segment.
		lineStrings[this.tagCount]=_text.substring(textPos);
		// Positions beyond the last tag get the full removed length subtracted.
		if (tagOffset!=0)
		{
			for (int i=lastLoc; i<this.tagPositions.length; i++)
			{
				this.tagPositions[i]-=tagOffset;
			}
		}
		//到此tag值获取完毕
		//开始按分隔符'|'将字符串按行存储
		for (int i=0; i<=this.tagCount; i++)
		{
			String[] strs=GameUtils.splitString(lineStrings[i], '|');
			if (strs==null)
			{
				if (this.lines!=null)
				{
					// A segment that yields no lines places its tag after the lines so far; before
					// any line exists, lineEnds stays 0.
					this.lineEnds[i]=this.lines.length;
				}
			}
			else
			{
				if (this.lines==null)
				{
					this.lines=strs;
				}
				else
				{
					String[] newstrs=new String[this.lines.length+strs.length];
					System.arraycopy(this.lines, 0, newstrs, 0, this.lines.length);
					System.arraycopy(strs, 0, newstrs,this.lines.length,strs.length);
					this.lines=newstrs;
				}
				this.lineEnds[i]=this.lines.length;
			}
		}
	}
	
	public final void draw(javax.microedition.lcdui.h g, int width, int top,int clipx,int clipw,int cliph)
	{
		
		TextRenderer.setSpacing(5);
		int i = 0;
    	// Tags whose lineEnds is 0 are drawn first, above the text. i carries over into the
    	// per-line loop.
    	for (i = 0; i < this.tagCount; i++) 
    	{
    		if (this.lineEnds[i] != 0) 
    		{
    			break;
    		}
    		g.a(this.tagImages[i], com.fs.game.screen.UiConstants.colorLight>>1, top, 17);
    		top += this.tagImages[i].c();
    	}
    	int[] tmpTagIds=new int[(int)this.tagIds.length];
    	int[] tmpTagPs=new int[(int)this.tagPositions.length];
    	System.arraycopy(this.tagIds, 0, tmpTagIds, 0, this.tagIds.length);
    	System.arraycopy(this.tagPositions, 0, tmpTagPs, 0, this.tagPositions.length);
    	g.a(tmpTagIds[0]);
    	for (int line=0;line<this.lines.length;line++)
    	{
    		int top1 = top;
    		g.e(clipx, top1, clipw, cliph);
    		int h = TextRenderer.getInstance().drawWrappedIcons(g, this.lines[line], width, top, tmpTagPs, tmpTagIds);
    		g.b();
    		top += h;
    		// Example: positions {3, 12} after a 5 character line become {-3, 6}, so cpCount drops
    		// to 1 and only {6} is kept.
    		int cpCount = tmpTagPs.length;
    		int tag = 0;
    		for (int j = 0; j < tmpTagPs.length; j++) 
    		{
                //本行图标在本行中剔除掉%[*]%以后的位置，无法与所有tmppos中得值比较，因为tmppos是本段前所有行剔除后
                //的集合，而这里能剔除本行所有无效字符后
                //变成一样的了
                //因此需要把后面tmppos中的值将前面行中元素移除，然后还剩下的tmppos就是无法再显示在当前行的元素
    			tmpTagPs[j] -= lines[line].length() + 1;//减去当行字符串长度并换行
                if (tmpTagPs[j] < 0) 
                {
                    tag = tmpTagIds[j];
                    cpCount--;
                }
            }
    		// When every position is used up, a one-entry pair keeps the last dropped id.
    		// Otherwise the last cpCount entries are kept, which relies on the positions
    		// ascending.
    		if (cpCount == 0) 
    		{
    			tmpTagIds = new int[1];
    			tmpTagPs = new int[1];
                tmpTagIds[0] = tag;
            } 
    		else if (cpCount < tmpTagPs.length) 
    		{
    			int[] t1 = new int[cpCount];
    			int[] t2 = new int[cpCount];
    			System.arraycopy(tmpTagIds, tmpTagIds.length - cpCount, t1, 0, cpCount);
    			System.arraycopy(tmpTagPs, tmpTagPs.length - cpCount, t2, 0, cpCount);
    			tmpTagIds = t1;
    			tmpTagPs = t2;
            }
    		// Draws the tag images assigned to the end of this line. Tags are taken in order, so
    		// lineEnds must not decrease.
    		for (; i < this.tagCount; i++) 
    		{
    			if (this.lineEnds[i] != line + 1) 
    			{
    				break;
    			}
    			g.a(this.tagImages[i], com.fs.game.screen.UiConstants.colorLight>>1, top, 17);
    			top += tagImages[i].c();
    		}
    	}
    	// Restores the spacing of 1 after the temporary 5 set at the start.
    	TextRenderer.setSpacing(1);
    }
}
