/*
 * One group of the VOD page's group list together with its channels. getChannels returns the live
 * list, so adding to it changes the group, which Spark.favorites relies on.
 */
package org.bitspark.android.beans;

import java.util.ArrayList;
import java.util.List;

/** A group shown in the VOD page's group list. */
public class Group {
    public String name;
    public int id;
    public String url;
    public boolean restrictedAccess;
    public List<ChannelBean> channnels = new ArrayList<>();

    public List<ChannelBean> getChannels() {
        return channnels;
    }
}
