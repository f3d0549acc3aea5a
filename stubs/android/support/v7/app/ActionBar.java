/*
 * Stand-in for appcompat's ActionBar: passes the calls on to the framework action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Concrete and forwarding each call to the framework bar, unlike appcompat's abstract ActionBar.
 */
public class ActionBar {
	public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

	private final android.app.ActionBar mActionBar;

	ActionBar(android.app.ActionBar actionBar) {
		mActionBar = actionBar;
	}

	public void setBackgroundDrawable(Drawable drawable) {
		mActionBar.setBackgroundDrawable(drawable);
	}

	public void setNavigationMode(int mode) {
		mActionBar.setNavigationMode(mode);
	}

	public void setDisplayShowTitleEnabled(boolean enabled) {
		mActionBar.setDisplayShowTitleEnabled(enabled);
	}

	public void setTitle(CharSequence title) {
		mActionBar.setTitle(title);
	}
}
