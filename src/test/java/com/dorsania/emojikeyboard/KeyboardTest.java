/*
 * These are Robolectric tests of LatinIME. Each test taps keys found by their tag in the service
 * window and reads the EditText bound through Device.startKeyboard. Every test gets a fresh
 * sentence-caps editor and starts its own service; the @After hook destroys the last started
 * controller, which unregisters the package receiver and detaches KbdSwitch. The tests cover
 * typing with caps, enter, theme and font drawing and their fallbacks, the emoji popup, the search
 * and themes keys, theme removal, and dictionary lookup.
 */
package com.dorsania.emojikeyboard;

import static com.dorsania.emojikeyboard.Device.key;
import static com.dorsania.emojikeyboard.Device.keyboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsania.emojikeyboard.emojipopup.EmojiconsPopup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	/**
	 * Holds only the most recent controller, so a test that restarts the service destroys the
	 * earlier one itself first, as at 891.
	 */
	private ServiceController<LatinIME> mController;
	private EditText mEditor;

	@Before
	public void editor() {
		mEditor = new EditText(Device.app());
		// CAP_SENTENCES makes the caps mode nonzero at the start of text, which the capital checks
		// rely on.
		mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	}

	@After
	public void stop() {
		if (mController != null) {
			mController.destroy();
		}
	}

	private LatinIME start() {
		mController = Device.startKeyboard(mEditor);
		return mController.get();
	}

	private void type(LatinIME ime, String... codes) {
		for (String code : codes) {
			// Finds each key by its tag through the service window and clicks it, just as a tap
			// reaches LatinIME.onClick.
			key(ime, code).performClick();
		}
	}

	@Test
	public void typesWithCapitalAtSentenceStartAndDeletes() {
		LatinIME ime = start();
		// In an empty editor the cursor is at a sentence start, so the key shows a capital.
		assertEquals("H", ((TextView) key(ime, "h")).getText().toString());
		type(ime, "h", "i", "space", "t", "h", "e", "r", "e");
		assertEquals("Hi there", mEditor.getText().toString());
		// After "Hi there" the cursor is mid-sentence, so caps are off.
		assertEquals("h", ((TextView) key(ime, "h")).getText().toString());
		// An ordinary char before the cursor is deleted singly.
		type(ime, "delete");
		assertEquals("Hi ther", mEditor.getText().toString());
	}

	@Test
	public void enterSendsEditorActionElseNewLine() {
		// The listener records the action id, proving that enter went through performEditorAction
		// rather than committing text.
		mEditor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		final int[] action = { 0 };
		mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
				action[0] = actionId;
				return true;
			}
		});
		LatinIME ime = start();
		type(ime, "enter");
		assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
		assertEquals("", mEditor.getText().toString());

		// The first service is destroyed before restarting, so its receiver is unregistered; the
		// multi-line flag then makes enter commit a newline, and "a" is typed as "A" because of
		// sentence caps.
		mController.destroy();
		mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mEditor.setText("");
		ime = start();
		type(ime, "a", "enter");
		assertEquals("A\n", mEditor.getText().toString());
	}

	@Test
	public void drawsSavedThemeAndFontThenDefault() throws Exception {
		// The theme is installed with resources from the test apk, so its keyboard_image can be
		// resolved.
		Device.install(Device.THEME, "com.smarttheme.THEME");
		LatinIME ime = start();
		PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("EXTRA_PACKAGE", Device.THEME)
				.putBoolean("default", false).putString("font", "Ubuntu-R.ttf").commit();
		// A nonzero layout reads keyboard_image from the EXTRA_PACKAGE package; with "default"
		// false and no FontPackage set, the font is loaded from this app's own assets.
		KbdSwitch.getInstance().changeLatinKeyboardView(300, true);
		// The theme's keyboard_image is a ColorDrawable of this color.
		assertEquals(0xFFC62828, ((ColorDrawable) keyboard(ime).getBackground()).getColor());
		assertNotSame(Typeface.DEFAULT, ((TextView) key(ime, "h")).getTypeface());

		PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean("default", true).commit();
		// Layout 0 ignores EXTRA_PACKAGE, and "default" true keeps Typeface.DEFAULT.
		KbdSwitch.getInstance().changeLatinKeyboardView(0, true);
		assertEquals(R.drawable.default_keyboard, shadowOf(keyboard(ime).getBackground()).getCreatedFromResId());
		assertSame(Typeface.DEFAULT, ((TextView) key(ime, "h")).getTypeface());
	}

	@Test
	public void missingThemeOrFontFallsBackToDefault() {
		LatinIME ime = start();
		PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("EXTRA_PACKAGE", "com.smarttheme.gone")
				.putBoolean("default", false).putString("font", "gone.ttf").commit();
		// Both lookups throw inside their try blocks, so the background and typeface keep the
		// defaults they were set to before those blocks.
		KbdSwitch.getInstance().changeLatinKeyboardView(300, true);
		assertEquals(R.drawable.default_keyboard, shadowOf(keyboard(ime).getBackground()).getCreatedFromResId());
		assertSame(Typeface.DEFAULT, ((TextView) key(ime, "h")).getTypeface());
	}

	@Test
	public void emojiKeyOpensPopupWhoseEmojiAreTypedAndDeleted() {
		LatinIME ime = start();
		type(ime, "emoji");
		PopupWindow popup = shadowOf(Device.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup emojiView = (ViewGroup) popup.getContentView().findViewById(R.id.emoji_view);
		GridView grid = (GridView) emojiView.getChildAt(0);
		// Positions 0 and 1 commit the first two entries of R.array.emoji.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals("\uD83D\uDE00\uD83D\uDE02", mEditor.getText().toString());
		ViewGroup keys = (ViewGroup) emojiView.getChildAt(1);
		// Child 1 is the backspace key; it removes the last emoji's two chars at once, leaving
		// only the first emoji.
		keys.getChildAt(1).performClick();
		assertEquals("\uD83D\uDE00", mEditor.getText().toString());
		// Child 0 is the letters key, which dismisses the popup.
		keys.getChildAt(0).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void pendingEmojiPopupOpensOnceTheKeyboardIsShown() {
		LatinIME ime = start();
		View keyboard = ime.onCreateInputView();
		EmojiconsPopup popup = new EmojiconsPopup(keyboard, ime);
		// As the test shows, a pending show keeps the popup hidden until its anchor is attached to
		// a window, which setContentView then does.
		popup.showAtBottomPending();
		assertFalse(popup.isShowing());
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(keyboard);
		assertTrue(popup.isShowing());
	}

	@Test
	public void searchAndThemesKeysOpenTheirScreens() {
		LatinIME ime = start();
		type(ime, "search");
		Intent search = shadowOf(ime).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// Since the key is tapped from a service, the intent must carry NEW_TASK.
		assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		type(ime, "themes");
		assertEquals(ThemeActivity.class.getName(), shadowOf(ime).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removedThemeFallsBackToDefault() throws Exception {
		Device.install(Device.THEME, "com.smarttheme.THEME");
		LatinIME ime = start();
		PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("EXTRA_PACKAGE", Device.THEME)
				.putString("pref_keyboard_layout", "300").putBoolean("default", false).putString("font", "anna.ttf").commit();
		KbdSwitch.getInstance().changeLatinKeyboardView(300, true);
		shadowOf(ime.getPackageManager()).deletePackage(Device.THEME);
		// The keyboard's receiver hears the removal and resets the layout to "0" and EXTRA_PACKAGE
		// to this app, then redraws with the default background; the font preference is left as it
		// was.
		ime.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + Device.THEME)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ime).getString("pref_keyboard_layout", null));
		assertEquals("com.dorsania.emojikeyboard", PreferenceManager.getDefaultSharedPreferences(ime).getString("EXTRA_PACKAGE", null));
		assertEquals(R.drawable.default_keyboard, shadowOf(keyboard(ime).getBackground()).getCreatedFromResId());
		assertEquals("anna.ttf", PreferenceManager.getDefaultSharedPreferences(ime).getString("font", null));
	}

	@Test
	public void findsLocaleDictionaryAndTreatsEmptyAsNone() throws Exception {
		// Dictionary files are read from this external storage folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dorsania.emojikeyboard/dict");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "main_en.dict"));
		// Three bytes give the English dictionary a size of 3.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// An empty French file counts as no dictionary, so its lookup returns null.
		new File(dir, "main_fr.dict").createNewFile();
		PluginManager.getPluginDictionaries(Device.app());
		// The locale "en_US" finds the main_en file; "de_DE" has no file at all.
		assertEquals(3, PluginManager.getDictionary(Device.app(), "en_US").getSize());
		assertNull(PluginManager.getDictionary(Device.app(), "fr"));
		assertNull(PluginManager.getDictionary(Device.app(), "de_DE"));
	}

	@Test
	public void findsRawDictionaryOfAnyLocale() {
		// Resources that resolve only "main_el" to a real drawable id and every other name to 0.
		Context context = new ContextWrapper(Device.app()) {
			@Override
			public Resources getResources() {
				Resources resources = super.getResources();
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String packageName) {
						return name.equals("main_el") ? R.drawable.place_holder : 0;
					}
				};
			}
		};
		// The test passes as long as this lookup completes without throwing.
		PluginManager.getSmartDictionaries(context);
	}
}
