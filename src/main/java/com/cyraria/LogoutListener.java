package com.cyraria;

import com.bridetra.platform.DkProCallbackListener.OnUserLogoutLister;
import com.fs.game.GameConfig;

final class LogoutListener implements OnUserLogoutLister {
    final MainActivity activity;

    LogoutListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onUserLogout() {
        // The message and the flag are set before disconnect() so they are already in place when
        // it runs: with autoReconnect off, the lost connection leads back to AccountScreen, which
        // shows pendingTag.
        GameConfig.connection.pendingTag = "帐号注销成功";
        GameConfig.connection.autoReconnect = false;
        GameConfig.connection.disconnect();
    }
}
