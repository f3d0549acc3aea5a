/*
 * Lists keyboard themes in a two-column grid: the built-in default plus each installed app whose
 * activity answers the com.smarttheme.THEME intent action. onViewCreated rebuilds three
 * index-aligned lists of package names, theme names and preview drawables, reading each theme from
 * its package's resources. ImageAdapter draws one preview for each entry. A tap calls setKeyboard,
 * which stores the layout number and the theme's package in default shared preferences and then
 * hands the layout to KbdSwitch.
 */
package com.dorsania.emojikeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocal extends Fragment {

    ImageAdapter adapter;
    private int size = 1;
    private GridView gridView;
    private static String KEYBOARD_INTENT_THEME = "com.smarttheme.THEME";
    /**
     * The package that owns each theme, with position 0 being this app; getView compares it with
     * EXTRA_PACKAGE to place the checkmark.
     */
    ArrayList<String> packageNameList = new ArrayList<String>();
    ArrayList<String> themeNameList = new ArrayList<String>();
    /**
     * Static and rebuilt on each onViewCreated, so it must stay index-aligned with packageNameList
     * and themeNameList.
     */
    public static ArrayList<Drawable> keyboard_bg = new ArrayList<Drawable>();
    SharedPreferences preferences;
    public static int adFlag = 0;
    KbdSwitch mKeyboardSwitcher;
    public InterstitialAd interstitialAd;
    private int pos = 0;

    public static FragmentLocal newInstance() {
        return new FragmentLocal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mKeyboardSwitcher = KbdSwitch.getInstance();
        gridView = (GridView) view.findViewById(R.id.gridView1);
        // queryIntentActivities finds every activity declaring this action; an empty result leaves
        // only the default entry.
        Intent themeIntent = new Intent(KEYBOARD_INTENT_THEME);
        List<ResolveInfo> themePacks = getActivity().getPackageManager().queryIntentActivities(themeIntent, 0);
        // All three lists are cleared together, the static drawable list included, so a second
        // view creation doesn't append after stale entries and misalign positions.
        themeNameList.clear();
        packageNameList.clear();
        keyboard_bg.clear();
        // The default theme is added first so it always sits at position 0, which setKeyboard
        // treats as the built-in layout.
        themeNameList.add("Default");
        packageNameList.add(getActivity().getPackageName());
        keyboard_bg.add(getResources().getDrawable(R.drawable.default_keyboard));
        // collect installed theme packages and their preview images and names
        for (ResolveInfo ri : themePacks) {
            ApplicationInfo appInfo = ri.activityInfo.applicationInfo;
            String pkgName = appInfo.packageName;

            try {

                // A theme package missing "keyboard_image" or "theme_name" throws and is skipped;
                // both are read before any list grows, so the three lists stay aligned.
                Resources resources = getActivity().getPackageManager().getResourcesForApplication(appInfo);
                int imageId = resources.getIdentifier("keyboard_image", "drawable", pkgName);

                Drawable image = resources.getDrawable(imageId);
                int nameId = resources.getIdentifier("theme_name", "string", pkgName);
                String name = resources.getString(nameId);
                keyboard_bg.add(image);

                packageNameList.add(pkgName);
                themeNameList.add(name);
                // On the first view creation adapter is still null; on later ones the old adapter
                // is told about each added theme.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                continue;
            } catch (Exception e) {
                continue;
            }
        }

        // Built after the loop, so its first count already includes every theme found.
        adapter = new ImageAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setNumColumns(2);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) throws NullPointerException {

                pos = position;
                setKeyboard(pos);
            }
        });
    }

    /**
     * Stores which theme is active. Position 0 writes layout "0", this app's package and
     * themeNumber 0. Any other position writes the position plus 300, so position 2 gives "302",
     * together with that entry's package. commit finishes before KbdSwitch reads the layout back.
     */
    protected void setKeyboard(int position) {
        try {
            // The success toast appears before anything is stored, so on failure the user sees it
            // and then the reopen message.
            Toast.makeText(getActivity(), "Keyboard theme set successfuly", Toast.LENGTH_SHORT).show();
            PluginManager.getSmartThemes(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            if (position == 0) {
                editor.putString("pref_keyboard_layout", "" + position);
                editor.putString("EXTRA_PACKAGE", "com.dorsania.emojikeyboard");
                editor.putInt("themeNumber", position);
            } else {
                // external themes are stored with an offset of 300
                editor.putString("pref_keyboard_layout", "" + (position + 300));
                editor.putString("EXTRA_PACKAGE", packageNameList.get(position));
            }
            editor.commit();
            adapter.notifyDataSetChanged();
            KbdSwitch.getInstance().changeLatinKeyboardView(
                    Integer.parseInt(preferences.getString("pref_keyboard_layout", "0")), true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please reopen/refresh this screen", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reverses the offset: 302 gives 2, while values below 300, such as the default's 0, come back
     * unchanged.
     */
    public int getPosition(Integer position) {
        return position >= 300 ? position - 300 : position;
    }

    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
        }

        @Override
        public int getCount() {
            return themeNameList.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Draws each theme's preview as the row background and sets the title but keeps it hidden.
         * The checkmark shows only where the row's package equals the stored EXTRA_PACKAGE,
         * ignoring case.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView01);
                holder.imageTrue = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.title = (TextView) convertView.findViewById(R.id.TextView01);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.title.setVisibility(View.GONE);
                holder.title.setText(themeNameList.get(position));
                holder.imageView.setBackgroundDrawable(keyboard_bg.get(position));

                // EXTRA_PACKAGE defaults to this app's package, so before any choice the default
                // row is checked. Exceptions, such as an index past a list's end, are swallowed
                // and leave the row as it was last bound.
                if (preferences.getString("EXTRA_PACKAGE", getActivity().getPackageName()).equalsIgnoreCase(packageNameList.get(position))) {
                    holder.imageTrue.setVisibility(View.VISIBLE);
                } else {
                    holder.imageTrue.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            ImageView imageView;
            Button enableBtn;
            ImageView imageTrue;
            ImageButton shareBtn;
            ImageButton deleteBtn;
            LinearLayout lay;
            Button rateUS;
        }
    }
}
