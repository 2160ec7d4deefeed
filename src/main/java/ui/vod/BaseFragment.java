/*
 * Base for the app's pages. It keeps a BehaviorSubject of FragmentEvent values, which replays the
 * latest event to each new subscriber. Its onKey returns false, so unhandled keys go on to the
 * views.
 */
package ui.vod;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

/** The app's pages: they report their lifecycle, and leave the keys they don't handle to the view. */
public class BaseFragment extends Fragment {
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
