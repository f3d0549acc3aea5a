/*
 * A broadcast receiver that keeps the LatinIME instance handed to its constructor in mlatinIME.
 */
package com.dorsania.emojikeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlugInThemeManager extends BroadcastReceiver {
	private static String TAG = "Smartkeyboard";
	private LatinIME mlatinIME;
	private static String SM_INTENT_THEME = "com.smartdictionary.THEME";

	public PlugInThemeManager(LatinIME latinIME) {
		this.mlatinIME = latinIME;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
