/*
 * Shows a search screen that focuses the input field and raises the soft keyboard, loads a native
 * ad into ad_container, and opens a browser search for the typed query or for a tapped suggestion.
 * Every search path trims the text, URL-encodes it and starts an ACTION_VIEW intent in a new task.
 * The close button finishes the activity.
 */
package com.dorsania.emojikeyboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;

public class SearchActivity extends Activity {
	EditText edtSearch;
	Button btn;

	private ImageView btnClose, btnSearch, imgFreeApp = null;
	private TextView text1, text2, text3, text4, txtFreeApp = null;
	private LinearLayout adViewLay;
	private ArrayList<String> booklist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_activity);
		btnSearch = (ImageView) findViewById(R.id.imageView2);
		btnClose = (ImageView) findViewById(R.id.imageView3);
		text1 = (TextView) findViewById(R.id.textView1);
		text2 = (TextView) findViewById(R.id.textView2);
		text3 = (TextView) findViewById(R.id.TextView02);
		text4 = (TextView) findViewById(R.id.TextView01);
		nativeAd = new NativeAd(this,getString(R.string.FID_BANNER));
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad arg0, AdError adError) {
				Log.e("Error", adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad arg0) {
				// The ad's title, body and subtitle may be null; the log then shows "null".
				Log.e("ImageUrl", nativeAd.getAdTitle() + "    "
						+ nativeAd.getAdBody() + "   "
						+ nativeAd.getAdSocialContext() + "  "
						+ nativeAd.getAdSubtitle());
				// Each successful load renders a 300-dp-high ad view and appends it to
				// ad_container.
				View adView = NativeAdView.render(SearchActivity.this, nativeAd,
						NativeAdView.Type.HEIGHT_300);

				LinearLayout native_container = (LinearLayout) findViewById(R.id.ad_container);
				native_container.addView(adView);

			}

			@Override
			public void onAdClicked(Ad arg0) {

			}

			@Override
			public void onLoggingImpression(Ad arg0) {

			}
		});

		nativeAd.loadAd();
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uri.encode escapes the query so it fits in the URL fragment: "  red cats " is
				// trimmed to "red cats" and sent as "red%20cats".
				String cmd = "http://www.google.com/#q="
						+ Uri.encode(text1.getText().toString().trim());
				Uri uri = Uri.parse(cmd);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		text4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String cmd = "http://www.google.com/#q="
						+ Uri.encode(text4.getText().toString().trim());
				Uri uri = Uri.parse(cmd);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String cmd = "http://www.google.com/#q="
						+ Uri.encode(text2.getText().toString().trim());
				Uri uri = Uri.parse(cmd);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		text3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String cmd = "http://www.google.com/#q="
						+ Uri.encode(text3.getText().toString().trim());
				Uri uri = Uri.parse(cmd);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		edtSearch = (EditText) findViewById(R.id.editText1);
		onShow();
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A query that is empty or only whitespace does nothing.
				if (edtSearch.getText().toString().trim().length() > 0) {
					String cmd = "http://www.google.com/#q="
							+ Uri.encode(edtSearch.getText().toString().trim());
					Uri uri = Uri.parse(cmd);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				}
			}
		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is handled. It returns true even when the query is empty,
				// so the action is consumed; any other action returns false and gets the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (edtSearch.getText().toString().trim().length() > 0) {
						String cmd = "http://www.google.com/#q="
								+ Uri.encode(edtSearch.getText().toString().trim());

						Uri uri = Uri.parse(cmd);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Requests focus at once, then shows the soft keyboard 100 ms later through a runnable posted
	 * to edtSearch. Any exception is swallowed.
	 */
	public void onShow() {
		try {
			edtSearch.requestFocus();
			edtSearch.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edtSearch,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 100);
		} catch (Exception e) {
		}

	}

	/**
	 * Read by the ad listener's onAdLoaded, so it must be assigned before loadAd.
	 */
	private NativeAd nativeAd;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Intent interstial = new Intent(
					"om.startapp.android.publish.adsCommon.activities.OverlayActivity");
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
