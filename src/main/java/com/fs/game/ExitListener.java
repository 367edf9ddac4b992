/*
 * Dialog button handler that routes any click to the static GameLoader.handleBack.
 */
package com.fs.game;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {

	final GameLoader game;
	
	ExitListener(GameLoader g)
	{
		this.game=g;
	}
	public final void onClick(DialogInterface dialog, int which) {
		GameLoader.handleBack();
	}

}
