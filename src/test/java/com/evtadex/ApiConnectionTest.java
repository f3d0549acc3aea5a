/*
 * Checks that the five ApiConnection.connect overloads, called from an activity and from a
 * fragment, report back through ApiCallInterface: the reply body when CatalogueServer answers,
 * null when the call fails, and isNetWorkAvailable(false) when offline.
 */
package com.evtadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dorsania.emojikeyboard.Device;

import java.util.ArrayList;
import java.util.List;

import catalogue.CatalogueServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectionTest {
	/**
	 * Category 20 is the one CatalogueServer is expected to answer with an entry whose url is
	 * com.smarttheme.neon.
	 */
	private static final String URL = "http://api.keyboard-themes.example/get.php?Action=get_theme&include_category=20";

	private final List<String> mHeard = new ArrayList<String>();

	/**
	 * Records each callback as text; String.valueOf turns a null reply into "null", which
	 * failedCallHandsOnNull relies on.
	 */
	private final ApiCallInterface mListener = new ApiCallInterface() {
		@Override
		public void response(String data) {
			mHeard.add(String.valueOf(data));
		}

		@Override
		public void isNetWorkAvailable(boolean available) {
			mHeard.add("available " + available);
		}
	};

	/** Calls every connect overload once, from an activity and from a fragment in it. */
	private void connectAll(String url) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Fragment fragment = new Fragment();
		// commitNow attaches the fragment at once, so it has its activity when connect is called.
		activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
		ApiConnection connection = new ApiConnection();
		connection.connect(activity, "GET", url, "", mListener);
		connection.connect(activity, "GET", url, new JSONObject().put("key", "value"), mListener);
		connection.connect(activity, "GET", url, mListener);
		connection.connect(fragment, "GET", url, "", mListener);
		connection.connect(fragment, "GET", url, mListener);
		// Waits for five entries, one per connect call, before asserting the count.
		Device.waitFor(() -> mHeard.size() == 5);
		assertEquals(5, mHeard.size());
	}

	@Test
	public void everyOverloadHandsOnTheReply() throws Exception {
		CatalogueServer server = CatalogueServer.start();
		try {
			connectAll(URL);
		} finally {
			// Stopped in finally so the port is freed even when a call fails.
			server.stop();
		}
		for (String reply : mHeard) {
			assertEquals("com.smarttheme.neon",
					new JSONObject(reply).getJSONArray("result").getJSONObject(0).getString("url"));
		}
	}

	@Test
	public void failedCallHandsOnNull() throws Exception {
		// No server is started here, so every call fails.
		connectAll("http://127.0.0.1:1/get.php");
		for (String reply : mHeard) {
			assertEquals("null", reply);
		}
	}

	@Test
	public void offlineSaysSoAndMakesNoCall() throws Exception {
		// A null active network makes ConnectivityManager report no connection.
		shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		connectAll(URL);
		for (String reply : mHeard) {
			assertEquals("available false", reply);
		}
	}
}
