/*
 * Activity that reads app credentials from manifest metadata and initialises DkPlatform before the
 * game runs, then releases it on exit. When a view is set, it shows the icon on black for three
 * seconds, and a timer then hands off through SplashTask to ContentHandler, which swaps in
 * GameConfig.screen.
 */
package com.cyraria;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.cyraria.service.MessageService;
import com.fs.callbacks.ScreenController;
import com.fs.game.GameConfig;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * Hosts the game screen and the Bridetra platform. a() starts the push service and b() supplies the
 * first screen.
 */
public class MainActivity extends Display {

	private int appId;
	private String appKey;
	private String appSecret;

	@Override
	public final void a() {
		this.startService(new Intent(this, MessageService.class));
	}

	@Override
	public final ScreenController b() {
		return new StartScreen();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Package lookup or metadata errors are swallowed, leaving appId 0 and appKey null, and
		// initialisation still runs with those values.
		try {
			ApplicationInfo m = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);

			appId = m.metaData.getInt("APPID");
			appKey = m.metaData.getString("APP_KEY");
			appSecret = m.metaData.getString("APP_secret");

		} catch (Exception e) {
		}

		// Settings are filled before init() consumes them; orientation and the logout listener are
		// set only after init.
		DkPlatformSettings dkPlatformSettings = new DkPlatformSettings();
		// 设置游戏类型单机或者网游
		dkPlatformSettings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);

		dkPlatformSettings.setmAppid(appId + "");
		dkPlatformSettings.setmAppkey(appKey);

		DkPlatform.getInstance().init(GameConfig.display, dkPlatformSettings);
		// 设置屏幕方向
		DkPlatform.getInstance().dkSetScreenOrientation(
				DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);

		// 注册注销帐号监听
		DkPlatform.getInstance().dkSetOnUserLogoutListener(
				new LogoutListener(this));
	}

	@Override
	public void onDestroy() {
		// Logs out only when a login is active, then releases platform resources before the
		// activity is torn down.
		if (DkPlatform.getInstance().dkIsLogined()) {
			DkPlatform.getInstance().dkLogout(this);
		}
		DkPlatform.getInstance().dkReleaseResource(this);
		super.onDestroy();
	}

	@Override
	public void setCurrent(final View display) {
		// The view passed in is not shown here; a splash of the icon on black stands in until the
		// timer fires.
		ImageView iv = new ImageView(this);// 建立ImageView物件
		iv.setBackgroundColor(0xFF000000);// 设置ImageView物件背景色
		iv.setImageResource(R.drawable.icon);// 将图片加入ImageView物件
		RelativeLayout rl = new RelativeLayout(this);// 建立RelativeLayout物件
		rl.addView(iv, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.setContentView(rl);

		// Built here so it binds to this thread's looper; the timer thread posts to it instead of
		// touching views itself.
		ContentHandler handler = new ContentHandler(this);
		final Timer timer = new Timer();
		final TimerTask task = new SplashTask(this, handler);
		// The wrapper runs SplashTask once after 3000 ms and cancels the timer in finally, so the
		// timer thread ends even if the task throws.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					timer.cancel();
				}
			}
		}, 3000);
	}

}
