/*
 * A vertical column: a six-column grid takes all height left over above a row of two equal-width
 * keys. The view stores no listeners itself; each tap reads the popup's listener fields at that
 * moment, so listeners set after construction still take effect. setEmojiPopup must be called
 * before any tap, because every handler dereferences the popup.
 */
package com.dorsania.emojikeyboard.emojipopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dorsania.emojikeyboard.R;

/**
 * The emoji keyboard inside EmojiconsPopup: a grid of the emoji in R.array.emoji, a backspace key
 * and a key back to the letters, which dismisses the popup. Taps reach the popup's listeners.
 */
public class EmojiView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    private EmojiconsPopup mEmojiconsPopup;
    private final String[] mEmojicons;
    private final Button mBackspace;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The same array feeds both the adapter and onItemClick, so a grid position indexes the
        // same entry; tapping position 0 commits the first item.
        mEmojicons = getResources().getStringArray(R.array.emoji);
        GridView grid = new GridView(context);
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mEmojicons));
        grid.setOnItemClickListener(this);
        // A height of 0 with weight 1 makes the grid fill whatever space the key row leaves.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout keys = new LinearLayout(context);
        Button letters = new Button(context);
        letters.setText("ABC");
        letters.setOnClickListener(this);
        keys.addView(letters, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBackspace = new Button(context);
        mBackspace.setText("\u232B");
        mBackspace.setOnClickListener(this);
        keys.addView(mBackspace, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(keys);
    }

    public void setEmojiPopup(EmojiconsPopup emojiconsPopup) {
        mEmojiconsPopup = emojiconsPopup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, an emoji tap is ignored.
        if (mEmojiconsPopup.onEmojiconClickedListener != null) {
            mEmojiconsPopup.onEmojiconClickedListener.onEmojiconClicked(mEmojicons[position]);
        }
    }

    @Override
    public void onClick(View key) {
        // Any key other than backspace is the letters key, and it closes the popup.
        if (key != mBackspace) {
            mEmojiconsPopup.dismiss();
        } else if (mEmojiconsPopup.onEmojiconBackspaceClickedListener != null) {
            mEmojiconsPopup.onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked();
        }
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(String emojicon);
    }
}
