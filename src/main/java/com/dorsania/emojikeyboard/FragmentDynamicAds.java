/*
 * Shows a one-column grid of keyboard theme images fetched for the category passed under the "id"
 * argument. On tap it applies the theme when its package is among the installed apps that answer
 * the theme intent, and otherwise opens the theme's store page. The server's "result" array fills
 * three parallel lists (names, image addresses, package ids) whose indices match grid positions. A
 * click counter kept in shared preferences makes some taps show a Facebook interstitial first, and
 * the tapped position is kept in pos so the dismissal callback can finish the same tap through
 * loadAppData.
 */
package com.dorsania.emojikeyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtadex.ApiCallInterface;
import com.evtadex.ApiConnection;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * #######################										
 * 
 * 			Advertise Fragment
 * 
 * #########################
 * 		
 * 
 * */

public class FragmentDynamicAds extends Fragment implements InterstitialAdListener {
	/**
	 * Category id read from the fragment arguments and placed in the query string; null until
	 * onCreateView runs.
	 */
	String categoryNumber = null;
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Holds each theme's "url" value, which loadAppData uses as a package name: it is matched
	 * against packageNameList and put into store links.
	 */
	private ArrayList<String> appURLList = new ArrayList<String>();
	/**
	 * Package names of installed apps whose activities answer the theme intent, filled by
	 * installedThemes.
	 */
	ArrayList<String> packageNameList = new ArrayList<String>();
	static ImageAdapter adapter;
	private static String KEYBOARD_INTENT_THEME = "com.smarttheme.THEME";
	ApiConnection apiConnection;
	private GridView gridView;
	boolean flag = false;
	boolean advertiseFlag = false;
	private LinearLayout progresslay;

	public static int themeAdFlag = 0;
	public InterstitialAd interstitialAd;
	/**
	 * Grid position of the latest click, kept so onInterstitialDismissed can apply or open the
	 * same item after the ad closes.
	 */
	public int pos;
	/**
	 * Number of themes in the last parsed response; static, so all instances share it.
	 */
	static int size = 0;

	SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_category, container,
				false);
		// Throws if the fragment was created without arguments, since getArguments() then returns
		// null.
		categoryNumber = getArguments().getString("id");

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		interstitialAd = new InterstitialAd(getActivity(),
				getString(R.string.FID_INERTETIALS));
		interstitialAd.setAdListener(this);
		// Loading starts here so the ad may already be loaded by the time the click counter
		// reaches 3.
		interstitialAd.loadAd();

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		apiConnection = new ApiConnection();
		mKeyboardSwitcher = KbdSwitch.getInstance();

		progresslay = (LinearLayout) view.findViewById(R.id.progressLay);
		gridView = (GridView) view.findViewById(R.id.gridView1);
		gridView.setNumColumns(1);
		adapter = new ImageAdapter(getActivity());
		gridView.setAdapter(adapter);

		// Must run before any click, because loadAppData chooses between applying and opening the
		// store by looking up this list.
		installedThemes();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Saved before the ad can show, because an ad-interrupted click is completed later
				// in onInterstitialDismissed.
				pos = position;
				// every fourth click shows the interstitial when it is ready
				if (preferences.getInt("DynaAd", 0) == 3) {
					// Counter trace: the first three taps read 0, 1 and 2 and store 1, 2 and 3;
					// the fourth reads 3 and stores 0, and if no ad is loaded it goes straight to
					// loadAppData.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("DynaAd", 0);
					editor.commit();
					if (interstitialAd.isAdLoaded()) {
						interstitialAd.show();
					} else {
						loadAppData(position);
					}
				} else {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("DynaAd", preferences.getInt("DynaAd", 0) + 1);
					editor.commit();
					loadAppData(position);
				}
			}
		});

		if (apiConnection != null) {
			apiConnection = new ApiConnection();
		}
		try {
			apiConnection
					.connect(
							getActivity(),
							"GET",
							"http://api.keyboard-themes.example/get.php?Action=get_theme&include_category="
									+ categoryNumber + "&random=yes",
							new ApiCallInterface() {

								@Override
								public void response(String data) {
									if (data != null) {
										try {
											JSONObject jObject = new JSONObject(
													data);
											JSONArray results = jObject
													.getJSONArray("result");
											if (results != null) {
												// All three lists are cleared and refilled in one
												// loop so index i names, shows and identifies the
												// same theme; a missing key throws JSONException
												// part way, leaving the lists partly filled and the
												// progress view visible.
												imageList.clear();
												appURLList.clear();
												nameList.clear();
												for (int i = 0; i < results
														.length(); i++) {
													nameList.add(results
															.getJSONObject(i)
															.getString(
																	"theme_name"));
													imageList
															.add(results
																	.getJSONObject(
																			i)
																	.getString(
																			"full_image_url"));
													appURLList
															.add(results
																	.getJSONObject(
																			i)
																	.getString(
																			"url"));
												}

												size = nameList.size();

												progresslay
														.setVisibility(View.GONE);
												adapter.notifyDataSetChanged();
											}

										} catch (JSONException e) {
											e.printStackTrace();
										} catch (NullPointerException e) {
											e.printStackTrace();
										}
									}

								}

								@Override
								public void isNetWorkAvailable(boolean available) {
									Toast.makeText(getActivity(),
											"Please check internet connection",
											Toast.LENGTH_LONG).show();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queries activities for the theme intent action and records each one's package; a package
	 * with several matching activities is added once per activity.
	 */
	private void installedThemes() {
		Intent themeIntent = new Intent(KEYBOARD_INTENT_THEME);
		List<ResolveInfo> themePacks = getActivity().getPackageManager().queryIntentActivities(
				themeIntent, 0);
		packageNameList.clear();
		for (ResolveInfo ri : themePacks) {
			ApplicationInfo appInfo = ri.activityInfo.applicationInfo;
			final String pkgName = appInfo.packageName;
			try {
				packageNameList.add(pkgName);
			} catch (Exception e) {
			}
		}
	}

	public void loadAppData(int i) {

		// A theme counts as installed only when its url value exactly equals an installed package
		// name.
		if (packageNameList.contains(appURLList.get(i))) {
			try {
				Toast.makeText(getActivity(),
						"Keyboard theme set successfuly", Toast.LENGTH_SHORT)
						.show();
				// Refreshes PluginManager's theme data before its mPlugInThemes map is read by
				// package name below; a lookup that yields nothing ends in the catch and the
				// reopen toast.
				PluginManager.getSmartThemes(getActivity());
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("pref_keyboard_layout", String.valueOf(PluginManager.mPlugInThemes.get(appURLList.get(i))));
				editor.putString("EXTRA_PACKAGE", appURLList.get(i));
				editor.putInt("themeNumber", PluginManager.mPlugInThemes.get(appURLList.get(i)));
				editor.commit();
				
				// Reads back the layout value just committed as a string and parses it, so the
				// keyboard switches to the stored theme number.
				KbdSwitch.getInstance().changeLatinKeyboardView(
						Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						"Please reopen/refresh this screen", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			try {
				String appName = appURLList.get(i);
				try {
					// Tries the market: scheme first; if no app handles it, the web store page is
					// opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appName)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appName)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}

	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context context) {
		}

		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(getActivity());
			Picasso.with(getActivity()).load("http://" + imageList.get(position))
					.placeholder(R.drawable.place_holder).into(imageView);

			return imageView;
		}

		private class ViewHolder {
			ImageView imageView, imageTrue;
			LinearLayout lay;
			TextView title;

		}
	}

	KbdSwitch mKeyboardSwitcher;
	public static FragmentDynamicAds newInstance() {
		return new FragmentDynamicAds();
	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onAdLoaded(Ad ad) {
	}

	@Override
	public void onError(Ad ad, AdError error) {
	}
	
	@Override
	public void onInterstitialDismissed(Ad ad) {
		// Completes the click that triggered the ad, using the position saved in the click
		// listener.
		loadAppData(pos);
	}
	
	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}
	
	@Override
	public void onLoggingImpression(Ad ad) {
	}

}
