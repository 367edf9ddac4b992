/*
 * Dialog button handler that ends the game through the static GameLoader.exitGame, whichever
 * button index arrives.
 */
package com.fs.game;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final GameLoader owner;

    ConfirmClickListener(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameLoader.exitGame();
    }
}
