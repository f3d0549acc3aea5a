package com.dorsania.emojikeyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Builds the keyboard view in the saved theme and font and sets it as the running keyboard
 * service's input view; while no service runs it does nothing, since the service reads the saved
 * choices when it builds its view.
 */
public class KbdSwitch {
	/**
	 * One shared instance: LatinIME sets itself here in onCreate and clears itself in onDestroy,
	 * so mIME is null whenever no service runs.
	 */
	private static final KbdSwitch sInstance = new KbdSwitch();
	private static final String[] ROWS = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };

	private LatinIME mIME;
	private final ArrayList<Button> mLetterKeys = new ArrayList<Button>();
	private boolean mCaps = false;

	public static KbdSwitch getInstance() {
		return sInstance;
	}

	void setLatinIME(LatinIME ime) {
		mIME = ime;
	}

	/**
	 * forceReset is not read; layout picks the background as createKeyboardView describes.
	 */
	public void changeLatinKeyboardView(int layout, boolean forceReset) {
		if (mIME != null) {
			mIME.setInputView(createKeyboardView(layout));
		}
	}

	/**
	 * Layout 0 is the default keyboard image; any other shows the keyboard_image of the theme app
	 * saved under EXTRA_PACKAGE. Keys use the saved font unless "default" is set.
	 */
	LinearLayout createKeyboardView(int layout) {
		// Needs mIME set: the caller either checks for null first or is the service itself.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mIME);
		Drawable background = mIME.getResources().getDrawable(R.drawable.default_keyboard);
		Typeface typeface = Typeface.DEFAULT;
		// A package that is not installed, or one without a keyboard_image drawable, throws here
		// and keeps the default background.
		try {
			if (layout != 0) {
				String packageName = preferences.getString("EXTRA_PACKAGE", mIME.getPackageName());
				Resources resources = mIME.getPackageManager().getResourcesForApplication(packageName);
				background = resources.getDrawable(resources.getIdentifier("keyboard_image", "drawable", packageName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A separate try, so a missing font does not undo a theme's background, and a missing
		// theme does not undo the font.
		try {
			if (!preferences.getBoolean("default", true)) {
				typeface = Typeface.createFromAsset(mIME.createPackageContext(
						preferences.getString("FontPackage", mIME.getPackageName()), 0).getAssets(),
						preferences.getString("font", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout keyboard = new LinearLayout(mIME);
		keyboard.setOrientation(LinearLayout.VERTICAL);
		keyboard.setBackgroundDrawable(background);
		// Drops the letter keys of the previous view, so setCaps only relabels keys of the view
		// being built.
		mLetterKeys.clear();
		for (String row : ROWS) {
			LinearLayout line = addRow(keyboard);
			for (char letter : row.toCharArray()) {
				mLetterKeys.add(addKey(line, String.valueOf(letter), String.valueOf(letter), typeface, 1));
			}
		}
		// Bottom row weights sum to 8 (1+1+1+3+1+1), so space takes 3/8 of the width and every
		// other key 1/8.
		LinearLayout line = addRow(keyboard);
		addKey(line, "emoji", "\u263A", typeface, 1);
		addKey(line, "search", "\uD83D\uDD0D", typeface, 1);
		addKey(line, "themes", "\uD83C\uDFA8", typeface, 1);
		addKey(line, "space", "space", typeface, 3);
		addKey(line, "delete", "\u232B", typeface, 1);
		addKey(line, "enter", "\u21B5", typeface, 1);
		// Reapplies the last caps state, so a rebuilt view shows the same case as the one it
		// replaces.
		setCaps(mCaps);
		return keyboard;
	}

	private LinearLayout addRow(LinearLayout keyboard) {
		LinearLayout line = new LinearLayout(mIME);
		keyboard.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return line;
	}

	private Button addKey(LinearLayout line, String code, String label, Typeface typeface, int weight) {
		Button key = new Button(mIME);
		// The tag is the code onClick dispatches on; for letters it is the lowercase letter, which
		// setCaps reads back.
		key.setTag(code);
		key.setText(label);
		key.setTypeface(typeface);
		// Zero minimum width and padding let the weights alone set each key's width, even with ten
		// keys in a row.
		key.setMinWidth(0);
		key.setMinimumWidth(0);
		key.setPadding(0, 0, 0, 0);
		key.setOnClickListener(mIME);
		line.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		return key;
	}

	/**
	 * Shows the letters as capitals or not; a letter key types what it shows.
	 */
	void setCaps(boolean caps) {
		mCaps = caps;
		for (Button key : mLetterKeys) {
			String letter = (String) key.getTag();
			// Only the text changes; the tag stays lowercase so repeated calls never compound.
			key.setText(caps ? letter.toUpperCase() : letter);
		}
	}
}
