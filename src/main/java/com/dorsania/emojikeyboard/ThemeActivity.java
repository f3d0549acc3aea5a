/*
 * Shows the keyboard-theme screen. It styles the action bar and adds the theme fragment only on
 * the first creation. An image tap toggles the soft keyboard, and pausing hides it.
 */
package com.dorsania.emojikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hosts FragmentLocal with argument type "theme1".
 */
public class ThemeActivity extends ActionBarActivity {

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dyanamic_theme_activity);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShow();
			}
		});

		Bundle bundle = new Bundle();

		bundle.putString("type", "theme1");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bg));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Keyboard Themes");
		FragmentLocal mFragment = new FragmentLocal();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Arguments are set before the transaction commits, so the fragment has its "type" when it
		// is created.
		mFragment.setArguments(bundle);
		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			ft.add(R.id.container, mFragment).commit();
		}

	}

	/**
	 * SHOW_FORCED with toggleSoftInput shows the keyboard when it is hidden and hides it when it
	 * is showing. Any exception is ignored.
	 */
	public void onShow() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Check if no view has focus:
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {

		}
	}
}
