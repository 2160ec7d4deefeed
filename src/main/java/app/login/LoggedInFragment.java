/*
 * Shows the signed-in account's service details on the user panel and offers a logout button.
 * onCreateView binds the views and hides the service-period panel when AppConfig.showServicePeriod
 * is false. onResume sets resumed and then calls updateServiceInfo, which reads the shared
 * AuthHolder.authInfo and does nothing until resumed is set. Clicking logout calls logout on the
 * host activity cast to Spark. Key events on the button keep focus there for up and down, hand
 * focus to the activity's userTab for left or back, and swallow right.
 */
package app.login;

import codec.StringDecoder;
import com.trello.rxlifecycle2.android.FragmentEvent;
import util.DebugConfig;
import ui.vod.BaseFragment;
import auth.AuthHolder;

import org.bitspark.android.AppConfig;
import org.bitspark.android.PrefKeys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mars.xlog.Log;
import com.vortex.android.tvset.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.bitspark.android.Spark;

public class LoggedInFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener {



    /**
     * These views stay null until onCreateView binds them, so anything that writes to them must
     * wait for the view to exist.
     */
    public TextView serviceNameText;
    public TextView resellerText;
    public TextView usernameText;
    public TextView statusText;
    public TextView expireTimeText;
    public TextView expireNoticeText;
    public TextView phoneText;
    public TextView websiteText;
    public Button logoutButton;
    /**
     * Set in onResume and never cleared here; it stops updateServiceInfo from writing to views or
     * reading resources before the fragment has been resumed.
     */
    public boolean resumed = false;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Emits ATTACH on the inherited lifecycle subject so that streams bound to this fragment's
        // lifecycle see the attach event.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout parameters are applied to the root
        // of the layout.
        View contentView = inflater.inflate(R.layout.userviewpager_loginsuccess, null);
        logoutButton = contentView.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
        logoutButton.setOnKeyListener(this);
        serviceNameText = contentView.findViewById(R.id.service_name);
        resellerText = contentView.findViewById(R.id.reseller);
        usernameText = contentView.findViewById(R.id.username);
        statusText = contentView.findViewById(R.id.user_status);
        expireTimeText = contentView.findViewById(R.id.expire_time);
        expireNoticeText = contentView.findViewById(R.id.expire_notice);
        phoneText = contentView.findViewById(R.id.phone);
        websiteText = contentView.findViewById(R.id.website);
        RelativeLayout servicePeriodPanel = contentView.findViewById(R.id.servie_period_panel);
        if (!AppConfig.showServicePeriod) {
            servicePeriodPanel.setVisibility(View.GONE);
        }
        String Expiry_Date = AppConfig.expiryDate;
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
        updateServiceInfo();
    }

    /**
     * Changes visibility only when the current state differs from the requested one, and the null
     * check lets callers use it before onCreateView. INVISIBLE counts as not visible, so
     * showButton true turns it VISIBLE. showButton false leaves an INVISIBLE button as it is.
     */
    public void updateLogoutButton(boolean showButton) {
        String Expiry_Date = AppConfig.expiryDate;
        if (logoutButton != null && logoutButton.getVisibility() != View.VISIBLE && showButton) {
            logoutButton.setVisibility(View.VISIBLE);
        } else if (logoutButton != null && logoutButton.getVisibility() == View.VISIBLE && !showButton) {
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is written unless both authInfo and its service are present, while the user block is
     * optional; phone and website are still filled when user is null.
     */
    public void updateServiceInfo() {
        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
        if (!resumed) {
            Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        if (AuthHolder.authInfo != null && AuthHolder.authInfo.service != null) {
            serviceNameText.setText(AuthHolder.authInfo.service.name);
            resellerText.setText(AuthHolder.authInfo.service.reseller);
            // The colour is reset first so that red from an earlier disabled status does not
            // remain after the status changes.
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.user_center_txt_color));

            if (AuthHolder.authInfo.user != null) {
                if (AuthHolder.authInfo.user.user_name != null) {
                    // For login type 2 a fixed decoded string is shown instead of the name;
                    // otherwise AppConfig.usernameSuffix is removed, so a stored name of "alice"
                    // plus the suffix shows as "alice".
                    if (DebugConfig.getInt(PrefKeys.LOGIN_TYPE, 0) == 2)
                        usernameText.setText(StringDecoder.decode(""));
                    else
                        usernameText.setText(AuthHolder.authInfo.user.user_name.replace(AppConfig.usernameSuffix, ""));
                }
                // A TextView with marquee ellipsizing scrolls only while it is selected.
                usernameText.setSelected(true);
                // Any status other than -1 or 0 keeps the default "enabled" text; only 0 is shown
                // in red.
                String status = getResources().getString(R.string.user_status_enabled);
                if (AuthHolder.authInfo.user.user_status == -1) {
                    status = getResources().getString(R.string.user_status_registered);
                } else if (AuthHolder.authInfo.user.user_status == 0) {
                    status = getResources().getString(R.string.user_status_disabled);
                    statusText.setTextColor(Color.RED);
                }
                statusText.setText(status);
                if (AuthHolder.authInfo.user.EndTime > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
                    expireTimeText.setText(sdf.format(AuthHolder.authInfo.user.EndTime));
                    long EndTime = AuthHolder.authInfo.user.EndTime;
                    // remaining time in whole hours
                    long leftTime = (EndTime - (System.currentTimeMillis() + DebugConfig.serverTimeOffset)) / 3600 / 1000;
                    int day = (int) (leftTime / 24);
                    int hours = (int) (leftTime % 24);
                    // A past end time gives negative parts, so both are clamped and an expired
                    // service shows 0 hours.
                    if (day < 0)
                        day = 0;
                    if (hours < 0)
                        hours = 0;
                    if (day == 0) {
                        expireNoticeText.setText(String.format(getString(R.string.service_expire_info_hours), hours));
                    } else {
                        expireNoticeText.setText(String.format(getString(R.string.service_expire_info), day));
                    }
                } else {
                    // An EndTime of zero or less means no limit; the expiry notice is left
                    // unchanged in that case.
                    expireTimeText.setText(getResources().getString(R.string.nolimit));
                }
            }
            // This runs after the user block so that a type 1 service overwrites any day or hour
            // notice set above.
            if (AuthHolder.authInfo.service.type == 1) {
                expireNoticeText.setText(getResources().getString(R.string.demo_service));
            }
            phoneText.setText(AuthHolder.authInfo.service.telephone);
            websiteText.setText(AuthHolder.authInfo.service.website);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout) {
            ((Spark) getActivity()).logout();
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode,
                         final KeyEvent event) {
        final int id = v.getId();
        // Only the first key-down is handled here; repeats and key-up events go to the base class.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (id == R.id.logout && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                logoutButton.requestFocus();
                logoutButton.setSelected(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK) {
                Spark spark = (Spark) getActivity();
                spark.userTab.requestFocus();
                spark.userTab.setChecked(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        return super.onKey(v, keyCode, event);
    }
}
