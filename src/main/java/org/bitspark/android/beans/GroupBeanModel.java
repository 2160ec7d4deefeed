/*
 * Gson target for one entry of the server's group list. items starts as an empty list, so loops
 * over it need no null check when the field is absent from the JSON.
 */
package org.bitspark.android.beans;

import java.util.ArrayList;
import java.util.List;

/** A level-one group of the server's list and the groups it holds. */
public class GroupBeanModel {
    public int group_id;
    public String name;
    public List<ChannelBean.TagsBean> items = new ArrayList<>();
}
