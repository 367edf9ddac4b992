/*
 * Dialog button handler that, like ExitListener, passes any click to GameLoader.handleBack.
 */
package com.fs.game;

import android.content.DialogInterface;

final class RestartListener implements DialogInterface.OnClickListener {

	final GameLoader game;
	
	RestartListener(GameLoader g)
	{
		this.game=g;
	}
	public final void onClick(DialogInterface dialog, int which) {
		GameLoader.handleBack();
	}

}
