/*
 * The keyboard service's input view comes from the shared KbdSwitch instance, which this service
 * registers itself with in onCreate and detaches from in onDestroy, so KbdSwitch can only rebuild
 * the view while the service lives. Each key tap reaches onClick and is told apart by the Button's
 * string tag. Typed text goes through onText, which commits it and then recomputes caps, so
 * letters show capitals exactly where the editor asks for them. The delete key and the emoji
 * popup's backspace share deleteBackward. The package receiver lives from onCreate to onDestroy.
 */
package com.dorsania.emojikeyboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.dorsania.emojikeyboard.emojipopup.EmojiView;
import com.dorsania.emojikeyboard.emojipopup.EmojiconsPopup;

/**
 * The keyboard service: letter keys, space, delete, enter, an emoji key and keys that open the
 * search and themes screens, drawn by KbdSwitch in the saved theme and font. PluginManager hears
 * package changes while it runs.
 */
public class LatinIME extends InputMethodService implements ComposeSequencing, View.OnClickListener {
	/**
	 * Kept as a field so that onDestroy unregisters the same receiver instance that onCreate
	 * registered.
	 */
	private PluginManager mPluginManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before any createKeyboardView call, because KbdSwitch reads preferences,
		// resources and the click listener through this service.
		KbdSwitch.getInstance().setLatinIME(this);
		PluginManager.getPluginDictionaries(this);
		mPluginManager = new PluginManager(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme matches only
		// intents without data, so none of these actions would arrive without this line.
		filter.addDataScheme("package");
		registerReceiver(mPluginManager, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mPluginManager);
		// After this, changeLatinKeyboardView does nothing until a new service registers itself.
		KbdSwitch.getInstance().setLatinIME(null);
		super.onDestroy();
	}

	@Override
	public View onCreateInputView() {
		// The layout is stored as a string preference and defaults to "0", the built-in
		// background; a saved value such as "300" selects the saved theme package's image.
		return KbdSwitch.getInstance().createKeyboardView(Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(this).getString("pref_keyboard_layout", "0")));
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Caps are set for each new editor, so an empty editor with sentence caps opens with
		// capital letters showing.
		updateShiftKeyState(attribute);
	}

	@Override
	public void onText(CharSequence typedWord) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// A newCursorPosition of 1 leaves the cursor just after the committed text.
			ic.commitText(typedWord, 1);
			// For example, in an empty sentence-caps editor the key shows "H" and commits "H";
			// after that, the caps mode at the cursor is 0, so the keys switch back to lowercase.
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
	}

	/**
	 * Shows capitals when the editor's caps mode at the cursor asks for them.
	 */
	@Override
	public void updateShiftKeyState(EditorInfo currentInputEditorInfo) {
		InputConnection ic = getCurrentInputConnection();
		// Capitals show only when there is a connection and an editor, the input type is not
		// TYPE_NULL, and getCursorCapsMode returns nonzero cap flags for that input type at the
		// cursor.
		KbdSwitch.getInstance().setCaps(ic != null && currentInputEditorInfo != null
				&& currentInputEditorInfo.inputType != InputType.TYPE_NULL
				&& ic.getCursorCapsMode(currentInputEditorInfo.inputType) != 0);
	}

	private void deleteBackward() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// An emoji outside the basic plane is a surrogate pair: both halves go together.
			CharSequence before = ic.getTextBeforeCursor(2, 0);
			// With fewer than two chars before the cursor, or an ordinary pair such as "ab", only
			// one char is deleted.
			ic.deleteSurroundingText(before != null && before.length() == 2
					&& Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1, 0);
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
	}

	@Override
	public void onClick(View key) {
		// KbdSwitch.addKey sets each tag; letter tags are lowercase letters, which match no branch
		// and fall through to the final else.
		String code = (String) key.getTag();
		if (code.equals("emoji")) {
			// The key's parent is its row, and the row's parent is the whole keyboard layout, so
			// the popup is anchored to and sized from the entire keyboard.
			showEmojiPopup((View) key.getParent().getParent());
		} else if (code.equals("search")) {
			// NEW_TASK is needed because the call comes from a service, not an activity.
			startActivity(new Intent(this, SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (code.equals("themes")) {
			startActivity(new Intent(this, ThemeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (code.equals("delete")) {
			deleteBackward();
		} else if (code.equals("enter")) {
			EditorInfo editorInfo = getCurrentInputEditorInfo();
			// The mask keeps only the action bits of imeOptions; for example, an editor set to
			// IME_ACTION_SEARCH yields that action here.
			int action = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
			// A multi-line TextView adds IME_FLAG_NO_ENTER_ACTION, so such an editor gets a
			// newline even when an action is set.
			if (action > EditorInfo.IME_ACTION_NONE && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
				getCurrentInputConnection().performEditorAction(action);
			} else {
				onText("\n");
			}
		} else if (code.equals("space")) {
			onText(" ");
		} else {
			// A letter key commits its shown text, so the current caps state decides the letter's
			// case.
			onText(((TextView) key).getText());
		}
	}

	/**
	 * Opens the emoji popup over the keyboard, sized to it and with its background.
	 */
	private void showEmojiPopup(View keyboard) {
		EmojiconsPopup popup = new EmojiconsPopup(keyboard, this);
		// Uses the keyboard's laid-out size; before layout, getWidth and getHeight return 0.
		popup.setSize(keyboard.getWidth(), keyboard.getHeight());
		popup.setBackground(keyboard.getBackground());
		popup.setOnEmojiconClickedListener(new EmojiView.OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(String emojicon) {
				// Going through onText keeps caps in step after each emoji.
				onText(emojicon);
			}
		});
		popup.setOnbackSpaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
			@Override
			public void onEmojiconBackspaceClicked() {
				// Uses the same surrogate-aware delete, so an emoji made of two chars is removed
				// in one tap.
				deleteBackward();
			}
		});
		popup.showAtBottom();
	}
}
