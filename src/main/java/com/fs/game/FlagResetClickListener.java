/*
 * Dialog button handler that clears the owner's exitDialogShown flag, so the exit dialog can be
 * shown again afterwards.
 */
package com.fs.game;

import android.content.DialogInterface;

final class FlagResetClickListener implements DialogInterface.OnClickListener {
    final GameLoader owner;

    FlagResetClickListener(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.exitDialogShown = false;
    }
}
