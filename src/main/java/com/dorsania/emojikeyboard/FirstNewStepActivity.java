/*
 * Setup screen that walks the user through enabling this keyboard in system settings, then
 * choosing it as default, then continuing to MainActivity. The enabled states of the three buttons
 * mark the step reached. They are recomputed in onCreate, in onResume and by a 50 ms poll;
 * onResume starts the poll once the keyboard is enabled but not default, and it stops when the
 * keyboard becomes default or the screen is destroyed. When opened by a text/plain share, the
 * shared text is parsed into emoji, font or theme preferences, and if the keyboard is already
 * default the screen jumps straight to MainActivity with a matching "type". The Go button shows an
 * interstitial if one has loaded, and its dismissal callback opens MainActivity, so both paths end
 * at the same screen.
 */
package com.dorsania.emojikeyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirstNewStepActivity extends Activity implements
		InterstitialAdListener {
	/**
	 * Enable, Default and Go; each state check below sets all three together.
	 */
	private Button mDefault, mEnable, mGo;
	Animation animation2;
	RelativeLayout layout;
	ImageView imageView;

	AnimationDrawable logoAnimation;
	/**
	 * True only while the current intent is a text/plain ACTION_SEND; saveSharedChoice opens
	 * MainActivity only when it is set.
	 */
	boolean openedByShare = false;
	String typeMain = "theme1";
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_step_new_screen);
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			// A send of any other type falls through both branches and leaves openedByShare as it
			// was.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					openedByShare = true;
					// openedByShare must be true before saveSharedChoice runs, because it opens
					// MainActivity only when the flag is set.
					saveSharedChoice(intent);
				}
			} else {
				openedByShare = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			openedByShare = false;
		}

		// Loading starts here, with this activity as listener; Go later checks isAdLoaded, and
		// onInterstitialDismissed carries on to MainActivity.
		interstitialAd = new InterstitialAd(this,
				getString(R.string.FID_INERTETIALS));
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd();
		// Find Buttons
		mEnable = (Button) findViewById(R.id.button1);
		mDefault = (Button) findViewById(R.id.button2);
		mGo = (Button) findViewById(R.id.button3);

		mDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When SET DEFAULT Button Pressed
				if (isKeyboardEnabled()) {
					// Checks Weather Text Field Services Enable or Not

					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// No result comes back here; the picked default is noticed by checkDefault in
					// the poll, or by the next onResume.
					mgr.showInputMethodPicker();
					// Method Shows Input Methods to set Default one
				} else {
					// When Text Field Services Where not Enable

					Toast.makeText(getApplicationContext(),
							"First Enable keyboard, then set Default",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		mEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When Enable Button is Pressed
				if (isKeyboardEnabled()) {
					// First Check Weather Services are Enable or not

					Toast.makeText(getApplicationContext(),
							"Please Set Default", Toast.LENGTH_SHORT).show();
				} else {

					// No onActivityResult is defined; returning from settings goes through
					// onResume, which re-reads the enabled and default state.
					startActivityForResult(new Intent(
							Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
					// Go to Text Services Activity
				}

			}
		});

		mGo.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// If the ad is not ready, the user goes on at once with "theme1"; otherwise
				// navigation waits for the ad to be dismissed.
				if (interstitialAd.isAdLoaded()) 
				{
					interstitialAd.show();
				}
				else
				{
					startActivity(new Intent(FirstNewStepActivity.this,
							MainActivity.class).putExtra("type", "theme1"));
					finish();
				}

			}
		});

		// The default check comes first because a default keyboard is also enabled, and only the
		// Go step applies then.
		if (isKeyboardDefault()) 
		{
			// If InputMethod is ENabled then disables enable button and
			// set default buttons and enables GO button
			mEnable.setEnabled(false);
			mDefault.setEnabled(false);
			mGo.setEnabled(true);
			
		} 
		else
		{
			checkEnabled();
		}

	}

	/**
	 * Scans the enabled input methods. A match sets the Default step and stops; each non-match
	 * sets the Enable step. For example, with list [other, this] the first pass sets Enable and
	 * the second switches to Default. With no match the Enable step remains, and an empty list
	 * leaves the buttons untouched.
	 */
	private void checkEnabled() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// get reference to the List of InputMethodProperties
		List<InputMethodInfo> mInputMethodProperties = imm
				.getEnabledInputMethodList();

		int N = mInputMethodProperties.size();

		for (int i = 0; i < N; i++) 
		{
			InputMethodInfo imi = mInputMethodProperties.get(i);

			Log.e("IMI", "  " + imi.getId());

			// Input method ids take the form package/.ClassName, so this matches this app's
			// LatinIME service.
			if (imi.getId().equals("com.dorsania.emojikeyboard/.LatinIME"))
			{

				mEnable.setEnabled(false);
				mDefault.setEnabled(true);
				mGo.setEnabled(false);

				break;
			
			} 
			else 
			{
				
				mEnable.setEnabled(true);
				mDefault.setEnabled(false);
				mGo.setEnabled(false);
			}
		}

	}

	/**
	 * Same scan as checkEnabled, but it also reports whether this keyboard is in the enabled list.
	 */
	private boolean isKeyboardEnabled() {

		boolean mEnabled = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// get reference to the List of InputMethodProperties
		List<InputMethodInfo> mInputMethodProperties = imm
				.getEnabledInputMethodList();

		int N = mInputMethodProperties.size();

		for (int i = 0; i < N; i++) {
			InputMethodInfo imi = mInputMethodProperties.get(i);

			Log.e("IMI", "  " + imi.getId());
			if (imi.getId().equals("com.dorsania.emojikeyboard/.LatinIME")) {

				mEnable.setEnabled(false);
				mDefault.setEnabled(true);
				mGo.setEnabled(false);
				mEnabled = true;
				break;
			} else {

				mEnable.setEnabled(true);
				mDefault.setEnabled(false);
				mGo.setEnabled(false);
				mEnabled = false;

			}

		}
		// Because a match breaks out of the loop, true means this keyboard was found; an empty
		// list returns false without touching any button.
		return mEnabled;

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Three outcomes: default gives the Go step; enabled gives the Default step plus a poll;
		// neither leaves the Enable step that isKeyboardEnabled has already set as a side effect.
		if (isKeyboardDefault()) {
			mEnable.setEnabled(false);
			mDefault.setEnabled(false);
			mGo.setEnabled(true);
		} else {

			if (isKeyboardEnabled()) {

				mEnable.setEnabled(false);
				mDefault.setEnabled(true);
				mGo.setEnabled(false);

				pollForDefault();

			}

		}
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			// Runs again on resume because onNewIntent may have replaced the intent; as in
			// onCreate, openedByShare is set before saveSharedChoice, which reads it.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					openedByShare = true;
					saveSharedChoice(intent);

				}
			} else {
				openedByShare = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			openedByShare = false;
		}

	}

	/**
	 * Compares the system's default input method, stored as a flattened component string, with
	 * this app's LatinIME component; a value that does not parse gives null, which never matches.
	 */
	public boolean isKeyboardDefault() {
		// Function to Check means to Check weather Input Method gets default or
		// not

		final String defaultIME = Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
		final ComponentName myInputMethod = ComponentName
				.unflattenFromString(defaultIME);
		final ComponentName myComponents = new ComponentName(this,
				LatinIME.class);
		return myComponents.equals(myInputMethod);

	}

	/**
	 * The current poll and its task; both are null until pollForDefault first runs.
	 */
	TimerTask timertask;
	Timer timer;

	public void pollForDefault() {
		// Only one poll runs at a time: the one an earlier resume started ends here.
		if (timer != null) {
			timer.cancel();
		}
		timertask = new TimerTask() {

			@Override
			public void run() {
				// The timer runs its task on its own background thread, so the check is posted to
				// the UI thread, where the buttons may be changed.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						checkDefault();

					}
				});
			}
		};
		timer = new Timer();
		// Polls every 50 ms after a 2 ms delay.
		timer.scheduleAtFixedRate(timertask, 2, 50);

	}

	/**
	 * Does nothing while the keyboard is not yet default, so the poll keeps ticking until it is.
	 */
	private void checkDefault() {

		if (isKeyboardDefault()) 
		{
			mEnable.setEnabled(false);
			mDefault.setEnabled(false);
			mGo.setEnabled(true);
			// Cancelling the timer stops further polling and ends its thread.
			if (timer != null) 
			{
				timer.cancel();

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Without this, the timer thread would keep posting checkDefault after the screen is gone.
		if (timer != null) {
			timer.cancel();

		}
	}

	@Override
	public void onAdClicked(Ad arg0) {

	}

	@Override
	public void onAdLoaded(Ad arg0) {

	}

	@Override
	public void onError(Ad arg0, AdError arg1) {

	}

	/**
	 * Continues the Go flow once the ad closes, the same way Go does when no ad is loaded.
	 */
	@Override
	public void onInterstitialDismissed(Ad arg0) 
	{

		startActivity(new Intent(FirstNewStepActivity.this, MainActivity.class)
				.putExtra("type", "theme1"));
		finish();

	}

	@Override
	public void onInterstitialDisplayed(Ad arg0) {

	}

	@Override
	public void onLoggingImpression(Ad arg0) {

	}

	/**
	 * Parses the shared EXTRA_TEXT by comma count: two parts are emoji settings, three are font
	 * settings, and anything else is a theme key.
	 */
	private void saveSharedChoice(Intent intent) {
		try {
			SharedPreferences sh = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sh.edit();
			String typeMain;

			// For example "pkg,3" stores emoji = 3 and EmojiPackage = "pkg"; parseInt runs before
			// commit, so a non-numeric second part saves nothing.
			if (intent.getStringExtra(Intent.EXTRA_TEXT).split(",").length == 2) {
				editor.putInt(
						"emoji",
						Integer.parseInt(intent.getStringExtra(
								Intent.EXTRA_TEXT).split(",")[1]));
				editor.putString(
						"EmojiPackage",
						intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[0]);
				typeMain = "emoji";
				editor.commit();
			} else if (intent.getStringExtra(Intent.EXTRA_TEXT).split(",").length == 3) {
				editor.putBoolean("default", false);
				editor.putString(
						"font",
						intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[1]);
				editor.putString(
						"FontPackage",
						intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[0]);

				editor.commit();
				// The commit comes first, so the layout read here, "0" when unset, sees the stored
				// value before the keyboard view is changed.
				KbdSwitch.getInstance().changeLatinKeyboardView(
						Integer.parseInt(sh.getString("pref_keyboard_layout",
								"0")), true);
				typeMain = "font";
			} else {
				// The whole text is the key into PluginManager.mPlugInThemes; its value is stored
				// both as the layout string and as themeNumber, with the text kept as
				// EXTRA_PACKAGE.
				editor.putString(
						"pref_keyboard_layout",
						String.valueOf(PluginManager.mPlugInThemes
								.get(intent.getStringExtra(Intent.EXTRA_TEXT))));
				editor.putString("EXTRA_PACKAGE",
						intent.getStringExtra(Intent.EXTRA_TEXT));
				editor.putInt("themeNumber",
						PluginManager.mPlugInThemes.get(intent
								.getStringExtra(Intent.EXTRA_TEXT)));

				editor.commit();
				KbdSwitch.getInstance().changeLatinKeyboardView(
						Integer.parseInt(sh.getString("pref_keyboard_layout",
								"0")), true);
				typeMain = "theme2";
			}
			// The jump to MainActivity needs both a default keyboard and a share; otherwise only
			// the setup buttons are refreshed.
			if (isKeyboardDefault()) {
				if (openedByShare) {
					startActivity(new Intent(FirstNewStepActivity.this,
							MainActivity.class).putExtra("type", typeMain));
					finish();
				}
			} else {
				checkEnabled();
			}

		} catch (Exception e) {

			// Any exception, such as missing text or a bad number, lands here and skips the
			// navigation above.
			e.printStackTrace();
		}

	}

	/**
	 * Receives a new share for this existing instance; onResume, which runs next, parses it.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);// must store the new intent unless
								// getIntent() will return the old one
	}

}
