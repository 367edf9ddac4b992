/*
 * Background service that, on its first start command, builds a reusable notification and
 * schedules CheckTask every 15 minutes. CheckTask reads the package-private notification fields
 * and calls the helpers here: isAppInForeground(), isFunctionClosed(), which also loads userId
 * from the saved config, and the two HTTP fetchers. Each fetcher reads one line from the game
 * server and returns null on any failure.
 */
package com.cyraria.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;

import com.cyraria.MainActivity;
import com.cyraria.R;
import com.fs.game.GameLoader;
import com.fs.game.tools.Encrypter;
import com.fs.game.tools.GameUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {

	private IBinder binder = new ServiceBinder(this);
	private Timer timer = null;
	private boolean started;
	private Intent launchIntent = null;
	/**
	 * The notification fields stay null until onStartCommand fills them. notificationId starts at
	 * 1000 and CheckTask raises it after each post.
	 */
	PendingIntent contentIntent = null;
	int notificationId = 1000;
	Notification notification = null;
	NotificationManager notificationManager = null;
	TimerTask checkTask = new CheckTask(this);

	static public String fetchServerMessage() {
		String paramstr1 = GameLoader.serverBaseUrl + "push/index.php";

		int status;
		HttpURLConnection conn = null;
		URL url = null;

		try {
			url = new URL(paramstr1);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(20000);
			status = conn.getResponseCode();

			GameUtils.debugLog("url = " + url);
			GameUtils.debugLog("status = " + status);

			// Only status 200 and 206 are read. Any other status, or any exception, yields null,
			// and the connection is closed in finally.
			if (status == 200 || status == 206) {
				conn.getContentLength();

				InputStream in = conn.getInputStream();
				BufferedReader stdr = new BufferedReader(new InputStreamReader(in));

				String str = stdr.readLine();

				in.close();
				stdr.close();
				GameUtils.debugLog("getServerMessage = " + str);
				// A leading '0' means there is no message; otherwise the first character is
				// dropped, so '1Hello' returns 'Hello'.
				if (str != null && str.length() != 0 && str.charAt(0) != '0') {
					return str.substring(1);
				}
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	final boolean isFunctionClosed() {
		boolean canPush = true;
		String filename = "/data/data/" + this.getPackageName() + "/files/config.dat";
		// A missing file, or any read or decode error, leaves canPush true, so the method returns
		// false and pushes go on.
		try {
			File file = new File(filename);
			if (file.exists()) {
				long size = file.length();
				byte[] data = new byte[(int) size];
				FileInputStream fis = new FileInputStream(file);
				fis.read(data);
				fis.close();
				data = Encrypter.once(data);
				// The first two decoded bytes are skipped. Decoded data shorter than two bytes
				// makes this size negative, which throws and lands in the outer catch.
				byte[] buffer = new byte[data.length - 2];
				System.arraycopy(data, 2, buffer, 0, buffer.length);
				if (buffer.length != 0) {
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(buffer));
					dis.readBoolean();
					dis.readBoolean();
					// Only the third boolean is used, as the push switch; the two before it are
					// read just to move past them.
					canPush = dis.readBoolean();
					// If the file ends after the booleans, the push flag is still kept and userId
					// keeps its earlier value.
					try {
						dis.readInt();
						this.userId = dis.readInt();
						dis.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			canPush = true;
		}

		if (canPush) {
			return false;
		} else {
			return true;
		}
	}

	private int userId;

	public final String fetchThiefMessage() {
		GameUtils.debugLog("getThiefMessage userId = " + userId);
		// userId is 0 until isFunctionClosed() reads a positive id, so no request is made before
		// then.
		if (userId <= 0) {
			return null;
		}

		String paramstr1 = GameLoader.serverBaseUrl + "thief.php?userid="
		        + userId;

		int status;
		HttpURLConnection conn = null;
		URL url = null;

		try {
			url = new URL(paramstr1);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(20000);
			status = conn.getResponseCode();

			GameUtils.debugLog("url = " + url);
			GameUtils.debugLog("status = " + status);

			if (status == 200 || status == 206) {
				conn.getContentLength();

				InputStream in = conn.getInputStream();
				BufferedReader stdr = new BufferedReader(new InputStreamReader(in));

				String str = stdr.readLine();

				in.close();
				stdr.close();
				GameUtils.debugLog("getThiefMessage = " + str);
				// Unlike fetchServerMessage, a leading '0' marks a message here and two characters
				// are dropped, so '0|Hi' returns 'Hi'.
				if (str != null && str.length() != 0 && str.charAt(0) == '0') {
					return str.substring(2);
				}
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	public final boolean isAppInForeground() {
		String packageName = this.getPackageName();
		GameUtils.debugLog("packageName = " + packageName);
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked: the app counts as foreground when that task's top activity
		// string contains the package name. No task gives false.
		List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
		if (appTask != null && appTask.size() > 0) {
			if (appTask.get(0).topActivity.toString().contains(packageName)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GameUtils.debugLog("server onCreate" + this.toString());
	}

	@Override
	public void onDestroy() {
		GameUtils.debugLog("server onDestroy");
		System.exit(0);
		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		GameUtils.debugLog("server onStart" + this.toString());
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
	        final int startId) {
		GameUtils.debugLog("server onStartCommand" + this.toString());
		// Later start commands, from MainActivity or FsBroadcastReceiver, skip setup, because the
		// single CheckTask instance can be scheduled only once.
		if (this.started) {
			return super.onStartCommand(intent, flags, startId);
		}
		this.notification = new Notification();
		this.notification.icon = R.drawable.icon_small;
		this.notification.tickerText = "西游有妖气";
		this.notification.defaults = Notification.DEFAULT_SOUND;
		this.notification.flags = Notification.FLAG_AUTO_CANCEL;
		this.notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.launchIntent = new Intent(this, MainActivity.class);

		this.contentIntent = PendingIntent.getActivity(this, 0,
		        this.launchIntent, 0);

		Time now = new Time();
		now.setToNow();
		// Initial delay in minutes: at minute 37, 37 % 15 = 7 and minus 5 gives 2, so
		// nextRandom(2, 7). At minute 3 the result -2 clamps to 0, giving nextRandom(0, 5).
		int delay = now.minute % 15;
		delay -= 5;
		if (delay < 0) {
			delay = 0;
		}
		delay = GameUtils.nextRandom(delay, delay + 5);
		GameUtils.debugLog("Timer minute = " + delay);
		this.timer = new Timer();
		// Minutes are converted to milliseconds for the first run; after that, runs repeat every
		// 15 minutes.
		this.timer.schedule(this.checkTask, delay * 60 * 1000, 15 * 60 * 1000);
		this.started = true;
		return super.onStartCommand(intent, flags, startId);
	}
}
