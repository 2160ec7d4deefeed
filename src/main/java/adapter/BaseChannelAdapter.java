/*
 * Base for the VOD page's RecyclerView adapters: every item is built as a focusable, padded
 * TextView, and the selected item gets a highlight. Subclasses call show from onBindViewHolder to
 * set text and selection. They call onEdgeKey to attach a key listener that hands matching
 * key-down events to callback, which decides where the focus goes next.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vortex.android.tvset.R;

import org.bitspark.android.AppConfig;

import ui.vod.VodCallback;

/** The VOD page's lists: each item is a line of text that takes the focus. */
public abstract class BaseChannelAdapter extends RecyclerView.Adapter<BaseChannelAdapter.Holder> {
    /** Items in a row of the channel grid. */
    public int spanCount = AppConfig.columnCount;
    /** Moves the focus on when an item at the edge of the list gets a key it can't move on with. */
    public VodCallback callback;

    /**
     * Holds the item's TextView, which is also the item view itself.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setFocusable(true);
        text.setPadding(24, 12, 24, 12);
        text.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.user_center_txt_color));
        return new Holder(text);
    }

    /** Shows the item's text, marked when it is the list's selected one. */
    void show(Holder holder, String text, boolean selected) {
        holder.text.setText(text);
        holder.text.setSelected(selected);
        // Background 0 is a fully transparent color, so an unselected item shows what lies behind
        // it. The reset is needed because a holder may be recycled from a selected item.
        holder.text.setBackgroundColor(selected ? ContextCompat.getColor(holder.text.getContext(), R.color.selected) : 0);
    }

    /** Hands keyCode to the callback when it moves out of the list at this item. */
    void onEdgeKey(View item, final int... edgeKeys) {
        item.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only key-down events go on, so one press reaches the callback once. With no
                // callback set, the key is left to the view's default handling.
                if (event.getAction() != android.view.KeyEvent.ACTION_DOWN || callback == null) {
                    return false;
                }
                // The callback's result decides whether a listed key is consumed; keys not listed
                // pass through untouched.
                for (int key : edgeKeys) {
                    if (key == keyCode) {
                        return callback.onKey(keyCode);
                    }
                }
                return false;
            }
        });
    }
}
