/*
 * Level-one menu of the vertical layout. It adds nothing to ChannelL1Adapter and passes its
 * arguments straight through, so both layouts share the same selection and messages.
 */
package adapter;

import android.app.Activity;
import android.os.Handler;

import org.bitspark.android.beans.GroupBeanModel;

import java.util.List;

/** The level-one menu of the vertical layout. */
public class ChannelL1VerticalAdapter extends ChannelL1Adapter {
    public ChannelL1VerticalAdapter(List<GroupBeanModel> levelOneGroups, Activity activity, Handler handler) {
        super(levelOneGroups, activity, handler);
    }
}
