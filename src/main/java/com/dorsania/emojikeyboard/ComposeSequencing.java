/*
 * Declares three callbacks: commit typed text, read the current editor's EditorInfo, and update
 * shift-key state from it.
 */
package com.dorsania.emojikeyboard;

import android.view.inputmethod.EditorInfo;

interface ComposeSequencing {
	public void onText(CharSequence typedWord);

	public EditorInfo getCurrentInputEditorInfo();

	public void updateShiftKeyState(EditorInfo currentInputEditorInfo);
}
