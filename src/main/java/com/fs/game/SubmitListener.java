/*
 * Dialog button handler that clears exitDialogShown, then passes the current text of
 * GameLoader.inputField to GameLoader.dispatchText.
 */
package com.fs.game;

import android.content.DialogInterface;

/**
 * 提交文本字符串
 */
public final class SubmitListener implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		GameConfig.screen.exitDialogShown = false;
		String text = GameLoader.inputField.getText().toString();
		GameLoader.dispatchText(text);
	}

}
