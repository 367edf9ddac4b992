/*
 * Tracks cumulative play time in intervalMs units of 30 minutes, saves it with the last timestamp,
 * and escalates fatigue warnings through six levels indexed alike in maxTimes, counts, types and
 * messages. load reads the saved times and has to precede checkLimit and update, which both work
 * from lastTime. checkLimit resets after a long break and rebuilds level and progress, update adds
 * elapsed time and raises tips, notices or a block, and showPending displays a queued notice or
 * block once the UI allows it. Warnings advance only while the static enabled flag is set.
 */
package com.fs.game.tools;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.TeachManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 游戏时间监控
 */
public final class PlayTimeMonitor {
	private final int kindTip = 0;
	private final int kindNotice = 1;
	private final int kindBlock = 2;
	
	public	  static boolean	enabled = false;
	private	  static PlayTimeMonitor instance;
	public	  static int 	intervalMs = 30*60*1000;
	public	  static String[] messages = { "您累计在线时间已满{1}小时。", "您累计在线时间已满{2}小时。", "您累计在线时间已满{3}小时，请您下线休息，做适当身体活动。",
		"您已经进入疲劳游戏时间，为了您的健康，请尽快下线休息，做适当身体活动，合理安排学习生活。",
		"您已经进入疲劳游戏时间，为了您的健康，请尽快下线休息，做适当身体活动，合理安排学习生活。",
		"您已进入不健康游戏时间，为了您的健康，请您立即下线休息。直到您的累计下线时间满5小时后，才能恢复正常"};			// 消息提示
	public	  static int intervalCount = 10;		// 单位个数，10 个 30分钟，表示5小时
	/**
	 * Thresholds in units: 2 units is one hour, and 12 units (six hours) is the final, blocking
	 * level.
	 */
	private	  int[] 	maxTimes = { 2, 4, 6, 8,10,12};		// 各级通知的累计单位数
	private   int[]     counts = {1,1,1,2,2,1};
	private   int[]     progress = new int[counts.length];
	private   int[]     types = {0,0,0,1,1,2};		// 0 提示、 1 公告、 2 阻断
	
	public boolean overLimit;
	private int level;
	
	public long lastTime;
	public long sessionTime;
	public long playTime;
	
	public boolean hasMessage = false;
	private String message;
	private boolean started;
	
	public static PlayTimeMonitor getInstance(){
		if(instance == null){
			instance = new PlayTimeMonitor();
		}
		return instance;
	}
	
	public PlayTimeMonitor(){
		
	}
	
