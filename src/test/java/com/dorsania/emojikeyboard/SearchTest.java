/*
 * Checks SearchActivity: a blank query opens nothing, a query sent by the search icon or the IME
 * search action opens a Google search URL with surrounding spaces trimmed, each suggestion opens a
 * search for its own text, and imageView3 finishes the screen.
 */
package com.dorsania.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Consumes the next started intent, so each call checks a new launch; it fails if nothing was
	 * started.
	 */
	private static String opened(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void queryOrSuggestionOpensWebSearchBlankOpensNothing() {
		Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText query = (EditText) activity.findViewById(R.id.editText1);

		// Whitespace only: neither the icon nor the IME action may start anything.
		query.setText("   ");
		activity.findViewById(R.id.imageView2).performClick();
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The padded " cats " must arrive as q=cats.
		query.setText(" cats ");
		activity.findViewById(R.id.imageView2).performClick();
		assertEquals("http://www.google.com/#q=cats", opened(activity));
		query.setText("dogs");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://www.google.com/#q=dogs", opened(activity));

		int[] suggestions = { R.id.textView1, R.id.textView2, R.id.TextView02, R.id.TextView01 };
		for (int id : suggestions) {
			activity.findViewById(id).performClick();
			assertTrue(opened(activity).endsWith("#q=" + ((android.widget.TextView) activity.findViewById(id)).getText()));
		}

		activity.findViewById(R.id.imageView3).performClick();
		assertTrue(activity.isFinishing());
	}
}
