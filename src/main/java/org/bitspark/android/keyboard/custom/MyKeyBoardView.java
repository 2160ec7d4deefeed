/*
 * Builds a six-by-six grid of Buttons for A–Z and 0–9, and types the pressed character into the
 * EditText given by setEditText, at the cursor. It then tells the key-click listener which key was
 * pressed. BACK key-down goes to the back listener before the buttons see it. setOnKeyListener
 * also hangs the listener on each row's first button, so keys pressed there reach it as the
 * keyboard's own. setEditText must be called before any key is clicked.
 */
package org.bitspark.android.keyboard.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** An on-screen keyboard of letters and digits that types into its EditText. */
public class MyKeyBoardView extends LinearLayout implements View.OnClickListener {
    public interface OnKeyClickListener {
        void onKeyClick(String key);
    }

    public interface OnBackDownPressedListener {
        void onBackDownPressed();
    }

    /**
     * Each string is one row of keys; a longer string makes a row with more, narrower keys.
     */
    private static final String[] ROWS = {"ABCDEF", "GHIJKL", "MNOPQR", "STUVWX", "YZ0123", "456789"};

    private OnKeyClickListener keyClickListener;
    private OnBackDownPressedListener backDownPressedListener;
    private EditText editText;

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(context);
            for (char c : row.toCharArray()) {
                Button key = new Button(context);
                key.setText(String.valueOf(c));
                key.setOnClickListener(this);
                // Width 0 with weight 1 shares the row's width equally among its keys.
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
    }

    /** The keyboard's key listener gets the keys pressed on the first key of a row, as the keyboard's own. */
    @Override
    public void setOnKeyListener(final OnKeyListener listener) {
        super.setOnKeyListener(listener);
        // Only the first key of each row gets the listener; the other keys keep their own key
        // handling.
        for (int i = 0; i < getChildCount(); i++) {
            ((ViewGroup) getChildAt(i)).getChildAt(0).setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The keyboard, not the button, is passed as the source view, so the listener
                    // cannot tell which row sent the key.
                    return listener.onKey(MyKeyBoardView.this, keyCode, event);
                }
            });
        }
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        keyClickListener = listener;
    }

    public void setOnBackDownPressedListener(OnBackDownPressedListener listener) {
        backDownPressedListener = listener;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        // getSelectionStart is -1 when the field has no cursor, so max clamps it to 0 and the key
        // goes at the start.
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), key);
        if (keyClickListener != null) {
            keyClickListener.onKeyClick(key);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is caught here, before it reaches the focused key, and only when a back listener is
        // set. BACK key-up and all other keys take the normal path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && backDownPressedListener != null) {
            backDownPressedListener.onBackDownPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
