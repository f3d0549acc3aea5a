/*
 * Lists emoji style packs from the server in one column, ticks the pack named in the EmojiPackage
 * preference, and on tap either switches the keyboard to that pack or sends the user to its store
 * page. Installed packs are found by asking the package manager for activities that answer the
 * emoji intent. Their package names go into the static PluginManager.emojiPackageList, which is
 * rebuilt when the view is created and on each resume. When the saved pack is gone,
 * dataRefreshToSet also resets the choice to the built-in set. A keyboard button toggles the soft
 * keyboard, showing a Google interstitial on some taps and toggling the keyboard again once the ad
 * closes.
 */
package com.dorsania.emojikeyboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtadex.ApiCallInterface;
import com.evtadex.ApiConnection;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * #######################										
 * 
 * 			FragmentEmoji
 * 
 * #########################
 * 		
 * 
 * */

public class FragmentEmoji extends Fragment{

	private GridView gridView;

	ImageAdapter adapter;
	ApiConnection apiConnection;

	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Package ids of the listed packs, index-aligned with imageList and nameList; compared with
	 * installed packages and used in store links.
	 */
	private ArrayList<String> appURLList = new ArrayList<String>();

	
	private static String KEYBOARD_INTENT_EMOJI = "com.emojistyle.HD_EMOJI";


	private LinearLayout progresslay;

	
	 /**
	  * Position of the last tapped row, read by emojiDataCall and by the dialog's button callback.
	  */
	 private int pos ;
	SharedPreferences preferences;
	InterstitialAd interstitial;
	ImageView btnKeyboard;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_font, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs before preferences is set, which it does not need; dataRefreshToSet below repeats
		// the scan and also checks the saved choice.
		dataRefresh();

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mKeyboardSwitcher = KbdSwitch.getInstance();
		gridView = (GridView) view.findViewById(R.id.gridView1);
		btnKeyboard = (ImageView) view.findViewById(R.id.imageView1);
		gridView.setNumColumns(1);
		progresslay = (LinearLayout)view.findViewById(R.id.progresslay);

		interstitial = new InterstitialAd(getActivity());

		interstitial.setAdUnitId(getString(R.string.G_INERTETIALS));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// The keyboard button's tap showed this ad; the keyboard follows it.
				onShow();
				// A new request after each close lets a later ad tap find an ad already loaded.
				AdRequest adRequest = new AdRequest.Builder().build();

