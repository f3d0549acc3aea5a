package com.dorsania.emojikeyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * The three pickers in one screen, Themes, Emoji and Fonts, with tabs to switch among them; the
 * "type" extra (theme1, theme2, emoji or font) picks the one shown first.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	private Button mThemes, mEmoji, mFonts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bg));
		mThemes = (Button) findViewById(R.id.tab_themes);
		mEmoji = (Button) findViewById(R.id.tab_emoji);
		mFonts = (Button) findViewById(R.id.tab_fonts);
		mThemes.setOnClickListener(this);
		mEmoji.setOnClickListener(this);
		mFonts.setOnClickListener(this);

		String type = getIntent().getStringExtra("type");
		// Any other value, including null, theme1 or theme2, opens Themes.
		onClick("emoji".equals(type) ? mEmoji : "font".equals(type) ? mFonts : mThemes);
	}

	/**
	 * Shows the tab's picker; the tab shown is disabled.
	 */
	@Override
	public void onClick(View tab) {
		// Disabling the shown tab stops a second tap from replacing its picker with a fresh one
		// and losing its state.
		mThemes.setEnabled(tab != mThemes);
		mEmoji.setEnabled(tab != mEmoji);
		mFonts.setEnabled(tab != mFonts);
		Fragment fragment = tab == mEmoji ? FragmentEmoji.newInstance()
				: tab == mFonts ? FragmentFonts.newInstance() : FragmentLocal.newInstance();
		// A new fragment on every switch; replace() drops the previous picker.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
