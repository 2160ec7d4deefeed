/*
 * Holds the group data of the current login in static fields that the VOD page reads. load parses
 * the server's group list, signs every group's url, and builds levelOneGroups with a Popular entry
 * (-10) in front. It then calls reset, which rebuilds groups from Popular plus the items of the
 * first server group. findTag searches every level-one group for a group with a given id.
 */
package data;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vortex.android.tvset.R;

import org.bitspark.android.SpkApplication;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.Group;
import org.bitspark.android.beans.GroupBeanModel;

import java.util.ArrayList;
import java.util.List;

import auth.AuthHolder;

/** The server's group list, kept for the VOD page after a login. */
public class ChannelRepository {
    /** The groups the VOD page lists first. */
    public static SparseArray<Group> groups = new SparseArray<>();
    public static List<GroupBeanModel> groupModels = new ArrayList<>();
    /** The level-one menu: Popular first, then the server's level-one groups in order. */
    public static List<GroupBeanModel> levelOneGroups = new ArrayList<>();

    /** Reads the server's group list; each group's channel-list address is signed for this login. */
    public static void load(String json) {
        groupModels = new Gson().fromJson(json, new TypeToken<List<GroupBeanModel>>() {}.getType());
        for (GroupBeanModel model : groupModels) {
            for (ChannelBean.TagsBean tag : model.items) {
                // Signing here makes every later channel-list request carry the current token.
                // load must therefore run after the login has set authInfo.
                tag.url = AuthHolder.sign(tag.url);
            }
        }
        GroupBeanModel popular = new GroupBeanModel();
        popular.group_id = -10;
        popular.name = SpkApplication.getInstance().getString(R.string.Popular);
        // A new list is built on each load rather than the old one cleared, so a caller still
        // holding the old list keeps its contents.
        levelOneGroups = new ArrayList<>();
        levelOneGroups.add(popular);
        levelOneGroups.addAll(groupModels);
        // reset reads levelOneGroups, so it runs only after that list has been rebuilt.
        reset();
    }

    /** The groups listed first: Popular, then those of the first level-one group. */
    public static void reset() {
        // groups is replaced, not cleared. With no server groups it stays empty, without even
        // Popular.
        groups = new SparseArray<>();
        if (groupModels.isEmpty()) {
            return;
        }
        Group popular = new Group();
        popular.id = -10;
        // The name comes from levelOneGroups entry 0, which load sets to Popular. A non-empty
        // groupModels means load has run.
        popular.name = levelOneGroups.get(0).name;
        groups.put(-10, popular);
        // Groups are keyed by id, so when ids repeat in the server list, only the last group with
        // that id stays.
        for (ChannelBean.TagsBean tag : groupModels.get(0).items) {
            Group group = new Group();
            group.name = tag.getName().getInit();
            group.id = tag.getId();
            group.url = tag.url;
            group.restrictedAccess = tag.isRestrictedAccess();
            groups.put(group.id, group);
        }
    }

    public static ChannelBean.TagsBean findTag(int id) {
        for (GroupBeanModel model : groupModels) {
            for (ChannelBean.TagsBean tag : model.items) {
                if (tag.getId() == id) {
                    return tag;
                }
            }
        }
        // Returns the first match, or null when no server group has the id.
        return null;
    }
}