	private void save(){
		String filename = GameConfig.clientVersion + ".dat"; 
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bo);
			os.writeLong(lastTime);
			os.writeLong(playTime);
			byte[] data = bo.toByteArray();
			// Two leading zero bytes precede the 16 bytes of lastTime and playTime before the
			// array passes through Encrypter.once; load strips the same two bytes.
			byte[] rawdata = new byte[data.length + 2];
			System.arraycopy(data, 0, rawdata, 2, data.length);
			rawdata = Encrypter.once(rawdata);
			GameUtils.writeInternalFile(filename, rawdata);
			bo.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void load(){
		String filename = GameConfig.clientVersion + ".dat"; 
		try {
			byte[] data = GameUtils.loadInternalFile(filename);
			// With no saved file, play time starts from zero now and a fresh file is written at
			// once.
			if (data == null || data.length == 0){
				lastTime = System.currentTimeMillis();
				playTime = 0;
				this.save();
			} else {
				data = Encrypter.once(data);
				byte[] rawdata = new byte[data.length - 2];
				System.arraycopy(data, 2, rawdata, 0, rawdata.length);
				if(rawdata.length != 0) {
					DataInputStream is = new DataInputStream(new ByteArrayInputStream(rawdata));
					lastTime = is.readLong();
					playTime = is.readLong();
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sessionTime = 0;
		started = true;
	}
	
	/**
	 * 检查累计时间并恢复通知进度
	 */
	public final boolean checkLimit(){
		long nowTime = System.currentTimeMillis();
		// Twelve units (21,600,000 ms) mark the block limit; ten units (18,000,000 ms) is the
		// break that resets play time.
		long timeout = maxTimes[maxTimes.length - 1] * this.intervalMs;
		long interval = this.intervalCount * this.intervalMs;
		// 超过5小时，清零
		if(nowTime - lastTime >= interval){
			lastTime = nowTime;
			playTime = 0;
			this.save();
		}
		// Time away is never counted: the clock restarts from now whether or not play time was
		// reset.
		lastTime = nowTime;
		if(playTime >= timeout){
			if(this.enabled){
				return true;
			} else {
				return false;
			}
		}
		if(playTime > 0){
			// Restores the highest level already reached: with 9 units the loop stops at index 3
			// (8 units), countInterval is (10 − 8) / 2 = 1, and progress[3] becomes (9 − 8) / 1 +
			// 1 = 2, the full count.
			int hours = (int)(playTime / intervalMs);
			for(int i = maxTimes.length -2; i >= 0; i--){
				if(hours >= maxTimes[i]){
					level = i;
					int countInterval = (maxTimes[i + 1] - maxTimes[i]) / this.counts[i];
					this.progress[i] = (hours - maxTimes[i])/countInterval + 1;
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * 时间更新
	 */
	public final void update(){
		long nowTime = System.currentTimeMillis();
		boolean changed = false;
		// Play time grows only in whole-interval steps: once 30 minutes have passed since
		// lastTime, the entire elapsed span is added and saved.
		sessionTime = nowTime - lastTime;
		if(sessionTime >= this.intervalMs){
			lastTime = nowTime;
			playTime += sessionTime;
			sessionTime = 0;
			changed = true;
			this.save();
		}
		if(!this.enabled || !changed)
			return;
		if(level >= this.maxTimes.length){		// 达到阻断级别
			overLimit = true;
			return;
		}
		int hours = (int)(playTime / intervalMs);
		// 提升通知等级
		if(level < this.maxTimes.length -1 && hours >= maxTimes[level + 1]){
			level++;
		}
		// 本级通知次数已满，进入下一级
		if(progress[level] >= this.counts[level]){
			level++;
		}
		// From a fresh start, reaching 2 units shows messages[0] as a tip, fills level 0's single
		// count and moves to level 1, whose tip appears at 4 units.
		if(hours >= maxTimes[level]){
			int kind = types[level];
			if(kind == kindBlock){
				overLimit = true;
			} else{
				if(kind == kindNotice){
					hasMessage = true;
					message = messages[level];
				} else {
					// Tips replace any earlier type-3 entry in the MessageBox instead of stacking.
					MessageBox.getInstance().removeByType(3);
					MessageBox.getInstance().addTextMessage(messages[level], 3, 3);
				}
				progress[level]++;
				if(progress[level] >= this.counts[level]){
					level++;
				}
			}
		}
	}
	
	/**
	 * 显示待处理的时间提示
	 */
	public final boolean showPending(){
		boolean pending = false;
		if(GameLoader.busy || TeachManager.getInstance().active || PetBagPanel.getInstance().hasTitle ||PetBagPanel.getInstance().isActive())
			return false;
		int view = GameConfig.uiManager.stage;
		int state = GameConfig.uiManager.stateId;
		if(view != 2 || state == 19)
			return false;;
		// A block takes priority over a queued notice and shows the last message text.
		if(this.overLimit){
			overLimit = false;
			String msg = messages[messages.length - 1];
			GameConfig.screen.showError(msg);
			pending = true;
		} else if(PlayTimeMonitor.getInstance().hasMessage){
			hasMessage = false;
			PetBagPanel.getInstance().setMessage(message);
			pending = true;
		}
		return pending;
	}
}
