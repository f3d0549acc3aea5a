/*
 * Shows one theme's screen: the action bar title comes from the launching intent's "name" extra,
 * and its "id" extra is handed to a FragmentDynamicAds placed in the container. Tapping the image
 * toggles the soft keyboard, and pausing hides it again from the focused view. Any failure in
 * either is ignored.
 */
package com.dorsania.emojikeyboard;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class DynamicThemeActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dyanamic_theme_activity);

		ImageView btnKeyboard = (ImageView) findViewById(R.id.imageView1);
		btnKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShow();
			}
		});

		// Both extras are read through getExtras() with no null check, so the launching intent
		// must carry them.
		Bundle args = new Bundle();
		args.putString("id", getIntent().getExtras().getString("id"));
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bg));
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayShowTitleEnabled(true);

		mActionBar.setTitle( getIntent().getExtras().getString("name"));

		FragmentDynamicAds mFragment = new FragmentDynamicAds();
		FragmentTransaction ft = getSupportFragmentManager()
        .beginTransaction();
		// The arguments stay with the fragment, including after recreation, when the transaction
		// below is skipped.
		mFragment.setArguments(args);
		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null)
		{
	        ft.add(R.id.container, mFragment)
			.commit();
		}
	    
	}
	public void onShow()
	{
		
		try
		{
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			// toggleSoftInput flips visibility, so a tap while the keyboard is showing hides it.
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		catch (Exception e) 
		{
		}

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			View view = this.getCurrentFocus();
			// Without a focused view there is no window token to hide from, so nothing is done.
			if (view != null)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		
		}
		catch (Exception e)
		{
		}
	}

}
