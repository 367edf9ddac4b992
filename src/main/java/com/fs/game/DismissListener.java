/*
 * Dialog button handler whose only effect is clearing GameConfig.screen.exitDialogShown, whichever
 * button fired.
 */
package com.fs.game;

import android.content.DialogInterface;

/**
 * 将特定标识位置为false
 */
public final class DismissListener implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		GameConfig.screen.exitDialogShown = false;
	}

}
