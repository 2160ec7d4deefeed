/*
 * Feeds each edit of the search field into the page's SearchViewModel. Only while
 * VodFragment.searchMode is set, it also reloads the channel list with the field's text as the
 * query. The before-change and on-change hooks do nothing.
 */
package ui.vod;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;

import auth.AuthHolder;
import codec.StringDecoder;

/** Searches the server's channels (group -20) for what the search field holds, while search mode is on. */
public class SearchTextWatcher implements TextWatcher {
    private final VodFragment fragment;

    public SearchTextWatcher(VodFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stored on every edit, in search mode or not, so the view model always holds the field's
        // latest text.
        fragment.searchViewModel.query = s.toString();
        if (VodFragment.searchMode) {
            // Only the base channel-list address and group -20 go through AuthHolder.sign. The
            // query is appended after signing and URI-encoded, so a space or & in it cannot split
            // the parameters.
            fragment.loadChannels(-20, AuthHolder.sign(AuthHolder.getBaseUrl(AuthHolder.UrlKey.CHANNEL_LIST)
                    + StringDecoder.a("") + "-20") + "&q=" + Uri.encode(fragment.searchViewModel.query));
        }
    }
}
