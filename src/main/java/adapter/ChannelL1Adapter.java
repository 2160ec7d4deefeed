/*
 * Lists the level-one groups and paints the chosen one as selected. On each choice it posts
 * message 2 to the given handler, with a set holding that entry's group_id in the message's
 * Bundle. An entry is chosen by clicking it, or by clicking the RecyclerView itself, which
 * re-sends the current selection. Only the first entry hands DPAD_LEFT to the callback.
 */
package adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.bitspark.android.beans.GroupBeanModel;

import java.util.HashSet;
import java.util.List;

import codec.StringDecoder;

/**
 * The level-one menu. Choosing an entry, or clicking the list (its selected entry), sends the entry's
 * group ids (message 2).
 */
public class ChannelL1Adapter extends BaseChannelAdapter {
    public final List<GroupBeanModel> levelOneGroups;
    public int selectedPosition = 0;
    private final Handler handler;

    public ChannelL1Adapter(List<GroupBeanModel> levelOneGroups, Activity activity, Handler handler) {
        this.levelOneGroups = levelOneGroups;
        this.handler = handler;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-sends the current choice, so its groups are asked for again without moving
                // the selection.
                select(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return levelOneGroups.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        show(holder, levelOneGroups.get(position).name, position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        if (position == 0) {
            onEdgeKey(holder.itemView, KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    public void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are redrawn so that only one shows as selected; when
        // position equals old, that row is simply notified twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
        // The ids go as a HashSet, which is Serializable and so fits putSerializable.
        HashSet<Integer> groupIds = new HashSet<>();
        groupIds.add(levelOneGroups.get(position).group_id);
        Bundle data = new Bundle();
        data.putSerializable(StringDecoder.a(""), groupIds);
        Message msg = handler.obtainMessage(2);
        msg.setData(data);
        msg.sendToTarget();
    }
}
