package org.bitspark.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start here: the stand-in server on the app's server_url port, and Spark under Robolectric,
 * its host. It prints what the screen shows, then does the steps of -Drun, each followed by the screen:
 * "click ID", "focus ID", "press TEXT" (clicks the view showing TEXT), "hold TEXT" (long-presses it), "type ID TEXT",
 * "key NAME" (KEYCODE_NAME to the app, for the view in focus), "wait SECONDS".
 * -Dwide=false starts it in the vertical layout.
 * mvn -q test -Dtest=RunApp -Drun="click username_login_btn; type et_username alice; ..."
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private Spark spark;

    @Test
    public void run() throws Exception {
        // Any value other than "false", including no property at all, gives the wide layout.
        AppConfig.wideLayout = !"false".equals(System.getProperty("wide"));
        spark = AppDriver.start(8686);
        show("start");
        // Steps are split on ";" and trimmed; blank entries, such as a trailing ";", are skipped.
        for (String step : System.getProperty("run", "").split(";")) {
            // A limit of 3 keeps any spaces in the third word, so "type ID TEXT" can type a
            // phrase.
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("press")) {
                // 6 and 5 are the lengths of "press " and "hold ", so the rest of the step, spaces
                // included, is the text to find.
                find(spark.getWindow().getDecorView(), step.trim().substring(6)).performClick();
            } else if (words[0].equals("hold")) {
                find(spark.getWindow().getDecorView(), step.trim().substring(5)).performLongClick();
            } else if (words[0].equals("key")) {
                // The key goes to the activity, which routes it to the view in focus, unlike
                // AppDriver.press, which targets a given view.
                int key = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
                spark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                spark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            } else if (words[0].equals("wait")) {
                // Accepts fractional seconds, e.g. "wait 1.5" advances the looper clock by 1500
                // ms.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
            } else {
                // The second word is taken as an id name in the app's own package; this branch
                // serves click, focus and type.
                View view = spark.findViewById(spark.getResources().getIdentifier(words[1], "id", spark.getPackageName()));
                if (words[0].equals("click")) {
                    view.performClick();
                } else if (words[0].equals("focus")) {
                    view.requestFocus();
                } else if (words[0].equals("type")) {
                    ((TextView) view).setText(words[2]);
                }
            }
            show(step.trim());
        }
    }

    /**
     * Depth-first search for the first TextView that is shown and whose whole text equals the
     * given text; returns null if none matches.
     */
    private View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        AppDriver.settle(1000);
        // Settles a full second first, so server answers caused by the step show up in the
        // printout.
        StringBuilder screen = new StringBuilder("== " + step + (spark.isFinishing() ? " (the app has exited)" : "") + "\n");
        print(spark.getWindow().getDecorView(), screen);
        if (ShadowToast.getLatestToast() != null) {
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            // Reset after printing, so each toast is listed only under the step that showed it.
            ShadowToast.reset();
        }
        System.out.print(screen);
    }

    private void print(View view, StringBuilder screen) {
        // A hidden view hides its whole subtree, so returning here also skips every child.
        if (!view.isShown()) {
            return;
        }
        // EditTexts are listed even when empty, so input fields always appear; other TextViews
        // only when they have text.
        if (view instanceof EditText || view instanceof TextView && ((TextView) view).length() > 0) {
            // Views without an id (View.NO_ID is -1) are printed without an id name; "> " marks
            // the focused view.
            String id = view.getId() > 0 ? spark.getResources().getResourceEntryName(view.getId()) : "";
            screen.append(view.isFocused() ? "> " : "  ").append(view.getClass().getSimpleName())
                    .append(id.isEmpty() ? "" : " #" + id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
