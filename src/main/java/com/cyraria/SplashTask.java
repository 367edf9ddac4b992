/*
 * Timer task that posts one empty message to the given handler, so the handler's thread, not the
 * timer thread, does the work that follows.
 */
package com.cyraria;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

final class SplashTask extends TimerTask {
    final MainActivity activity;
    final Handler handler;

    SplashTask(final MainActivity mainActivity, final Handler contentView) {
        this.activity = mainActivity;
        this.handler = contentView;
    }

    @Override
    public final void run() {
        Message message = new Message();
        this.handler.sendMessage(message);
    }
}
