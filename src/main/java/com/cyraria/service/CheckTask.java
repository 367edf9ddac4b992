/*
 * Timer task run by MessageService. When the app is not in the foreground and pushing is not
 * switched off, it fetches a server message and a per-user message and posts each non-empty one as
 * a notification.
 */
package com.cyraria.service;

import com.fs.game.tools.GameUtils;

import java.util.TimerTask;

final class CheckTask extends TimerTask {
	final MessageService service;

	CheckTask(final MessageService messageService) {
		super();
		this.service = messageService;
	}

	@Override
	public final void run() {
		// Swallowing every exception keeps it from reaching java.util.Timer, which would otherwise
		// end its thread and stop this repeating task.
		try {
			boolean isRun = this.service.isAppInForeground();
			GameUtils.debugLog("isRun = " + isRun);
			if (!isRun) {
				// This call also loads userId from the config file, so it has to run before
				// fetchThiefMessage(), which returns null while userId is not positive.
				boolean isCloseFunction = this.service.isFunctionClosed();
				GameUtils.debugLog("isCloseFunction = " + isCloseFunction);
				if (!isCloseFunction) {
					String serverMessage = MessageService.fetchServerMessage();
					if (serverMessage != null) {
						if (serverMessage.length() != 0) {
							this.service.notification.setLatestEventInfo(
							        this.service, "西游有妖气", serverMessage,
							        this.service.contentIntent);
							this.service.notificationManager.notify(
							        this.service.notificationId,
							        this.service.notification);
							// Each post uses a fresh id, so a second notification does not replace
							// the first.
							this.service.notificationId++;
						}
					}

					String thiefMessage = this.service.fetchThiefMessage();
					if (thiefMessage != null) {
						if (thiefMessage.length() != 0) {
							this.service.notification.setLatestEventInfo(
							        this.service, "西游有妖气", thiefMessage,
							        this.service.contentIntent);
							this.service.notificationManager.notify(
							        this.service.notificationId,
							        this.service.notification);
							this.service.notificationId++;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
