/*
 * Receiver that, on each per-minute time tick, starts MessageService if the activity manager does
 * not list it among running services. Other actions are ignored.
 */
package com.cyraria.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fs.game.tools.GameUtils;

import java.util.Iterator;
import java.util.List;

public class FsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		GameUtils.debugLog("FsBroadcastReceiver onReceive");
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			GameUtils.debugLog("接收到 Intent.ACTION_TIME_TICK");
			ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service; the loop stops at the first one
			// whose class name matches MessageService.
			List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
			boolean isMessageServiceRunning = false;
			Iterator<ActivityManager.RunningServiceInfo> iter = runningService.iterator();
			while (iter.hasNext()) {
				ActivityManager.RunningServiceInfo service = iter.next();

				if (MessageService.class.getName().equals(
				        service.service.getClassName())) {
					isMessageServiceRunning = true;
					break;
				}
			}
			// Starts the service only when it is absent; a repeated start would anyway skip setup
			// because of MessageService's started flag.
			if (!isMessageServiceRunning) {
				GameUtils.debugLog("启动MessageService");
				Intent i = new Intent(context, MessageService.class);
				context.startService(i);
			}

		}

	}
}
