/*
 * Lists the groups held in a SparseArray and paints the selected one. A click posts message 3 with
 * the group id as arg1 and its url as obj. The row that last took focus is kept in
 * focusedPosition, and the attached RecyclerView is kept so other code can reach the rows. The
 * first row hands DPAD_LEFT to the callback, and every row hands it DPAD_DOWN.
 */
package adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.bitspark.android.beans.Group;

/** The groups of the chosen level-one group; choosing one sends its id and address (message 3). */
public class GroupAdapter extends BaseChannelAdapter {
    public final SparseArray<Group> groups;
    public final Integer[] groupIds;
    public int selectedPosition = 0;
    public int focusedPosition = 0;
    public RecyclerView recyclerView;
    private final Handler handler;

    public GroupAdapter(SparseArray<Group> groups, Activity activity, Handler handler) {
        this.groups = groups;
        this.handler = handler;
        // The keys are copied once in the SparseArray's ascending order. Keys 7, -10 and 4 give
        // rows -10, 4 and 7 at positions 0, 1 and 2, so Popular (-10) comes before positive ids.
        groupIds = new Integer[groups.size()];
        for (int i = 0; i < groupIds.length; i++) {
            groupIds[i] = groups.keyAt(i);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return groupIds.length;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Group group = groups.get(groupIds[position]);
        show(holder, group.name, position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(old);
                notifyItemChanged(position);
                // arg2 is left at 0; the group's url travels as the message's obj.
                handler.obtainMessage(3, group.id, 0, group.url).sendToTarget();
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only gaining focus updates the field, so it keeps the last focused row after
                    // the focus leaves the list.
                    focusedPosition = position;
                }
            }
        });
        if (position == 0) {
            onEdgeKey(holder.itemView, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        } else {
            onEdgeKey(holder.itemView, KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }
}
