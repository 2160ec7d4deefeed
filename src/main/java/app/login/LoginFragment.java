/*
 * Provides the username and password login panel for the user screen. onCreateView binds views,
 * makes this fragment the click and key listener, fills the fields from saved preferences, and
 * adds a layout listener on the root view that tracks whether the soft keyboard is up;
 * onDestroyView removes that listener. updateVisibility, which hides the device-ID entry and shows
 * the username form, acts only after onResume has set resumed. onClick checks the input, saves the
 * credentials and posts message 13 to Spark.handler, while showLoginError shows text for an error
 * code stored in preferences. onKey handles press back twice to exit and D-pad moves between
 * fields and the activity's userTab.
 */
package app.login;

import codec.StringDecoder;
import ui.vod.BaseFragment;
import util.DebugConfig;
import util.ExitResetTask;

import org.bitspark.android.AppConfig;
import org.bitspark.android.PrefKeys;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mars.xlog.Log;
import com.vortex.android.tvset.R;

import org.bitspark.android.Spark;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {


    public static final String LOG_TAG = StringDecoder.decode("");

    public ImageView icon;
    public Button deviceIdLoginButton;
    public Button usernameLoginButton;
    public RelativeLayout usernameLoginLayout;
    public EditText usernameInput;
    public EditText passwordInput;
    public String username, password;
    public Button submitButton;
    public TextView errorText;
    public CheckBox eyeCheckBox;
    /**
     * Set in onResume and never cleared here; updateVisibility checks it before touching views.
     */
    public boolean resumed = false;
    /**
     * Written by the layout listener and read by the back key handling, so back is not treated as
     * an exit press while the keyboard is open.
     */
    public boolean keyboardVisible = false;

    /**
     * A keyboard counts as open when the hidden strip below the visible frame is over 15% of the
     * root height. For example, with a height of 1080 and r.bottom of 600 the strip is 480, above
     * 162, so the keyboard is open; a 48-pixel navigation bar stays below the threshold.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Rect r = new Rect();
            LoginFragment.this.rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = LoginFragment.this.rootView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                keyboardVisible = true;
            } else {
                // keyboard is closed
                keyboardVisible = false;
            }
            Log.i(StringDecoder.decode(""), StringDecoder.decode("") + keyboardVisible);
        }
    };

    /**
     * Kept so that onDestroyView can remove the same listener it was added to.
     */
    public View rootView = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.userviewpager_login, null);
        icon = contentView.findViewById(R.id.userlogin_icon);
        deviceIdLoginButton = contentView.findViewById(R.id.deviceId_login_btn);// auth by deviceID Button
        usernameLoginButton = contentView.findViewById(R.id.username_login_btn);// jump to username input Button
        usernameLoginLayout = contentView.findViewById(R.id.username_login_layout);
        usernameInput = contentView.findViewById(R.id.et_username);
        usernameInput.setFocusableInTouchMode(true);
        passwordInput = contentView.findViewById(R.id.old_password);
        submitButton = contentView.findViewById(R.id.username_login_submit_btn);
        errorText = contentView.findViewById(R.id.login_error);
        eyeCheckBox = contentView.findViewById(R.id.eyeIcon);
        errorText.setVisibility(View.INVISIBLE);
        deviceIdLoginButton.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        deviceIdLoginButton.setOnKeyListener(this);
        usernameLoginButton.setOnKeyListener(this);
        eyeCheckBox.setOnKeyListener(this);
        submitButton.setOnKeyListener(this);
        eyeCheckBox.setOnCheckedChangeListener(new EyeIconCheckedListener(this));
        usernameInput.setOnKeyListener(this);
        passwordInput.setOnKeyListener(this);

        usernameLoginButton.setOnTouchListener(new UsernameLoginTouchListener(this));


        // The saved name is shown without AppConfig.usernameSuffix. For login type 2 it is cut to
        // six characters, so "12345678" shows as "123456".
        String usernameInputText = DebugConfig.getString(PrefKeys.USERNAME, "").replace(AppConfig.usernameSuffix, "");
        if (DebugConfig.getInt(PrefKeys.LOGIN_TYPE, 0) == 2 && usernameInputText.length() > 6)
            usernameInputText = usernameInputText.substring(0, 6);
        usernameInput.setText(usernameInputText);
        // Puts the cursor at the end of the prefilled text, which the D-pad left and right checks
        // in onKey depend on.
        usernameInput.setSelection(usernameInput.getText().length());
        String passwordText = DebugConfig.getString(PrefKeys.PASSWORD, "");
        passwordInput.setText(passwordText);
        passwordInput.setSelection(passwordInput.getText().length());
        // On first creation resumed is still false, so this returns early; when the view is
        // rebuilt after a resume, the form is shown at once.
        updateVisibility();
        // contentView has no parent yet, so this is the view itself. The listener calls
        // getRootView again at layout time to get the full window height.
        rootView = contentView.getRootView();
        rootView.addOnLayoutChangeListener(layoutChangeListener);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public void onPause() {
        Log.i(LOG_TAG, StringDecoder.decode(""));
        super.onPause();
        // After the first resume this forces the username form again whenever the fragment pauses.
        updateVisibility();
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, StringDecoder.decode(""));
        super.onResume();
        resumed = true;
    }

    /**
     * When no code is stored, the default is -65535. That value, like any code not listed, leaves
     * errString empty, so the error text is left as it was; -10, for example, shows the password
     * error.
     */
    public void showLoginError() {
        int errCode = DebugConfig.getInt(PrefKeys.AUTH_ERROR_CODE, -65535);
        String errString = "";
        switch (errCode) {
            case -2:
                errString = getString(R.string.no_input_data_err);
                break;
            case -1:
                errString = getString(R.string.server_err);
                break;
            case -12:
                errString = getString(R.string.disabled_or_expired_err);
                break;
            case -11:
                errString = getString(R.string.no_such_accout_err);
                break;
            case -10:
                errString = getString(R.string.password_err);
                break;
            default:
                break;
        }
        if (!errString.equals("")) {
            errorText.setText(errString);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whatever was visible before, this always ends with only the username form shown and the
     * username field focused. It is called from onCreateView, onPause and the username button.
     */
    public void updateVisibility() {
        if (!resumed) {
            Log.i(LOG_TAG, StringDecoder.decode(""));
            return;
        }
        icon.setVisibility(View.GONE);
        deviceIdLoginButton.setVisibility(View.GONE);
        usernameLoginButton.setVisibility(View.GONE);
        usernameLoginLayout.setVisibility(View.VISIBLE);

        Log.i(LOG_TAG, StringDecoder.decode(""));

        usernameInput.requestFocusFromTouch();
        usernameInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == deviceIdLoginButton.getId()) {
            // Posts message 9 to Spark.handler without touching the saved credentials.
            Spark.handler.sendEmptyMessage(9);
        } else if (id == submitButton.getId()) {
            submitButton.clearFocus();
            errorText.setVisibility(View.INVISIBLE);
            // Both values are trimmed first, then checked in order: empty username, username under
            // 4 characters, empty password, password under 4. Only the first failure is reported,
            // so "abc" with an empty password shows just the short-username toast.
            username = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                usernameInput.requestFocus();
                usernameInput.requestFocusFromTouch();
                Spark.showToast(R.string.username_cannot_blank);
            } else if (username.length() < 4) {
                usernameInput.requestFocus();
                usernameInput.requestFocusFromTouch();
                Spark.showToastMessage(String.format(getString(R.string.username_too_short), 4), Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(password)) {
                passwordInput.requestFocus();
                passwordInput.requestFocusFromTouch();
                Spark.showToast(R.string.password_cannot_blank);
            } else if (password.length() < 4) {
                passwordInput.requestFocus();
                passwordInput.requestFocusFromTouch();
                Spark.showToastMessage(String.format(getString(R.string.password_too_short), 4), Toast.LENGTH_SHORT);
            } else {
                // AppConfig.usernameSuffix is added only when the name does not already contain
                // the decoded marker.
                if (!username.contains(StringDecoder.decode(""))) {
                    username += AppConfig.usernameSuffix;
                }
                Log.i(LOG_TAG, StringDecoder.decode("") + username);
                // Login type and credentials are saved before message 13 is posted, so whatever
                // handles the message can read them from preferences.
                DebugConfig.putInt(PrefKeys.LOGIN_TYPE, 1);
                DebugConfig.putString(PrefKeys.USERNAME, username);
                DebugConfig.putString(PrefKeys.PASSWORD, password);
                Spark.handler.sendEmptyMessage(13);
            }
        } else if (id == this.usernameLoginButton.getId()) {
            usernameLoginLayout.setVisibility(View.VISIBLE);
            updateVisibility();
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode,
                         final KeyEvent event) {
        Log.i(LOG_TAG, StringDecoder.decode("") + keyCode + StringDecoder.decode("") + event.getAction());
        final int id = v.getId();
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back counts toward exit only while the form is shown and the keyboard is hidden.
                // The first press sets DebugConfig.backPressedOnce, shows a toast and schedules
                // ExitResetTask after 1000 ms. A press while the flag is still set sends 9999.
                if (usernameLoginLayout.getVisibility() == View.VISIBLE && !keyboardVisible) {
                    // Back twice to exit
                    if (DebugConfig.backPressedOnce) {
                        Spark.handler.sendEmptyMessage(9999);
                    } else {
                        DebugConfig.backPressedOnce = true;
                        Spark.showToast(R.string.Back_twice_to_exit);
                        new Handler().postDelayed(new ExitResetTask(), 1000);
                        return true;
                    }
                    return true;
                }
            } else if (id == deviceIdLoginButton.getId()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    deviceIdLoginButton.requestFocus();
                    deviceIdLoginButton.setSelected(true);
                    return true;
                }
            }
            // Returning false lets a text field move its cursor left when it is past the start.
            // From the eye checkbox, left goes to the end of the password. Anything else sends
            // focus to userTab.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (id == usernameInput.getId() && usernameInput.getText().length() > 0 &&
                        usernameInput.getSelectionStart() > 0) {
                    return false;
                }
                if (id == passwordInput.getId() && passwordInput.getText().length() > 0 &&
                        passwordInput.getSelectionStart() > 0) {
                    return false;
                }
                if (id == eyeCheckBox.getId()) {
                    passwordInput.requestFocus();
                    passwordInput.setSelection(passwordInput.getText().length());
                    return true;
                }
                Spark spark = (Spark) getActivity();
                spark.userTab.requestFocus();
                spark.userTab.setChecked(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (id == usernameInput.getId() && usernameInput.getText().length() > 0 &&
                        usernameInput.getSelectionStart() < usernameInput.getText().length()) {
                    return true;
                }
                if (id == usernameInput.getId() && usernameInput.getText().length() > 0 &&
                        usernameInput.getSelectionStart() >= usernameInput.getText().length() - 1) {
                    return true;
                } else if (usernameInput.getText().toString().isEmpty()) {
                    return true;
                }
                // Returning false lets the password field move its cursor right until it reaches
                // the end.
                if (id == passwordInput.getId() && passwordInput.getText().length() > 0 &&
                        passwordInput.getSelectionStart() < passwordInput.getText().length()) {
                    return false;
                }
                if (id == eyeCheckBox.getId()) {
                    return true;
                }
            }
        }
        return super.onKey(v, keyCode, event);
    }

}
