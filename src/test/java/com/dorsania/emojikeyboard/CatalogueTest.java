/*
 * These are Robolectric tests of the catalogue pickers against a local CatalogueServer, which is
 * started fresh before each test and stopped after it. The helpers wait for a grid to load, tap a
 * cell, and read the data of the next started activity. The tests cover choosing an installed
 * emoji style versus being sent to the store, online themes with and without the app installed,
 * and the offline path.
 */
package com.dorsania.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import catalogue.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	private CatalogueServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = CatalogueServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/**
	 * Device.waitFor polls at most 200 times, 25 ms apart, so about 5 seconds; the assert then
	 * fails the test if the rows never arrived in that time.
	 */
	private static GridView loaded(Activity activity, int rows) throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		Device.waitFor(() -> grid.getAdapter().getCount() == rows && grid.getChildCount() > 0);
		assertEquals(rows, grid.getAdapter().getCount());
		return grid;
	}

	private static void tap(GridView grid, int position) {
		// Afterwards the grid is measured and laid out again at a fixed 320 by 2000, so that the
		// child views the test reads next are laid out after the click.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		grid.measure(0, 0);
		grid.layout(0, 0, 320, 2000);
	}

	private static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call checks a separate
		// start.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void emojiStylesSelectInstalledOrLeadToStore() throws Exception {
		// Gives the first style an installed package with an activity for its action; the other
		// styles stay uninstalled.
		Device.install("com.emojistyle.hd", "com.emojistyle.HD_EMOJI");
		Activity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("type", "emoji")).setup().get();
		GridView grid = loaded(activity, 3);
		assertEquals(View.GONE, activity.findViewById(R.id.progresslay).getVisibility());
		ImageView preview = (ImageView) grid.getChildAt(0).findViewById(R.id.imageView1);
		Device.waitFor(() -> String.valueOf(preview.getDrawable()).contains("PicassoDrawable"));
		assertTrue(String.valueOf(preview.getDrawable()).contains("PicassoDrawable"));
		assertEquals("HD Emoji", ((TextView) grid.getChildAt(1).findViewById(R.id.textView1)).getText().toString());

		tap(grid, 1);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Choosing position 1 saves index 1 along with that style's package.
		assertEquals(1, preferences.getInt("emoji", 0));
		assertEquals("com.emojistyle.hd", preferences.getString("EmojiPackage", null));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imageView2).getVisibility());
		ServiceController<LatinIME> keyboard = Device.startKeyboard(new EditText(activity));
		// An install broadcast for an unrelated package, heard by the running keyboard's receiver,
		// must leave the emoji choice unchanged.
		Device.install("com.other.app", Intent.ACTION_MAIN);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.emojistyle.hd", preferences.getString("EmojiPackage", null));
		assertEquals(1, preferences.getInt("emoji", 0));
		keyboard.destroy();

		// The first tap on an uninstalled style shows a dialog, and its positive button opens the
		// store.
		tap(grid, 2);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.emojistyle.smart", started(activity));
		ShadowAlertDialog.reset();
		// After the dialog is reset, a second tap shows no dialog but still starts the store
		// intent, which is a new start because the earlier one was consumed.
		tap(grid, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("market://details?id=com.emojistyle.smart", started(activity));

		tap(grid, 0);
		// Position 0 is this app's own style.
		assertEquals("com.dorsania.emojikeyboard", preferences.getString("EmojiPackage", null));

		// The picker's last child is its keyboard button, and tapping it shows the soft input.
		Device.keyboardButton(grid).performClick();
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void onlineThemesApplyInstalledOrOpenStore() throws Exception {
		// The name extra becomes the action bar title; the id extra selects the theme list to
		// load.
		Intent intent = new Intent().putExtra("id", "20").putExtra("name", "Neon Themes");
		Activity activity = Robolectric.buildActivity(DynamicThemeActivity.class, intent).setup().get();
		assertEquals("Neon Themes", activity.getActionBar().getTitle());
		// With the theme not installed, tapping it opens its store page.
		tap(loaded(activity, 1), 0);
		assertEquals("market://details?id=com.smarttheme.neon", started(activity));

		Device.install("com.smarttheme.neon", "com.smarttheme.THEME");
		ServiceController<LatinIME> keyboard = Device.startKeyboard(new EditText(activity));
		// The activity is rebuilt after the install, so the tap now finds the theme installed
		// while the keyboard runs.
		activity = Robolectric.buildActivity(DynamicThemeActivity.class, intent).setup().get();
		tap(loaded(activity, 1), 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("com.smarttheme.neon", preferences.getString("EXTRA_PACKAGE", null));
		// The layout is saved both as the string the keyboard parses and as an int.
		assertEquals("300", preferences.getString("pref_keyboard_layout", null));
		assertEquals(300, preferences.getInt("themeNumber", 0));
		keyboard.destroy();
	}

	@Test
	public void offlineMakesNoRequestAndSaysSo() throws Exception {
		// A null active network counts as offline.
		shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("type", "emoji")).setup().get();
		assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
		// With no network, the grid's adapter stays empty.
		assertEquals(0, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
	}
}
