package com.dorsania.emojikeyboard;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import catalogue.CatalogueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start in Robolectric, its host (README: the start command): the catalogue server, the
 * setup screen as the launcher opens it, and the keyboard service with its input view. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		CatalogueServer server = CatalogueServer.start();
		// This keyboard is neither enabled nor the default, so the setup screen shows its
		// first-run state.
		Device.keyboard(false, false);
		// Started with MAIN and LAUNCHER, the same intent the launcher sends.
		Activity setup = Robolectric.buildActivity(FirstNewStepActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		System.out.println("Setup screen:");
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3 }) {
			Button button = (Button) setup.findViewById(id);
			System.out.println("  [" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
		}

		ServiceController<LatinIME> keyboard = Device.startKeyboard(new EditText(setup));
		ViewGroup rows = (ViewGroup) Device.keyboard(keyboard.get());
		System.out.println("Keyboard:");
		// One printed line per row: three letter rows from KbdSwitch.ROWS, then the bottom row of
		// function keys.
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			StringBuilder line = new StringBuilder("  ");
			for (int k = 0; k < row.getChildCount(); k++) {
				line.append('[').append(((Button) row.getChildAt(k)).getText()).append(']');
			}
			System.out.println(line);
		}
		// Destroying the service unregisters its package receiver and detaches it from KbdSwitch.
		keyboard.destroy();
		server.stop();
	}
}
