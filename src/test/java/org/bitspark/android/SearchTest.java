/*
 * Robolectric tests of search on the VOD page. The search button toggles search mode and the
 * layout in both layouts, the on-screen keyboard types into the field, and each edit reloads the
 * grid with matching channels. A long press adds or removes a favorite.
 */
package org.bitspark.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vortex.android.tvset.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adapter.GroupAdapter;
import ui.vod.VodFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * AppConfig.wideLayout is static and vodPage(false) leaves it false, so it is restored after
     * each test.
     */
    @After
    public void wideLayout() {
        AppConfig.wideLayout = true;
    }

    /** Clicks the keyboard's key that shows text. */
    private static void key(ViewGroup keyboard, String text) {
        // Recurses into nested rows and clicks every leaf whose text matches; every leaf that is
        // not a group is cast to TextView, so the keyboard's keys must all be TextViews.
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            View child = keyboard.getChildAt(i);
            if (child instanceof ViewGroup) {
                key((ViewGroup) child, text);
            } else if (((TextView) child).getText().toString().equals(text)) {
                child.performClick();
            }
        }
    }

    /**
     * The resource id the drawable was loaded from, as Robolectric's shadow records it, so icons
     * can be compared by resource.
     */
    private static int icon(android.widget.ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSearchButtonTogglesSearchModeInBothLayouts() throws Exception {
        VodFragment vod = AppDriver.vodPage(true);
        vod.searchBtn.performClick();
        assertTrue(VodFragment.searchMode);
        assertEquals(R.mipmap.search_return, icon(vod.searchBtn));
        assertEquals(View.VISIBLE, vod.keyboardLayout.getVisibility());
        // With the keyboard shown the grid drops from 6 to 5 columns; turning search off restores
        // 6.
        assertEquals(5, vod.gridLayoutManager.getSpanCount());
        vod.searchBtn.performClick();
        assertFalse(VodFragment.searchMode);
        assertEquals(R.mipmap.search_icon, icon(vod.searchBtn));
        assertEquals(View.GONE, vod.keyboardLayout.getVisibility());
        assertEquals(6, vod.gridLayoutManager.getSpanCount());
        // Leaving search mode must bring back the normal group list.
        assertArrayEquals(new Integer[]{-10, 1, 2, 3, 4}, ((GroupAdapter) vod.groupView.getAdapter()).groupIds);

        // A second, separate app start in the vertical layout, which uses its own button, icon and
        // label views.
        vod = AppDriver.vodPage(false);
        vod.searchBtnVertical.performClick();
        assertEquals("Back", vod.searchText.getText().toString());
        assertEquals(R.mipmap.search_return, icon(vod.searchIcon));
        vod.searchBtnVertical.performClick();
        assertEquals("Search", vod.searchText.getText().toString());
    }

    @Test
    public void keyboardTypesAndTheGridShowsWhatMatches() throws Exception {
        final VodFragment vod = AppDriver.vodPage(true);
        vod.searchBtn.performClick();
        for (String k : new String[]{"A", "C", "T"}) {
            key(vod.keyboardView, k);
        }
        // Each key goes through the field, so SearchTextWatcher runs for every letter.
        assertEquals("ACT", vod.searchEdit.getText().toString());
        // Waits for the answer to the last query; only two channels are expected to match "ACT".
        assertTrue(AppDriver.await(() -> vod.channelAdapter.getItemCount() == 2));
        assertEquals("Action One", vod.channelAdapter.channels.get(0).getName().getInit());
        // Backspace drops the last letter; delete empties the whole field.
        vod.backspaceBtn.performClick();
        assertEquals("AC", vod.searchEdit.getText().toString());
        vod.deleteBtn.performClick();
        assertEquals("", vod.searchEdit.getText().toString());
        // "ZZ" is expected to match nothing, and the grid is then hidden instead of showing an
        // empty list.
        key(vod.keyboardView, "Z");
        key(vod.keyboardView, "Z");
        assertTrue(AppDriver.await(() -> VodFragment.channelView.getVisibility() == View.GONE));
    }

    @Test
    public void aLongPressAddsAFavoriteAndRemovesItInTheFavoritesGroup() throws Exception {
        final VodFragment vod = AppDriver.vodPage(true);
        // Long-pressing the first channel of the first group adds it to the favorites.
        AppDriver.item(VodFragment.channelView, 0).performLongClick();
        assertEquals("News 24", Spark.favorites.getChannels().get(0).getName().getInit());
        // Level-one item 0 holds groups −10 and −5, so position 1 below is the favorites group.
        AppDriver.item(vod.groupL1View, 0).performClick();
        AppDriver.settle();
        AppDriver.item(vod.groupView, 1).performClick();
        AppDriver.settle();
        assertEquals(1, vod.channelAdapter.getItemCount());
        // In the favorites group the same long press removes the channel, so the grid empties and
        // the favorites hint appears.
        AppDriver.item(VodFragment.channelView, 0).performLongClick();
        AppDriver.settle();
        assertTrue(Spark.favorites.getChannels().isEmpty());
        assertEquals(0, vod.channelAdapter.getItemCount());
        assertEquals(View.VISIBLE, VodFragment.favoriteHint.getVisibility());
    }
}
