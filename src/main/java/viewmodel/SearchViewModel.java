/*
 * A ViewModel outlives its owner's configuration changes, so the search text survives them; it
 * starts as "".
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

/** What the VOD page's search field holds. */
public class SearchViewModel extends ViewModel {
    public String query = "";
}