				interstitial.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

		});


		adapter = new ImageAdapter(getActivity());
		gridView.setAdapter(adapter);
		
		apiConnection = new ApiConnection();
		// Called once preferences and the adapter exist, so the tick mark does not point at a pack
		// that has been removed.
		dataRefreshToSet(getActivity());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				// emojiDataCall reads pos rather than taking a parameter, so pos must be set
				// first.
				pos = position;
				emojiDataCall();


			}

		});


		try {

			apiConnection.connect(getActivity(), "GET", "http://api.keyboard-themes.example/get.php?Action=get_theme&include_category=53",
					new ApiCallInterface() {

				@Override
				public void response(String data) {
					if(data != null){
						try {
							JSONObject jObject = new JSONObject(data);
							JSONArray results = jObject
									.getJSONArray("result");
							if(results != null){
								// The lists are cleared and refilled together so each position
								// maps to one pack; a JSONException part way leaves them partly
								// filled and the progress view shown.
								imageList.clear();
								appURLList.clear();
								nameList.clear();
								for(int i = 0; i < results.length();i++){
									nameList.add(results.getJSONObject(i).getString("theme_name"));
									imageList.add(results.getJSONObject(i).getString("full_image_url"));
									appURLList.add(results.getJSONObject(i).getString("url"));
								}

								progresslay.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}

						}catch (JSONException e) {
							e.printStackTrace();
						}catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void isNetWorkAvailable(boolean available) {
					Toast.makeText(getActivity(), "Please check internet connection",
							Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trace: EmojiAd defaults to 1, so the first tap ever goes for the ad and stores
				// 0; the next tap stores 1 and only toggles the keyboard; the third reads 1 and
				// goes for the ad again, so every second tap tries the ad, and with none loaded
				// the keyboard is toggled at once.
				if(preferences.getInt("EmojiAd", 1) == 1) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("EmojiAd", 0);
					editor.commit();
					if(interstitial.isLoaded()) {
						interstitial.show();
					} else {
						onShow();
					}
	
				} else {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("EmojiAd", preferences.getInt("EmojiAd", 1)+1);
					editor.commit();
					onShow();
				}
			}
		});

	}

	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context context) {

		}

		public int getCount() {

			// Row count follows appURLList, and names and images are read at the same index in
			// getView.
			return appURLList.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewHolder viewHolder;
				// Rows are inflated once and then reused; the ViewHolder kept in the tag saves
				// repeated findViewById calls.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.emoji_style_item, null);
					viewHolder = new ViewHolder();
					viewHolder.imageView = (ImageView) convertView
							.findViewById(R.id.imageView1);
					viewHolder.lay = (RelativeLayout) convertView
							.findViewById(R.id.mainLay);
					viewHolder.imageTrue = (ImageView) convertView
							.findViewById(R.id.imageView2);
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.textView1);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				try{
					
					Picasso.with(getActivity()).load("http://"+imageList.get(position)).into(viewHolder.imageView);
					viewHolder.title.setText(nameList.get(position));
					
					// mark the emoji package currently in use
					if(preferences.getString("EmojiPackage", getActivity().getPackageName()).equalsIgnoreCase(appURLList.get(position))){
						viewHolder.imageTrue.setVisibility(View.VISIBLE);
					}else{
						viewHolder.imageTrue.setVisibility(View.GONE);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView, imageTrue;
			RelativeLayout lay;
			TextView title;

		}
	}
	protected void emojiDataCall() {
		// Row 0 always takes the select branch even if its package is not installed; any other row
		// opens the store unless its package is in the scanned list.
		if (!PluginManager.emojiPackageList.contains(appURLList.get(pos)) && pos != 0) {
			// "Alert" defaults to true and is set to false before the dialog shows, so the warning
			// appears at most once per preference store and later taps go straight to the store.
			if (preferences.getBoolean("Alert", true)) {
				SharedPreferences.Editor editor1 = preferences.edit();
				editor1.putBoolean("Alert", false);
				editor1.commit();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Alert!!..");
				builder.setMessage("Please Remember,\nThis emoji just seen on keyboard for understanding and also it's look different from others. " +
						"This emoji not seen any textbox because Android default does not support this emoji font...\n\nSo Please Remember this thing then rate this app. Thanks");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String appName = appURLList.get(pos);
						try {
							// Uses the market: scheme first and falls back to the web store page
							// when no activity handles it.
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appName)));
						 } catch (ActivityNotFoundException e) {
							 startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appName)));
						 }
					}
				});
				builder.show();
			} else{
				String appName = appURLList.get(pos);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appName)));
				 } catch (ActivityNotFoundException e) {
					 startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appName)));
				 }
			}
		} else {
			// Stores the row index under "emoji" and its package under "EmojiPackage"; both become
			// visible only at the commit at the end, after the keyboard view has been rebuilt from
			// the stored layout number.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("emoji", pos);
			editor.putString("EmojiPackage", appURLList.get(pos));
			adapter.notifyDataSetChanged();
			KbdSwitch.getInstance().changeLatinKeyboardView(
					Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
			editor.commit();
		}
		
			 

	}
	KbdSwitch mKeyboardSwitcher;

	public static FragmentEmoji newInstance() {
		return new FragmentEmoji();
	}

	/**
	 * Writes the drawable's bitmap as a PNG at quality 100 into a fonts folder under external
	 * storage, creating the folders first; the drawable must be a BitmapDrawable or the cast
	 * throws, and write errors are printed and dropped.
	 */
	@SuppressLint("SdCardPath")
	protected void saveImage(Drawable drawable, String imageName) {

		Bitmap bitmap = null;
		BitmapDrawable bitDw = ((BitmapDrawable) drawable);
		if (bitDw.getBitmap() != null) {
			bitmap = bitDw.getBitmap();
		}

		File filepath = Environment.getExternalStorageDirectory();
		// need add this permission in xml file (uses-permission
		// android:name="android.permission.WRITE_EXTERNAL_STORAGE" />

		File dir = new File(filepath.getAbsolutePath()
				+ "/Android/data/com.dorsania.emojikeyboard/fonts/");
		dir.mkdirs();

		File file = new File(dir, imageName);
		OutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rescans on every resume, so packs installed from the store while the screen was away
		// count as installed and are selected on tap.
		dataRefreshToSet(getActivity());
	}

	private void dataRefresh() {
		try {
			PluginManager.emojiPackageList = new ArrayList<String>();
			Intent emojiIntent = new Intent(KEYBOARD_INTENT_EMOJI);
			List<ResolveInfo> emojiPacks = getActivity().getPackageManager().queryIntentActivities(
					emojiIntent, 0);
			for (ResolveInfo ri : emojiPacks) {
				ApplicationInfo appInfo = ri.activityInfo.applicationInfo;
				final String pkgName = appInfo.packageName;
				PluginManager.emojiPackageList.add(pkgName);
			}
		} catch (Exception e) {
		}
	}

	private void dataRefreshToSet(Context context) {
		try {
			// Fills preferences itself when it is still null, so the method does not depend on
			// onViewCreated having set it.
			if(preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
			}
			PluginManager.emojiPackageList = new ArrayList<String>();
			Intent emojiIntent = new Intent(KEYBOARD_INTENT_EMOJI);
			List<ResolveInfo> emojiPacks = context.getPackageManager().queryIntentActivities(
					emojiIntent, 0);
			// Each matching activity adds its package, so a pack with two such activities appears
			// twice; the contains checks give the same answer either way.
			for (ResolveInfo ri : emojiPacks) {
				ApplicationInfo appInfo = ri.activityInfo.applicationInfo;
				final String pkgName = appInfo.packageName;
				PluginManager.emojiPackageList.add(pkgName);
			}

			// fall back to the built-in emoji set when the selected package is gone
			if (!PluginManager.emojiPackageList.contains(preferences.getString(
					"EmojiPackage", "com.dorsania.emojikeyboard"))) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("emoji", 0);
				editor.putString("EmojiPackage", "com.dorsania.emojikeyboard");
				editor.commit();

			}

		} catch (Exception e) {
			// Any failure during the scan, including one from the package manager, also falls back
			// to the built-in set.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("emoji", 0);
			editor.putString("EmojiPackage", "com.dorsania.emojikeyboard");
			editor.commit();
		}
		
		// Redraws the rows so the tick follows a reset choice; the null check covers calls made
		// before the adapter exists.
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	
	public void onShow() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput hides the keyboard if it is already shown, so each call flips its
			// state rather than always showing it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} catch (Exception e) {
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Hides the keyboard from whichever view has focus when the fragment pauses; with no
			// focused view nothing is done.
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}

	}
}
