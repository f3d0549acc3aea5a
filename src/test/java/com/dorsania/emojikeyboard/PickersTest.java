/*
 * Drives the picker screens under Robolectric while a LatinIME service runs, so each pick can be
 * checked in saved preferences, in the grid's tick marks and in the running keyboard's views.
 * Before each test Device.install is called with Device.THEME and Device.startKeyboard starts the
 * service against a new EditText; after each test the service is destroyed. MainActivity picks its
 * first fragment from the type extra, and grids are read row by row after relayout so rebound rows
 * are seen.
 */
package com.dorsania.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	/**
	 * Shared by every test; mKeyboard.get() is what Device.keyboard and Device.key inspect to see
	 * whether a pick reached the keyboard.
	 */
	private ServiceController<LatinIME> mKeyboard;

	@Before
	public void startKeyboard() throws Exception {
		Device.install(Device.THEME, "com.smarttheme.THEME");
		mKeyboard = Device.startKeyboard(new EditText(Device.app()));
	}

	@After
	public void stopKeyboard() {
		mKeyboard.destroy();
	}

	/**
	 * setup() runs create, start and resume and makes the activity visible, so its fragment and
	 * grid exist when this returns.
	 */
	private static Activity main(String type) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	/**
	 * Casts to FragmentActivity, so it only works for support-library activities; gives the class
	 * of whatever fragment now fills R.id.container.
	 */
	private static Class<?> shown(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container).getClass();
	}

	/**
	 * measure(0, 0) asks for an unspecified size and layout then fixes a 320 by 2000 box, forcing
	 * the grid to rebind its rows after a pick so getChildAt shows the new tick state.
	 */
	private static void relayout(GridView grid) {
		grid.measure(0, 0);
		grid.layout(0, 0, 320, 2000);
	}

	@Test
	public void typePicksFirstPickerAndTabsSwitch() {
		assertSame(FragmentLocal.class, shown(main("theme1")));
		assertSame(FragmentLocal.class, shown(main("theme2")));
		assertSame(FragmentFonts.class, shown(main("font")));
		Activity activity = main("emoji");
		assertSame(FragmentEmoji.class, shown(activity));
		assertFalse(activity.findViewById(R.id.tab_emoji).isEnabled());

		activity.findViewById(R.id.tab_fonts).performClick();
		// Fragment transactions commit on the main looper, so it must be idled before the shown
		// fragment changes.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(FragmentFonts.class, shown(activity));
		activity.findViewById(R.id.tab_themes).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(FragmentLocal.class, shown(activity));
		// The tab of the shown picker is disabled, so leaving emoji turns its tab back on.
		assertTrue(activity.findViewById(R.id.tab_emoji).isEnabled());
	}

	@Test
	public void themeTapSavesMovesTickAndRedraws() {
		Activity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		assertEquals("Keyboard Themes", activity.getActionBar().getTitle());
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getChildAt(1);
		assertEquals(0xFFC62828, ((ColorDrawable) row.findViewById(R.id.ImageView01).getBackground()).getColor());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imageView2).getVisibility());

		// Taps position 1 with id 0; the keyboard background must then match the preview color
		// read from this row.
		grid.performItemClick(row, 1, 0);
		relayout(grid);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("301", preferences.getString("pref_keyboard_layout", null));
		assertEquals(Device.THEME, preferences.getString("EXTRA_PACKAGE", null));
		assertEquals("Keyboard theme set successfuly", ShadowToast.getTextOfLatestToast());
		// The tick moves rather than being added: row 1 shows it and row 0 hides it with GONE.
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imageView2).getVisibility());
		assertEquals(0xFFC62828, ((ColorDrawable) Device.keyboard(mKeyboard.get()).getBackground()).getColor());

		// This image is expected to raise the soft keyboard, as the InputMethodManager shadow
		// records.
		activity.findViewById(R.id.imageView1).performClick();
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void recreatedThemeScreensListThemesOnce() {
		Intent category = new Intent().putExtra("id", "20").putExtra("name", "Neon Themes");
		for (ActivityController<?> screen : new ActivityController<?>[] { Robolectric.buildActivity(ThemeActivity.class),
				Robolectric.buildActivity(DynamicThemeActivity.class, category) }) {
			// Recreating rebuilds the screen; exactly one child in the container shows the theme
			// list is not added twice. DynamicThemeActivity takes the category id and name extras.
			screen.setup().recreate();
			assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());
		}
	}

	@Test
	public void fontTapSavesMovesTickAndRedraws() {
		Activity activity = main("font");
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(30, grid.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.progresslay).getVisibility());
		assertSame(Typeface.DEFAULT, ((TextView) grid.getChildAt(0).findViewById(R.id.textView2)).getTypeface());
		assertNotSame(Typeface.DEFAULT, ((TextView) grid.getChildAt(1).findViewById(R.id.textView2)).getTypeface());

		grid.getChildAt(1).performClick();
		relayout(grid);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("anna.ttf", preferences.getString("font", null));
		assertFalse(preferences.getBoolean("default", true));
		// font_pos keeps the row index, here 1, beside the file name and the default flag.
		assertEquals(1, preferences.getInt("font_pos", 0));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imageView1).getVisibility());
		// This grid hides the old tick with INVISIBLE, not GONE as the theme grid does.
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.imageView1).getVisibility());
		assertNotSame(Typeface.DEFAULT, ((TextView) Device.key(mKeyboard.get(), "h")).getTypeface());

		grid.getChildAt(0).performClick();
		// Row 0 stands for the default font: tapping it sets default back to true and key h
		// returns to Typeface.DEFAULT.
		assertTrue(preferences.getBoolean("default", false));
		assertSame(Typeface.DEFAULT, ((TextView) Device.key(mKeyboard.get(), "h")).getTypeface());

		Device.keyboardButton(grid).performClick();
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void fontPickAfterSharedPackFontIsDrawn() throws Exception {
		// The state in which SetupTest sees only the Go button enabled; the share then names a
		// font file of another package, and picking row 1 afterwards must still reach key h.
		Device.keyboard(true, true);
		Device.install("com.fontpack.cool", "com.smarttouchfeeltheme.FONT");
		Robolectric.buildActivity(FirstNewStepActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "com.fontpack.cool,Cool.ttf,x")).setup();
		GridView grid = (GridView) main("font").findViewById(R.id.gridView1);
		grid.getChildAt(1).performClick();
		assertNotSame(Typeface.DEFAULT, ((TextView) Device.key(mKeyboard.get(), "h")).getTypeface());
	}
}
