/*
 * Switches the login form's password field between plain and masked text as the eye box is
 * checked. It reads passwordInput from the LoginFragment it was built with, so that field must
 * exist before the box changes.
 */
package app.login;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/** The eye box: checked shows the password, unchecked hides it. */
public class EyeIconCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final LoginFragment fragment;

    public EyeIconCheckedListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.passwordInput.setTransformationMethod(isChecked
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the change, so typing goes on from
        // there.
        fragment.passwordInput.setSelection(fragment.passwordInput.getText().length());
    }
}
