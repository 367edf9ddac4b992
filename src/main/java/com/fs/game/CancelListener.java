/*
 * Dialog button handler that forwards any click to GameLoader as handler message 5.
 */
package com.fs.game;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	final GameLoader game;
	
	CancelListener(GameLoader g)
	{
		this.game=g;
	}
	public final void onClick(DialogInterface dialog, int which) 
	{
		this.game.sendHandlerMessage(5);
	}

}
