/*
 * Dialog button handler that posts code 3 to the owner, running the storage and resource check
 * again.
 */
package com.fs.game;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final GameLoader owner;

    RetryClickListener(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.sendHandlerMessage(3);
    }
}
