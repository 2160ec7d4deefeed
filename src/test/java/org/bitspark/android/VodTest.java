/*
 * Robolectric tests of the VOD page after a login. They cover the level-one and group lists in
 * both layouts, level-one items that switch the group list, the per-group channel cache, and
 * hiding the grid for restricted, empty and empty favorites groups. They also cover focusChannel
 * moving both menus and the keys that move the focus among menu, groups, keyboard and grid.
 */
package org.bitspark.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import org.bitspark.android.beans.ChannelBean;

import adapter.ChannelL1Adapter;
import adapter.GroupAdapter;
import ui.vod.VodFragment;

@RunWith(RobolectricTestRunner.class)
public class VodTest {
    @After
    public void wideLayout() {
        AppConfig.wideLayout = true;
    }

    /**
     * Reads the group ids of whichever group list the active layout uses.
     */
    private static Integer[] groupIds(VodFragment vod) {
        return ((GroupAdapter) (vod.wideLayout ? vod.groupView : vod.groupViewVertical).getAdapter()).groupIds;
    }

    /** Chooses the group at position and waits until its channel list is used. */
    private static void choose(final VodFragment vod, int position) throws Exception {
        AppDriver.item(vod.wideLayout ? vod.groupView : vod.groupViewVertical, position).performClick();
        // Done when the grid is hidden or has items. A group that hides the grid never gets items,
        // so either outcome ends the wait; the result is not checked.
        AppDriver.await(() -> VodFragment.channelView.getVisibility() == View.GONE || vod.channelAdapter.getItemCount() > 0);
    }

    @Test
    public void showsTheGroupsAndTheFirstGroupsChannelsInBothLayouts() throws Exception {
        for (boolean wide : new boolean[]{true, false}) {
            VodFragment vod = AppDriver.vodPage(wide);
            RecyclerView levelOne = wide ? vod.groupL1View : vod.groupL1ViewVertical;
            assertEquals(View.VISIBLE, levelOne.getVisibility());
            // Three level-one items at the start.
            assertEquals(3, levelOne.getAdapter().getItemCount());
            assertArrayEquals(new Integer[]{-10, 1, 2, 3, 4}, groupIds(vod));
            assertEquals("News 24", vod.channelAdapter.channels.get(0).getName().getInit());
            // 6 columns wide, 5 vertical, with search off.
            assertEquals(wide ? 6 : 5, vod.gridLayoutManager.getSpanCount());
        }
    }

    @Test
    public void levelOneGroupsShowTheirGroupsOrPopularAndFavorites() throws Exception {
        final VodFragment vod = AppDriver.vodPage(true);
        AppDriver.item(vod.groupL1View, 2).performClick();
        // Waits for both the channels and the group list to change, since they arrive separately.
        assertTrue(AppDriver.await(() -> vod.channelAdapter.getItemCount() == 2 && groupIds(vod).length == 2));
        // Level-one item 2 holds groups 10 and 11.
        assertArrayEquals(new Integer[]{10, 11}, groupIds(vod));
        assertEquals("Drama Time", vod.channelAdapter.channels.get(0).getName().getInit());
        AppDriver.item(vod.groupL1View, 0).performClick();
        AppDriver.settle();
        // Level-one item 0 holds groups −10 and −5.
        assertArrayEquals(new Integer[]{-10, -5}, groupIds(vod));
        assertEquals("News 24", vod.channelAdapter.channels.get(0).getName().getInit());
    }

    @Test
    public void aGroupLoadsFromTheServerOnceThenFromTheCache() throws Exception {
        VodFragment vod = AppDriver.vodPage(true);
        // The cache key is the group id as a string; position 2 in {−10, 1, 2, 3, 4} is group 2,
        // which is not cached before it is chosen.
        assertNull(VodFragment.channelCache.getIfPresent("2"));
        choose(vod, 2);
        List<ChannelBean> cached = VodFragment.channelCache.getIfPresent("2");
        // assertSame checks that the adapter holds the cached list itself.
        assertSame(cached, vod.channelAdapter.channels);
        assertEquals(2, cached.size());
        choose(vod, 1);
        choose(vod, 2);
        // Choosing group 2 again after group 1 reuses that same list, so no second load replaced
        // it.
        assertSame(cached, vod.channelAdapter.channels);
    }

