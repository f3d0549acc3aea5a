/*
 * Shows a grid of the same sample text drawn in each bundled font and saves the tapped font to
 * default shared preferences, then hands the current layout number to KbdSwitch. onViewCreated
 * loads the preferences, builds VariantAdapter and wires a keyboard button. Each tap of that
 * button moves a counter stored as "fontAd", and on its ad turn a Facebook interstitial is shown
 * before the soft keyboard is raised. Row 0 stands for the default typeface, and rows from 1 use
 * the asset file at the same index in fontArray. Once a shown ad is dismissed, the keyboard is
 * raised and a fresh interstitial is loaded.
 */
package com.dorsania.emojikeyboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FragmentFonts extends Fragment implements InterstitialAdListener {

    /**
     * Kept as a field so both click paths can call notifyDataSetChanged, which moves the checkmark
     * to the new font_pos.
     */
    VariantAdapter adapter;
    private int size = 6;
    private GridView gridView;
    private ProgressDialog mProgressDialog;
    public static int fontAdCount = 0;
    ImageView btnKeyboard;
    /**
     * Last position tapped in the grid's item listener; it is also the value written to font_pos.
     */
    private int pos;
    private InterstitialAd interstitialAd;
    /**
     * Asset file names, parallel to fontArrayName. Both hold 30 entries and getView indexes both
     * with the same position, so an entry added to one must be added to the other. Entry 0 is
     * listed but never loaded, since row 0 means the default typeface.
     */
    private String[] fontArray = {"Aero Matics Light.ttf", "anna.ttf", "atwriter.ttf", "blue highway rg.ttf",
            "CaviarDreams_Bold.ttf", "chp-fire.ttf", "ClaireHandBold.ttf", "coolvetica rg.ttf",
            "EthBlackEthon.ttf", "Florsn01.ttf", "GelPen.ttf", "GeosansLight.ttf",
            "giorgio.ttf", "HARRYP__.TTF", "kindergarten.ttf", "larabiefont rg.ttf",
            "MankSans-Medium.ttf", "nasalization-rg.ttf", "Odin Rounded - Bold.otf", "OldNewspaperTypes.ttf",
            "riffic.otf", "Roboto-Light.ttf", "Roman SD.ttf", "Rounded_Elegance.ttf",
            "Sansation_Regular.ttf", "Soft Elegance.ttf", "Squares Bold Free.otf", "Typomoderno bold.ttf",
            "Ubuntu-R.ttf", "Walkway Condensed Bold.ttf"};
    /**
     * Labels shown under each sample. getCount takes its length from fontArray, so a shorter array
     * here would throw in getView.
     */
    private String[] fontArrayName = {"Aero Matics Light", "Anna", "Atwriter", "Blue highway",
            "CaviarDreams", "Chp-fire", "ClaireHandBold", "Coolvetica",
            "EthBlackEthon", "Florsn01", "GelPen", "GeosansLight",
            "Giorgio", "HARRYP", "Kindergarten", "Larabiefont",
            "MankSans", "Nasalization", "Odin Rounded", "OldNewspaperTypes",
            "Riffic", "Roboto-Light", "Roman SD", "Rounded_Elegance",
            "Sansation_Regular", "Soft Elegance", "Squares Bold", "Typomoderno",
            "Ubuntu", "Walkway Condensed"};

    public static FragmentFonts newInstance() {
        return new FragmentFonts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_font, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded as soon as the view exists so an ad may be ready by the keyboard button's ad
        // turn. The placement id comes from a string resource.
        interstitialAd = new InterstitialAd(getActivity(),
                getString(R.string.FID_INERTETIALS));
        // Set the listener to use the callbacks below
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
        // Must be assigned before the adapter is built, because getView reads font_pos from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gridView = (GridView) view.findViewById(R.id.gridView1);
        btnKeyboard = (ImageView) view.findViewById(R.id.imageView1);
        // Hidden up front; nothing in this fragment shows it again.
        view.findViewById(R.id.progresslay).setVisibility(View.GONE);
        adapter = new VariantAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) throws NullPointerException {
                pos = position;
                // Row 0 only switches back to the default: default becomes true and font_pos 0,
                // while the stored font name is left as it was.
                if (pos == 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("default", true);
                    editor.putInt("font_pos", pos);
                    editor.commit();
                    adapter.notifyDataSetChanged();
                    KbdSwitch.getInstance().changeLatinKeyboardView(
                            Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Writes the asset name and this app's package as where to load it from, and
                    // sets fontset and default to false. commit is synchronous, so the values are
                    // stored before KbdSwitch is called. The layout string is parsed with
                    // Integer.parseInt, so a non-numeric pref_keyboard_layout would throw
                    // NumberFormatException.
                    editor.putString("font", fontArray[position]);
                    editor.putString("FontPackage", getActivity().getPackageName());
                    editor.putBoolean("fontset", false);
                    editor.putBoolean("default", false);
                    editor.putInt("font_pos", pos);
                    editor.commit();
                    adapter.notifyDataSetChanged();
                    KbdSwitch.getInstance().changeLatinKeyboardView(
                            Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
                }
            }
        });

        btnKeyboard.setOnClickListener(new View.OnClickListener() {

            SharedPreferences.Editor editor;

            @Override
            public void onClick(View v) {

                // every third tap shows an interstitial if one is ready
                if (preferences.getInt("fontAd", 1) == 2) {
                    editor = preferences.edit();
                    editor.putInt("fontAd", 0);
                    editor.commit();
                    // The count was already reset, so if no ad has loaded the turn is used up
                    // anyway and the keyboard is raised directly.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        onShow();
                    }
                } else {
                    editor = preferences.edit();
                    editor.putInt("fontAd", preferences.getInt("fontAd", 1) + 1);
                    editor.commit();
                    onShow();
                }
            }
        });
    }

    SharedPreferences preferences;

    /**
     * Forces the soft keyboard open through toggleSoftInput with SHOW_FORCED. Any exception is
     * swallowed, such as a null activity once the fragment is detached, so a tap or ad callback
     * does not crash.
     */
    public void onShow() {
        try {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Binds one row for each entry in fontArray, draws the same sample text in that row's font,
     * and marks the row that matches the stored font_pos.
     */
    public class VariantAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Initialized when the adapter is constructed, so the fragment must already be attached to
         * an activity.
         */
        PackageManager packageManager = getActivity().getPackageManager();

        public VariantAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return fontArray.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row carries its holder in the tag, so findViewById runs only for newly
            // inflated rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.font_item, parent, false);
                holder = new ViewHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.textView1);
                holder.txtLower = (TextView) convertView.findViewById(R.id.textView2);
                holder.txtNumber = (TextView) convertView.findViewById(R.id.textView3);
                holder.imageTrue = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.mainLay = (LinearLayout) convertView.findViewById(R.id.mainLay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row shows the same heading and digits, so only the typeface differs between
            // rows.
            holder.txtName.setText(("Keyboard\nFonts").toUpperCase());
            holder.txtLower.setText(fontArrayName[position]);
            holder.txtNumber.setText("1234567890");

            // Row 0 must set DEFAULT explicitly, because a recycled view could otherwise keep the
            // custom typeface of the row it last showed.
            if (position == 0) {
                holder.txtName.setTypeface(Typeface.DEFAULT);
                holder.txtLower.setTypeface(Typeface.DEFAULT);
                holder.txtNumber.setTypeface(Typeface.DEFAULT);

            } else {
                // Each bind creates three Typeface objects from the asset file. createFromAsset
                // throws at runtime if the file is not in the assets folder.
                holder.txtName.setTypeface(Typeface.createFromAsset(getResources().getAssets(),
                        fontArray[position]));
                holder.txtLower.setTypeface(Typeface.createFromAsset(getResources().getAssets(),
                        fontArray[position]));
                holder.txtNumber.setTypeface(Typeface.createFromAsset(getResources().getAssets(),
                        fontArray[position]));
            }

            // font_pos defaults to 0, so before any choice the default row carries the check.
            // INVISIBLE keeps the icon's space, so row layouts don't shift.
            if (preferences.getInt("font_pos", 0) == position) {
                holder.imageTrue.setVisibility(View.VISIBLE);
            } else {
                holder.imageTrue.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind so a recycled row acts for its current position.
            // It writes the same keys as the grid's item listener.
            holder.mainLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("default", true);
                        editor.putInt("font_pos", position);
                        editor.commit();
                        adapter.notifyDataSetChanged();
                        KbdSwitch.getInstance().changeLatinKeyboardView(
                                Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("font", fontArray[position]);
                        editor.putString("FontPackage", getActivity().getPackageName());
                        editor.putBoolean("fontset", false);
                        editor.putBoolean("default", false);
                        editor.putInt("font_pos", position);
                        editor.commit();
                        adapter.notifyDataSetChanged();
                        KbdSwitch.getInstance().changeLatinKeyboardView(
                                Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {

            ImageView image1;
            ImageView imageTrue;
            LinearLayout mainLay;
            TextView txtName;
            TextView txtLower;
            TextView txtNumber;
        }
    }

    protected void showDialogAsInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Internet Available");
        builder.setMessage("Internet required to first time download font, if you downloaded one time then never required internet it.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Load errors are ignored; isAdLoaded then stays false and the keyboard button falls back to
     * onShow.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * The keyboard button's tap showed the ad, so the keyboard follows it. A shown interstitial
     * cannot be shown again, so a fresh one is built, given this listener and loaded.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        onShow();
        interstitialAd = new InterstitialAd(getActivity(),
                getString(R.string.FID_INERTETIALS));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

}
