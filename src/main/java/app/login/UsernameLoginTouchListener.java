/*
 * Turns a finished touch on the username button into the fragment's onClick for that button.
 */
package app.login;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the username button clicks it. */
public class UsernameLoginTouchListener implements View.OnTouchListener {
    private final LoginFragment fragment;

    public UsernameLoginTouchListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.onClick(fragment.usernameLoginButton);
        }
        // Every touch event is consumed, so the button's own touch handling never runs; only
        // ACTION_UP leads to the click.
        return true;
    }
}
