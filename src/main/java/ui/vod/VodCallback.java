/*
 * Handles keys that reach the edge of a focus area on the VOD page: one instance per area, chosen
 * by the source constant. Each decides where the focus goes next and reports the key as used. BACK
 * on the keyboard arrives through onBackDownPressed and takes the same path as a key.
 */
package ui.vod;

import android.view.KeyEvent;
import android.view.View;

import org.bitspark.android.Navigation.FocusSource;
import org.bitspark.android.keyboard.custom.MyKeyBoardView;

/** Moves the focus out of a list of the VOD page, or away from its keyboard, the way the key goes. */
public class VodCallback implements MyKeyBoardView.OnBackDownPressedListener {
    public static final int KEYBOARD = 1;
    public static final int GROUPS = 2;
    public static final int CHANNELS = 3;

    private final VodFragment fragment;
    /**
     * One of GROUPS, CHANNELS or KEYBOARD; any value other than the first two falls through to
     * restoreFocus.
     */
    private final int source;

    public VodCallback(VodFragment fragment, int source) {
        this.fragment = fragment;
        this.source = source;
    }

    /** An item at the edge of its list got keyCode; returns whether the key was used. */
    public boolean onKey(int keyCode) {
        // From the groups, LEFT goes to the menu and its result is whatever requestMenuFocus
        // returns. Every other key, BACK and UP included, aims down at the grid and counts as
        // used.
        if (source == GROUPS) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                VodFragment.focusSource = FocusSource.GROUPS;
                return fragment.requestMenuFocus();
            }
            // down into the grid; the focus stays while it is hidden
            if (VodFragment.channelView.getVisibility() == View.VISIBLE) {
                VodFragment.channelView.requestFocus();
            }
            return true;
        } else if (source == CHANNELS) {
            // LEFT returns to the keyboard only in search mode. Otherwise any key from the grid
            // goes to the group list of whichever layout is active.
            if (VodFragment.searchMode && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                fragment.keyboardView.requestFocus();
            } else if (fragment.wideLayout) {
                fragment.groupView.requestFocus();
            } else {
                fragment.groupViewVertical.requestFocus();
            }
            return true;
        }
        // The keyboard source, and any unknown one, asks the fragment to restore its earlier
        // focus.
        fragment.restoreFocus();
        return true;
    }

    @Override
    public void onBackDownPressed() {
        onKey(KeyEvent.KEYCODE_BACK);
    }
}
