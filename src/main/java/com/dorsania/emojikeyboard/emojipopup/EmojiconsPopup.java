/*
 * Hosts an emoji keyboard layout in a PopupWindow that is anchored at the bottom of rootView. The
 * constructor inflates the layout, keeps references to its EmojiView and background container, and
 * gives the EmojiView a back-reference to this popup. The setters only store listeners in
 * package-visible fields. showAtBottomPending either shows the popup at once or defers it until
 * rootView gets a window, tracking this in isOpened and pendingOpen.
 */
package com.dorsania.emojikeyboard.emojipopup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorsania.emojikeyboard.R;

public class EmojiconsPopup extends PopupWindow{

    View rootView;
    Context mContext;
    EmojiView.OnEmojiconClickedListener onEmojiconClickedListener;
    OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    /**
     * Container whose background setBackground replaces; it is assigned in createCustomView.
     */
    private RelativeLayout mainlay;
    /**
     * Written only by showAtBottomPending and its attach callback; isKeyBoardOpen returns it.
     */
    private Boolean isOpened = false;
    /**
     * Set when a show is requested while the keyboard is closed; the popup opens once rootView is
     * attached to a window.
     */
    private Boolean pendingOpen = false;


    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.mContext = context;
        this.rootView = rootView;
        // createCustomView assigns mEmojiView and mainlay, so setBackground works only after this
        // runs.
        setContentView(createCustomView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private EmojiView mEmojiView;

    private View createCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_main, null, false);
        mEmojiView = (EmojiView) v.findViewById(R.id.emoji_view);
        mainlay = (RelativeLayout) v.findViewById(R.id.mainLay);
        // Gives the EmojiView a reference back to this popup.
        mEmojiView.setEmojiPopup(EmojiconsPopup.this);
        return v;
    }

    public Boolean isKeyBoardOpen() {
        return isOpened;
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked();
    }

    /**
     * Both scroll callbacks are empty no-ops.
     */
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    public void onPageScrollStateChanged(int state) {
    }

    public void setOnEmojiconClickedListener(EmojiView.OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnbackSpaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    /**
     * Replaces the MATCH_PARENT width set by the constructor.
     */
    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void showAtBottom() {
        // Zero offsets place the popup flush at the bottom of rootView's window.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the emoji popup at the bottom if the soft keyboard is open;
     * otherwise marks the popup as pending to be opened.
     */
    public void showAtBottomPending() {
        // The keyboard is open while rootView is attached to a window.
        isOpened = rootView.getWindowToken() != null;
        if (isKeyBoardOpen())
            showAtBottom();
        else {
            pendingOpen = true;
            // Each call made while detached adds another listener. The first one to run clears
            // pendingOpen, so the later ones skip showAtBottom and the popup opens once.
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing itself makes this callback run on the first attach only.
                    rootView.removeOnAttachStateChangeListener(this);
                    isOpened = true;
                    if (pendingOpen) {
                        pendingOpen = false;
                        showAtBottom();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }



    public void setBackground(Drawable drawable) {
        // View.setBackground exists from API 16 on, so on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mainlay.setBackground(drawable);
    }

    /**
     * A Listener to the keypresses of the Emoji popup keyboard.
     */
    public interface popUpKeyPresslistener {
        void onEmojiSelected(String val);
    }
}
