package com.dorsania.emojikeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What the tests set up on the Robolectric device as a phone would have it: this keyboard's state
 * (a phone always has some default keyboard), installed pack apps, and waiting for background work.
 */
public final class Device {
	static final String THEME = "com.smarttheme.red";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Another keyboard is always listed and set as default unless isDefault asks otherwise.
	 */
	static void keyboard(boolean enabled, boolean isDefault) {
		List<InputMethodInfo> list = new ArrayList<InputMethodInfo>();
		list.add(new InputMethodInfo("com.other.keyboard", "com.other.keyboard.Ime", "Other", null));
		if (enabled) {
			list.add(new InputMethodInfo("com.dorsania.emojikeyboard", "com.dorsania.emojikeyboard.LatinIME", "Emoji", null));
		}
		shadowOf((InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
		// The default keyboard is stored as a package/class component string.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				isDefault ? "com.dorsania.emojikeyboard/.LatinIME" : "com.other.keyboard/.Ime");
	}

	/** Installs an app with an activity for the action; the test theme apk gives THEME its resources. */
	static void install(String packageName, String action) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Every installed pack points at the same test apk given by the theme.apk system property.
		info.applicationInfo.sourceDir = System.getProperty("theme.apk");
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
		packageManager.installPackage(info);
		ComponentName activity = new ComponentName(packageName, packageName + ".Pack");
		packageManager.addActivityIfNotPresent(activity);
		packageManager.addIntentFilterForActivity(activity, new IntentFilter(action));
		// Only THEME gets resources registered, so only its keyboard_image can be found.
		if (packageName.equals(THEME)) {
			ShadowPackageManager.resources.put(THEME, app().createPackageContext(THEME, 0).getResources());
		}
	}

	/** Starts the keyboard service with its input view on the editor, as when the editor takes focus. */
	static ServiceController<LatinIME> startKeyboard(EditText editor) {
		ServiceController<LatinIME> controller = Robolectric.buildService(LatinIME.class).create();
		LatinIME ime = controller.get();
		// Sets the input view by hand, as the system does when it shows the keyboard.
		ime.setInputView(ime.onCreateInputView());
		EditorInfo info = new EditorInfo();
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
		return controller;
	}

	static View key(InputMethodService ime, String code) {
		// Keys are found by the tag KbdSwitch gives them, which is their code.
		return ime.getWindow().getWindow().getDecorView().findViewWithTag(code);
	}

	static View keyboard(InputMethodService ime) {
		// The space key's row sits inside the keyboard view.
		return (View) key(ime, "space").getParent().getParent();
	}

	/** The picker's keyboard button, below the grid whose rows have views of the same id. */
	static View keyboardButton(View grid) {
		ViewGroup picker = (ViewGroup) grid.getParent();
		// The keyboard button is the last child of the grid's parent.
		return picker.getChildAt(picker.getChildCount() - 1);
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 200 × 25 ms = 5 s without failing; callers assert afterwards.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
