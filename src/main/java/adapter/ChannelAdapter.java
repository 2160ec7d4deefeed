/*
 * Shows a list of channels in the grid, marks each one that is in Spark.favorites with a star, and
 * toggles that membership on a long press. A list comes either as a server answer, which parse
 * also stores in VodFragment.channelCache under the group id, or as a ready list. Favorite state
 * is looked up by id on every bind, so a change to Spark.favorites shows only after the row is
 * redrawn. Keys in the grid's top row and first column go to the callback.
 */
package adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.bitspark.android.Spark;
import org.bitspark.android.beans.ChannelBean;

import java.util.List;
import java.util.concurrent.Future;

import listener.FavoriteListener;
import ui.vod.VodFragment;

/** The channel grid. A long press makes a channel a favorite, or stops it being one. */
public class ChannelAdapter extends BaseChannelAdapter {
    public List<ChannelBean> channels;
    /** Set while the favorites group shows: told when a channel leaves it. */
    public FavoriteListener favoriteListener;
    public Future<?> loadTask;

    /** The channels of the server's answer for the group; they are kept in the channel cache, but for search results (-20). */
    public ChannelAdapter(String json, Activity activity, int groupId) {
        this(parse(json, groupId), activity, groupId);
    }

    public ChannelAdapter(List<ChannelBean> channels, Activity activity, int groupId) {
        this.channels = channels;
    }

    private static List<ChannelBean> parse(String json, int groupId) {
        List<ChannelBean> channels = new Gson().fromJson(json, new TypeToken<List<ChannelBean>>() {}.getType());
        if (groupId != -20) {
            VodFragment.channelCache.put(String.valueOf(groupId), channels);
        }
        return channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ChannelBean channel = channels.get(position);
        // The star comes from a linear search of the favorites, so each bind costs one pass over
        // that list.
        show(holder, (favoriteIndex(channel) >= 0 ? "\u2605 " : "") + channel.getName().getInit(), false);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getAdapterPosition is read at press time rather than the bound position, since
                // the item may have moved after binding.
                toggleFavorite(holder.getAdapterPosition());
                return true;
            }
        });
        // With spanCount 6, position 3 lies in the top row and gets only UP. Position 6 starts the
        // second row and gets only LEFT, position 0 gets both, and position 7 gets neither. 0 is
        // passed where a key does not apply.
        onEdgeKey(holder.itemView, position < spanCount ? KeyEvent.KEYCODE_DPAD_UP : 0,
                position % spanCount == 0 ? KeyEvent.KEYCODE_DPAD_LEFT : 0);
    }

    public void toggleFavorite(int position) {
        List<ChannelBean> favorites = Spark.favorites.getChannels();
        int index = favoriteIndex(channels.get(position));
        if (index < 0) {
            favorites.add(channels.get(position));
            notifyItemChanged(position);
        } else {
            // When a favoriteListener is set, the listener takes over updating the view. Otherwise
            // the row is redrawn without its star.
            favorites.remove(index);
            if (favoriteListener != null) {
                favoriteListener.onFavoriteRemoved(position);
            } else {
                notifyItemChanged(position);
            }
        }
    }

    private static int favoriteIndex(ChannelBean channel) {
        List<ChannelBean> favorites = Spark.favorites.getChannels();
        for (int i = 0; i < favorites.size(); i++) {
            // Channels are matched by id, not by object, so a channel from a freshly parsed list
            // still finds its entry among the favorites.
            if (favorites.get(i).getId() == channel.getId()) {
                return i;
            }
        }
        return -1;
    }
}
