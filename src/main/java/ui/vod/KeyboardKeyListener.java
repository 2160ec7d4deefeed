/*
 * Sets the static VodFragment.focusSource to KEYBOARD on every key typed, whatever the key. The
 * shared value then names the keyboard until other code changes it, as VodCallback does for the
 * groups.
 */
package ui.vod;

import org.bitspark.android.Navigation.FocusSource;
import org.bitspark.android.keyboard.custom.MyKeyBoardView;

/** Told of each key typed on the VOD page's keyboard: the focus is there until it leaves for the menu. */
public class KeyboardKeyListener implements MyKeyBoardView.OnKeyClickListener {
    public KeyboardKeyListener(VodFragment fragment) {
    }

    @Override
    public void onKeyClick(String key) {
        VodFragment.focusSource = FocusSource.KEYBOARD;
    }
}
