/*
 * Gson targets for the server's channel and group JSON. A channel has an id and a NameBean, and
 * TagsBean adds a group's channel-list url and a restricted flag. Fields are public and filled by
 * Gson from matching JSON names.
 */
package org.bitspark.android.beans;

/** A channel of a channel list, as the server sends it. */
public class ChannelBean {
    public int id;
    public NameBean name;

    public int getId() {
        return id;
    }

    public NameBean getName() {
        return name;
    }

    /** A name in the server's languages; init is the one to show. */
    public static class NameBean {
        public String init;

        public String getInit() {
            return init;
        }
    }

    /** A group of channels, as listed in a GroupBeanModel: url gives its channel list. */
    public static class TagsBean extends ChannelBean {
        /**
         * ChannelRepository.load overwrites this with the signed url.
         */
        public String url;
        public boolean restricted;

        public boolean isRestrictedAccess() {
            return restricted;
        }
    }
}
