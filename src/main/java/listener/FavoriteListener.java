/*
 * Reacts to a channel leaving the favorites while they are shown: it posts message 0 with the row
 * position to VodFragment's main handler. When no favorites remain, it hides the channel grid,
 * shows the favorites hint and asks the fragment to restore the focus.
 */
package listener;

import android.view.View;

import org.bitspark.android.Spark;

import ui.vod.VodFragment;

/** Told when a channel leaves the favorites while the favorites group shows. */
public class FavoriteListener {
    private final VodFragment fragment;

    public FavoriteListener(VodFragment fragment) {
        this.fragment = fragment;
    }

    public void onFavoriteRemoved(int position) {
        VodFragment.mainHandler.obtainMessage(0, position, 0).sendToTarget();
        if (Spark.favorites.getChannels().isEmpty()) {
            VodFragment.channelView.setVisibility(View.GONE);
            VodFragment.favoriteHint.setVisibility(View.VISIBLE);
            fragment.restoreFocus();
        }
    }
}
