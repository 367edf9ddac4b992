/*
 * Filters an input box's text after each change according to static GameLoader flags, checked in
 * this priority: digits only; ASCII letters and digits; or those plus '_', '@' and '.'. With no
 * flag set it only truncates. Each filter also cuts the text to GameLoader.inputMaxLength.
 */
package com.fs.game;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文本监听类。按照输入变更过滤字符并限制文本长度
 */
public final class InputFilterWatcher implements TextWatcher {
	public final void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

    public final void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

    public final void afterTextChanged(Editable editable) {
        if (GameLoader.singleLineFlag) {
        	char c;
            int length = editable.length();
            int count = 0;
            // count marks the next unchecked character. Kept characters advance it, rejected ones
            // are deleted in place, so the original length bounds the passes. Example: "a1b2"
            // leaves "12" after four passes.
            for (int i = 0; i < length; i++) {
                if (count >= editable.length()) {
                    return;
                }
                c = editable.charAt(count);
                if (Character.isDigit(c)) {
                    count++;
                    // Once inputMaxLength characters are accepted, everything after them is cut
                    // and filtering stops.
                    if (count >= GameLoader.inputMaxLength) {
                        if (count < editable.length()) {
                            editable.delete(count, editable.length());
                        }
                        return;
                    }
                } else if (count < editable.length()) {
                    editable.delete(count, count + 1);
                }
            }
        } else if (GameLoader.noSuggestionFlag) {
            int length = editable.length();
            int count = 0;
            for (int i = 0; i < length; i++) {
                if (count >= editable.length()) {
                    return;
                }
                if (InputFilterWatcher.isAllowedChar(editable.charAt(count))) {
                    count++;
                    if (count >= GameLoader.inputMaxLength) {
                        if (count < editable.length()) {
                            editable.delete(count, editable.length());
                        }
                        return;
                    }
                } else if (count < editable.length()) {
                    editable.delete(count, count + 1);
                }
            }
        } else if (GameLoader.hasLimitFlag) {
        	char c;
            int length = editable.length();
            int count = 0;
            for (int i = 0; i < length; i++) {
                if (count >= editable.length()) {
                    return;
                }
                c = editable.charAt(count);
                if (InputFilterWatcher.isAllowedChar(c) || c == '_' || c == '@' || c == '.') {
                    count++;
                    if (count >= GameLoader.inputMaxLength) {
                        if (count < editable.length()) {
                            editable.delete(count, editable.length());
                        }
                        return;
                    }
                } else if (count < editable.length()) {
                    editable.delete(count, count + 1);
                }
            }
        } else {
            // Length is read from GameLoader.inputField rather than from editable. Text of exactly
            // inputMaxLength deletes an empty range.
            String input = GameLoader.inputField.getText().toString();
            if (input.length() >= GameLoader.inputMaxLength) {
                editable.delete(GameLoader.inputMaxLength, input.length());
            }
        }
    }

    /**
     * Letters must be ASCII, but Character.isDigit also accepts non-ASCII digits.
     */
    private static boolean isAllowedChar(char c) {
        return Character.isDigit(c) || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }
}
