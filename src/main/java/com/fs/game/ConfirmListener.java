/*
 * Dialog button handler that exits the game through GameLoader.exitGame, whichever button fired.
 */
package com.fs.game;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener {

	final GameLoader game;
	
	ConfirmListener(GameLoader g)
	{
		this.game=g;
	}
	public final void onClick(DialogInterface dialog, int which) {
		GameLoader.exitGame();
	}

}
