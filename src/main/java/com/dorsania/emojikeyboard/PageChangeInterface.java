/*
 * Declares a single callback that receives an Activity when a page changes.
 */
package com.dorsania.emojikeyboard;

import android.app.Activity;

public interface PageChangeInterface {
	void pageChanged(Activity act);
}