    @Test
    public void restrictedEmptyAndEmptyFavoritesGroupsHideTheGrid() throws Exception {
        VodFragment vod = AppDriver.vodPage(true);
        // Position 4 is group 4, which is expected to hide the grid as an empty group.
        choose(vod, 4);
        assertEquals(View.GONE, VodFragment.channelView.getVisibility());
        choose(vod, 1);
        assertTrue(AppDriver.await(() -> VodFragment.channelView.getVisibility() == View.VISIBLE));
        // Position 3 is group 3, the restricted one, chosen four times; settle lets each toast
        // post.
        for (int i = 0; i < 4; i++) {
            choose(vod, 3);
            AppDriver.settle();
        }
        assertEquals(View.GONE, VodFragment.channelView.getVisibility());
        assertEquals("This group is restricted", ShadowToast.getTextOfLatestToast());
        // Counts toasts since logIn last reset them: four choices of the restricted group give
        // three toasts in all.
        assertEquals(3, ShadowToast.shownToastCount());
        // Switches to level-one item 0, where position 1 is the empty favorites group, which shows
        // its hint.
        AppDriver.item(vod.groupL1View, 0).performClick();
        AppDriver.settle();
        choose(vod, 1);
        assertEquals(View.VISIBLE, VodFragment.favoriteHint.getVisibility());
    }

    @Test
    public void focusChannelMovesBothMenusToTheGroup() throws Exception {
        VodFragment vod = AppDriver.vodPage(true);
        // 11 is a group id: the result expected is level-one item 2 selected and group 11 at
        // position 1 of its list.
        vod.focusChannel(11);
        // The menus move in posted steps, so the looper clock is advanced 600 ms before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, ((ChannelL1Adapter) vod.groupL1View.getAdapter()).selectedPosition);
        assertArrayEquals(new Integer[]{10, 11}, groupIds(vod));
        assertEquals(1, ((GroupAdapter) vod.groupView.getAdapter()).selectedPosition);
    }

    @Test
    public void keysMoveTheFocusBetweenTheMenuGroupsAndGrid() throws Exception {
        VodFragment vod = AppDriver.vodPage(true);
        Spark spark = (Spark) vod.getActivity();
        View vodTab = spark.findViewById(com.vortex.android.tvset.R.id.vod_tab);
        // LEFT from the search button goes to the VOD tab and must be reported as used.
        assertTrue(AppDriver.press(vod.searchBtn, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vodTab.isFocused());
        // UP on the first grid item moves the focus into the group list.
        AppDriver.press(AppDriver.item(VodFragment.channelView, 0), KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(vod.groupView.hasFocus());
        assertTrue(AppDriver.press(AppDriver.item(vod.groupView, 0), KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vodTab.isFocused());
        vod.groupView.requestFocus();
        // The first key of the keyboard's second row is at its left edge, so LEFT leaves for the
        // menu.
        assertTrue(AppDriver.press(((ViewGroup) vod.keyboardView.getChildAt(1)).getChildAt(0), KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vodTab.isFocused());
        vod.groupView.requestFocus();
        // BACK on the keyboard reaches onBackDownPressed, which also ends with the VOD tab
        // focused.
        AppDriver.press(vod.keyboardView, KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vodTab.isFocused());
        choose(vod, 4);
        // After choosing group 4 the grid is hidden; DOWN from the groups must still be consumed
        // rather than move the focus elsewhere.
        assertTrue(vod.onKey(vod.groupView, KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        // A touch-up on the search button, not only a click, must turn search mode on.
        vod.searchBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(VodFragment.searchMode);
    }
}
