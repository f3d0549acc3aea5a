/*
 * Checks FirstNewStepActivity, the setup screen with three step buttons. Each test sets a keyboard
 * state through Device.keyboard before launching, and the two flags decide which single button is
 * enabled: (false, false) the first, (true, false) the second, (true, true) the third. An
 * ACTION_SEND launch is handled instead by parsing its text: an emoji pack, a font file or a theme
 * package is saved to preferences and MainActivity opens on the matching picker.
 */
package com.dorsania.emojikeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	private static FirstNewStepActivity launch(Intent intent) {
		return Robolectric.buildActivity(FirstNewStepActivity.class, intent).setup().get();
	}

	private static FirstNewStepActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Enabled states of button1, button2 and button3, in that order, for assertArrayEquals.
	 */
	private static boolean[] buttons(Activity activity) {
		return new boolean[] { activity.findViewById(R.id.button1).isEnabled(),
				activity.findViewById(R.id.button2).isEnabled(), activity.findViewById(R.id.button3).isEnabled() };
	}

	/**
	 * Each forward from this screen goes to MainActivity with a type extra and finishes the setup
	 * screen.
	 */
	private static Intent startedMain(Activity activity, String type) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(type, started.getStringExtra("type"));
		assertTrue(activity.isFinishing());
		return started;
	}

	@Test
	public void notEnabledOnlyEnableWhichOpensInputMethodSettings() {
		Device.keyboard(false, false);
		FirstNewStepActivity activity = launch();
		assertArrayEquals(new boolean[] { true, false, false }, buttons(activity));
		// performClick runs the listener even on a disabled view, so this checks the toast the
		// disabled set-default button gives.
		activity.findViewById(R.id.button2).performClick();
		assertEquals("First Enable keyboard, then set Default", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.button1).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void enabledOnlySetDefaultWhichShowsPickerThenGoOnceDefault() throws Exception {
		Device.keyboard(true, false);
		FirstNewStepActivity activity = launch();
		assertArrayEquals(new boolean[] { false, true, false }, buttons(activity));
		activity.findViewById(R.id.button2).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The state changes with no pause or resume; the screen has to notice it by itself, which
		// is why waitFor polls instead of asserting at once.
		Device.keyboard(true, true);
		Device.waitFor(() -> activity.findViewById(R.id.button3).isEnabled());
		assertArrayEquals(new boolean[] { false, false, true }, buttons(activity));
	}

	@Test
	public void resumesLeaveNoPollingBehindTheScreen() throws Exception {
		Device.keyboard(true, false);
		// Threads alive before launch are excluded; java.util.Timer names its threads Timer-N, so
		// any new such thread left after destroy must end within one second.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Two resume cycles, so a checker started on each resume has to be stopped each time.
		Robolectric.buildActivity(FirstNewStepActivity.class).setup().pause().resume().pause().resume().pause().stop().destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
				thread.join(1000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void defaultOnlyGoWhichOpensThemes() {
		Device.keyboard(true, true);
		FirstNewStepActivity activity = launch();
		assertArrayEquals(new boolean[] { false, false, true }, buttons(activity));
		activity.findViewById(R.id.button3).performClick();
		startedMain(activity, "theme1");
	}

	@Test
	public void sharedEmojiFontAndThemeAreSavedAndShown() throws Exception {
		Device.keyboard(true, true);
		Device.install(Device.THEME, "com.smarttheme.THEME");
		ServiceController<LatinIME> keyboard = Device.startKeyboard(new EditText(Device.app()));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Device.app());
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");

		// new Intent(share) copies the base intent so each launch carries only its own text;
		// "package,number" selects the emoji picker and saves the number as an int.
		startedMain(launch(new Intent(share).putExtra(Intent.EXTRA_TEXT, "com.emojistyle.hd,5")), "emoji");
		assertEquals(5, preferences.getInt("emoji", 0));
		assertEquals("com.emojistyle.hd", preferences.getString("EmojiPackage", null));

		// Three comma parts, package, file and a third, select the font picker and turn the
		// default font off.
		startedMain(launch(new Intent(share).putExtra(Intent.EXTRA_TEXT, "com.dorsania.emojikeyboard,Ubuntu-R.ttf,x")), "font");
		assertEquals("Ubuntu-R.ttf", preferences.getString("font", null));
		assertEquals("com.dorsania.emojikeyboard", preferences.getString("FontPackage", null));
		assertEquals(false, preferences.getBoolean("default", true));

		// A bare package selects theme2 and saves the layout both as the string "300" and as the
		// int 300.
		startedMain(launch(new Intent(share).putExtra(Intent.EXTRA_TEXT, Device.THEME)), "theme2");
		assertEquals(Device.THEME, preferences.getString("EXTRA_PACKAGE", null));
		assertEquals("300", preferences.getString("pref_keyboard_layout", null));
		assertEquals(300, preferences.getInt("themeNumber", 0));
		assertEquals(0xFFC62828, ((ColorDrawable) Device.keyboard(keyboard.get()).getBackground()).getColor());
		// Destroyed here because this class has no @After.
		keyboard.destroy();
	}
}
