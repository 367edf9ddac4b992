/*
 * Handler that, on any message, ignores the message and sets the activity's content view to
 * GameConfig.screen, on the thread whose looper the handler was built on.
 */
package com.cyraria;

import android.os.Handler;
import android.os.Message;

import com.fs.game.GameConfig;

final class ContentHandler extends Handler {
    final MainActivity activity;

    ContentHandler(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        this.activity.setContentView(GameConfig.screen);
    }
}
