/*
 * Activity that registers FsBroadcastReceiver for the per-minute time tick in code, because that
 * broadcast reaches only receivers registered at runtime, not ones declared in the manifest.
 */
package com.cyraria.service;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class StartServiceApp extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		this.registerReceiver(new FsBroadcastReceiver(), timeTickFilter);
	}
}
