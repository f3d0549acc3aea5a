/*
 * Finds installed theme, emoji-style and font packs by querying activities for three fixed intent
 * actions, and registers dictionary files found on external storage, keeping the results in static
 * maps and lists shared by every instance. getPluginDictionaries clears the dictionary map,
 * rescans themes and then scans the dict directory; getDictionary later turns a locale key into a
 * newly built BinaryNativeDictionary. When a broadcast arrives, onReceive rebuilds the theme,
 * emoji and font lists in that order. Each scan checks the package stored in preferences against
 * what it found and, if it is absent, writes the keyboard's own package and defaults back.
 */
package com.dorsania.emojikeyboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager extends BroadcastReceiver {

	/**
	 * Default SharedPreferences, assigned lazily by getPluginDictionaries, dataRefresh or
	 * dataRefreshFont; getSmartThemes reads it without assigning it, so one of those three must
	 * have run first.
	 */
	static SharedPreferences preferences;
	private LatinIME mIME;
	/**
	 * Theme numbers in the same order as packageNameList, so index k of both lists describes the
	 * same pack.
	 */
	private static ArrayList<Integer> themeNumberList;
	public static ArrayList<String> emojiPackageList;
	public static ArrayList<String> fontPackageList;
	private static String TAG = "Smartkeyboard";
	static String[] dictPackage = new String[] {
			"com.emojidictionary.dict.en", "com.emojidictionary.dict.es",
			"com.emojidictionary.dict.fr", "com.emojidictionary.dict.pt" };

	/**
	 * Reverse of mPlugInThemes: theme number (300 and up) back to package name.
	 */
	static Map<Integer, String> themesFromNumber;
	private static String KEYBOARD_INTENT_THEME = "com.smarttheme.THEME";
	public static  ArrayList<String> packageNameList = new ArrayList<String>();
	private static String KEYBOARD_INTENT_EMOJI = "com.emojistyle.HD_EMOJI";
	private static String KEYBOARD_INTENT_FONT = "com.smarttouchfeeltheme.FONT";

	/**
	 * Parallel to dictArrayPoint: entry j names the file dictArray[j] + ".dict" that is registered
	 * under key dictArrayPoint[j]. Repeated names such as the three "main_en" entries make one
	 * file serve "en", "en_DV" and "en_GB". The trailing comments are running counts, 29 in all.
	 */
	public static String[] dictArray = { "main_ar", "main_bg", "main_cz",//3
			"main_cz", "main_da", "main_el", // 6
			"main_en", "main_en", "main_en", "main_es", // 10
			"main_es", "main_es", "main_fi", "main_fr", // 14
			"main_fr", "main_it", "main_he", "main_lt", // 18
			"main_lv", "main_pt", "main_pt", "main_ru", // 22
			"main_ru", "main_sk", "main_sk", "main_sl", // 26
			"main_sv", "main_th", "main_tr" };// 29

	/**
	 * Locale keys for mPluginDicts; getDictionary falls back to the first two characters, so
	 * "en_AU" finds the "en" entry.
	 */
	public static String[] dictArrayPoint = { "ar", "bg", "cs",//3
			"cs_QY", "da", "el", // 6
			"en", "en_DV", "en_GB", "es", // 10
			"es_LA", "es_US", "fi", "fr", // 14
			"fr_CA", "it", "iw", "lt", // 18
			"lv", "pt", "pt_PT", "ru", // 22
			"ru_PH", "sk", "sk_QY", "sl", // 26
			"sv", "th", "tr" };// 29

	/**
	 * Holds one mapping, "dk" to "da", filled by the static block below.
	 */
	private static Map<String, String> SOFTKEYBOARD_LANG_MAP = new HashMap<String, String>();

	PluginManager(LatinIME ime) {

		mIME = ime;
	}

	static {
		
		SOFTKEYBOARD_LANG_MAP.put("dk", "da");
	}

	/**
	 * Locale key to dictionary spec; a later put under the same key replaces the earlier spec.
	 */
	private static Map<String, DictPluginSpec> mPluginDicts = null;
	static Map<String, Integer> mPlugInThemes;
	static {
		mPluginDicts = new HashMap<String, DictPluginSpec>();
		mPlugInThemes = new HashMap<String, Integer>();
	}

	/**
	 * A spec records where a dictionary lives; the dictionary is only opened when getDict is
	 * called.
	 */
	static interface DictPluginSpec {
		BinaryNativeDictionary getDict(Context context);
	}

	private static abstract class DictPluginSpecBase implements DictPluginSpec {
		String mPackageName;

		/**
		 * Looks up this keyboard's own package rather than mPackageName; a lookup failure is
		 * logged and yields null, which getDict treats as no dictionary.
		 */
		Resources getResources(Context context) {
			PackageManager pm = context.getPackageManager();
			Resources res = null;
			try {
				ApplicationInfo ai = pm.getApplicationInfo(
						"com.dorsania.emojikeyboard", 0);
				res = pm.getResourcesForApplication(ai);
			} catch (PackageManager.NameNotFoundException e) {
				Log.i(TAG, "couldn't get resources");
			}
			return res;
		}

		@Override
		public BinaryNativeDictionary getDict(Context context) {
			Resources res = getResources(context);
			if (res == null) {
				return null;
			}
			InputStream[] streams = getStreams(res);
			if (streams == null) {
				return null;
			}
			BinaryNativeDictionary dict = new BinaryNativeDictionary(context,
					streams, 1);
			if (dict.getSize() == 0) {
				dict = null;
			}
			return dict;
		}

		abstract InputStream[] getStreams(Resources res);
	}

	/**
	 * Has two constructors: one stores a package name and raw resource ids, the other a list of
	 * file names. getStreams reads only the file-name list.
	 */
	private static class DictPluginSmart extends DictPluginSpecBase {
		int[] mRawIds;
		String[] listName;

		public DictPluginSmart(String packageName, int[] rawIds) {
			mPackageName = packageName;
			mRawIds = rawIds;
		}

		public DictPluginSmart(String[] arraypath) {
			listName = arraypath;
		}

		@Override
		InputStream[] getStreams(Resources res) {
			if (listName != null && listName.length != 0) {
				// Sized for one stream, matching the one-element name arrays that
				// getDictionaryFromSD builds.
				InputStream[] streams = new InputStream[1];

				for (int i = 0; i < listName.length; i++) {
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Android/data/com.dorsania.emojikeyboard/dict/"
							+ listName[i]);
					FileInputStream fi = null;
					try {
						fi = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						// A file that cannot be opened leaves a null entry, but the array itself
						// is still returned.
						e.printStackTrace();
					}
					streams[i] = fi;
				}
				return streams;
			} else
				return null;
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, "Package information changed, updating dictionaries.");
		Log.i(TAG, "Finished updating dictionaries.");

		getSmartThemes(context);
		dataRefresh(context);
		dataRefreshFont(context);
	}

	/**
	 * Registers a spec for every dictArray entry whose .dict file exists, without opening the
	 * file. If main_en.dict is present, keys "en", "en_DV" and "en_GB" each get their own spec.
	 * The directory is created when absent, so later checks look in an existing folder.
	 */
	public static void getDictionaryFromSD(Context context) {
		for (int j = 0; j < dictArray.length; j++) {
			File filedir = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/Android/data/com.dorsania.emojikeyboard/dict/");
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			File fileResult = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/Android/data/com.dorsania.emojikeyboard/dict/"
							+ dictArray[j] + ".dict");
			try {

				if (fileResult.exists()) {
					String listName[] = new String[1];
					listName[0] = dictArray[j] + ".dict";
					DictPluginSpec spec = new DictPluginSmart(listName);

					mPluginDicts.put(dictArrayPoint[j], spec);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers specs built from raw resources. A single resource named dictArray[i] gives one id.
	 * Otherwise the numbered parts dictArray[i]+"0", +"1", … are collected until the first missing
	 * one: with main_en0 and main_en1 present and main_en2 absent, the spec gets two ids.
	 */
	static void getSmartDictionaries(Context context) {

		for (int i = 0; i < dictArray.length; i++) {

			int id = context.getResources().getIdentifier(dictArray[i], "raw",
					"com.dorsania.emojikeyboard");
			if (id == 0) {
				int id0 = 0;
				List<Integer> ids = new ArrayList<Integer>();

				// below while loop could be problematic with this id
				// scanning mechanism. the loop
				// continue until the first missing id is found. If there
				// are some unused resources among
				// the custom dictionaries, the whole dictionary will
				// possibly be abandoned.
				while ((id = context.getResources().getIdentifier(
						dictArray[i] + id0, "raw", "com.dorsania.emojikeyboard")) != 0) {
					ids.add(id);
					id0++;
				}
				// id0 counts the parts found; zero means no resource for this language, so nothing
				// is registered.
				if (id0 == 0) {
					continue;
				}
				int[] idArray = new int[id0];
				for (int j = 0; j < id0; j++) {
					idArray[j] = ids.get(j);
				}
				DictPluginSpec spec = new DictPluginSmart("com.dorsania.emojikeyboard",
						idArray);
				mPluginDicts.put(dictArrayPoint[i], spec);
				Log.i(TAG,
						"Found plugin dictionary: lang=" + dictArrayPoint[i]
								+ ", pkg=" + dictArrayPoint[i]);
			} else {
				DictPluginSpec spec = new DictPluginSmart("com.dorsania.emojikeyboard",
						new int[] { id });
				mPluginDicts.put(dictArrayPoint[i], spec);
				Log.i(TAG,
						"Found plugin dictionary: lang=" + dictArrayPoint[i]
								+ ", pkg=" + dictArrayPoint[i]);
			}
		}
	}

	static void getPluginDictionaries(Context context) {

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		mPluginDicts.clear();
		getSmartThemes(context);

		getDictionaryFromSD(context);
	}

	/**
	 * Returns null when neither the full key nor its two-letter prefix is registered. lang must be
	 * at least two characters long, or substring throws. Each call builds a new dictionary through
	 * spec.getDict.
	 */
	static BinaryNativeDictionary getDictionary(Context context, String lang) {
		DictPluginSpec spec = mPluginDicts.get(lang);
		if (spec == null) {
			spec = mPluginDicts.get(lang.substring(0, 2));
		}
		BinaryNativeDictionary dict = null;
		if (spec != null) {
			dict = spec.getDict(context);
			Log.i(TAG, "Found plugin dictionary for " + lang
					+ ((dict == null) ? " is null" : ", size=" + dict.getSize()));
		}
		return dict;
	}

	/**
	 * Rebuilds emojiPackageList from every activity that answers the emoji-style action. If the
	 * stored EmojiPackage, which defaults to this keyboard's package, is not in that list, "emoji"
	 * is reset to 0 and the package to this keyboard. The default only survives if this package
	 * itself answers the action.
	 */
	public static void dataRefresh(Context cnt) {
		try {

			if (preferences == null) {
				preferences = PreferenceManager
						.getDefaultSharedPreferences(cnt);
			}

			emojiPackageList = new ArrayList<String>();
			emojiPackageList.clear();

			Intent emojiIntent = new Intent(KEYBOARD_INTENT_EMOJI);

			List<ResolveInfo> emojiPacks = cnt.getPackageManager()
					.queryIntentActivities(emojiIntent, 0);
			for (ResolveInfo ri : emojiPacks) {
				ApplicationInfo ai = ri.activityInfo.applicationInfo;
				String packageName = ai.packageName;

				emojiPackageList.add(packageName);
			}

			if (!emojiPackageList.contains(preferences.getString(
					"EmojiPackage", "com.dorsania.emojikeyboard"))) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("emoji", 0);
				edit.putString("EmojiPackage", "com.dorsania.emojikeyboard");
				edit.commit();
			}

		} catch (Exception e1) {
			// Any exception during the scan falls back to the same reset as a missing pack.
			SharedPreferences.Editor editor1 = preferences.edit();
			editor1.putInt("emoji", 0);
			editor1.putString("EmojiPackage", "com.dorsania.emojikeyboard");
			editor1.commit();
		}

	}

	/**
	 * Same pattern as dataRefresh for the font action. When the stored FontPackage is not
	 * installed, "default" becomes true, font_pos 0, font "default", and the package becomes this
	 * keyboard's.
	 */
	public static void dataRefreshFont(Context cnt) {
		try {

			if (preferences == null) {
				preferences = PreferenceManager
						.getDefaultSharedPreferences(cnt);
			}

			fontPackageList = new ArrayList<String>();
			fontPackageList.clear();

			Intent fontIntent = new Intent(KEYBOARD_INTENT_FONT);

			List<ResolveInfo> fontPacks = cnt.getPackageManager()
					.queryIntentActivities(fontIntent, 0);
			for (ResolveInfo ri : fontPacks) {
				ApplicationInfo ai = ri.activityInfo.applicationInfo;
				String packageName = ai.packageName;

				fontPackageList.add(packageName);
			}

			if (!fontPackageList.contains(preferences.getString("FontPackage",
					"com.dorsania.emojikeyboard"))) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("default", true);
				edit.putInt("font_pos", 0);
				edit.putString("font", "default");
				edit.putString("FontPackage", "com.dorsania.emojikeyboard");
				edit.commit();
			}

		} catch (Exception e1) {
			SharedPreferences.Editor editor1 = preferences.edit();

			editor1.putBoolean("default", true);
			editor1.putString("font", "default");
			editor1.putString("FontPackage", "com.dorsania.emojikeyboard");
			editor1.commit();
		}

	}

	@SuppressLint("UseSparseArrays")
	static void getSmartThemes(Context context) {
		mPlugInThemes.clear();
		themeNumberList = new ArrayList<Integer>();
		packageNameList = new ArrayList<String>();
		themesFromNumber = new HashMap<Integer, String>();
		PackageManager packageManager = context.getPackageManager();
		Intent themeIntent = new Intent(KEYBOARD_INTENT_THEME);
		List<ResolveInfo> themePacks = packageManager
				.queryIntentActivities(themeIntent, 0);
		for (int i = 0; i < themePacks.size(); i++) {

			ResolveInfo resolveInfo = themePacks.get(i);
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;

			String packageName = applicationInfo.packageName;

			mPlugInThemes.put(packageName, i + 300);
			themesFromNumber.put(i + 300, packageName);
			packageNameList.add(packageName);
			themeNumberList.add(i + 300);
		}

		if (!packageNameList.contains(preferences.getString("EXTRA_PACKAGE",
				"com.dorsania.emojikeyboard"))) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("pref_keyboard_layout", "0");
			edit.putString("EXTRA_PACKAGE", "com.dorsania.emojikeyboard");
			edit.putInt("themeNumber", 0);
			edit.commit();
			// Called after commit, so the reset values are already stored when KbdSwitch is
			// invoked.
			KbdSwitch.getInstance().changeLatinKeyboardView(0, true);
		}

	}
}
