/*
 * Shows channels as a grid under a two-level group menu, with a search mode that adds an on-screen
 * keyboard and narrows the grid to 5 columns. onCreateView chooses once between a wide layout (two
 * horizontal menus, 6 columns) and a narrow one (vertical level-one list, 5 columns), then wires
 * every control to this fragment's listeners. refreshAdapters builds the menu adapters from
 * ChannelRepository and loads the first group. loadChannels takes channels from favorites or a
 * 60-minute cache, or fetches them with OkGo, and drops any answer whose group is no longer
 * currentGroupId. Adapters reach the fragment through mainHandler messages 0 to 3, while onKey,
 * onFocusChange, onClick and onTouch steer D-pad focus among the menus, the search button, the
 * edit field and the keyboard.
 */
package ui.vod;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mars.xlog.Log;
import com.vortex.android.tvset.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bitspark.android.AppConfig;
import org.bitspark.android.Navigation.FocusSource;
import org.bitspark.android.NetConfig;
import org.bitspark.android.Spark;
import org.bitspark.android.SpkApplication;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.Group;
import org.bitspark.android.beans.GroupBeanModel;
import org.bitspark.android.keyboard.custom.MyKeyBoardView;
import org.bitspark.android.view.CircularProgressBar;

import adapter.BaseChannelAdapter;
import adapter.ChannelAdapter;
import adapter.ChannelL1Adapter;
import adapter.ChannelL1VerticalAdapter;
import adapter.GroupAdapter;
import adapter.SpacingDecoration;
import util.DebugConfig;
import auth.AuthHolder;
import data.ChannelRepository;
import decoration.ItemOffsets;
import listener.FavoriteListener;
import codec.StringDecoder;
import task.RequestTask;
import util.Strings;
import viewmodel.SearchViewModel;

/**
 * Registers itself as key, focus, click and touch listener on most views, so this one instance
 * handles all navigation in the screen; keys it does not consume go on to BaseFragment.onKey.
 */
public class VodFragment extends BaseFragment implements View.OnKeyListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so every instance and outside code share the last inflated grid; loadChannels
     * returns at once while it is still null, before the first onCreateView.
     */
    public static RecyclerView channelView;
    /**
     * Made visible only when the favorites group (-5) turns out empty, and hidden whenever a grid
     * is shown.
     */
    public static RelativeLayout favoriteHint;
    /**
     * Reassigned each time a VodFragment is constructed; the group and level-one adapters receive
     * it and post messages 0 to 3 to it, handled on the main looper.
     */
    public static Handler mainHandler;
    /**
     * Channel lists keyed by the group id as a String; built anew in onCreateView with at most 200
     * entries, each expiring 60 minutes after being written.
     */
    public static Cache<String, List<ChannelBean>> channelCache;
    public static final String TAG = StringDecoder.a("");
    /**
     * Set just before requestMenuFocus in onKey, recording which control sent focus to the menu;
     * toggleSearch sets KEYBOARD when search mode ends.
     */
    public static FocusSource focusSource = FocusSource.SEARCH_BUTTON;
    /**
     * Static and read by loadChannels and updateLayoutMode: while true the grid uses 5 spans and
     * the keyboard panel is shown.
     */
    public static boolean searchMode = false;
    /**
     * Counts restricted-group toasts shown so far; static, so the cap from
     * AppConfig.restrictedHintLimit holds across fragment instances.
     */
    public static int restrictedHintCount = 0;
    public View rootView;
    public RecyclerView groupL1View;
    public RecyclerView groupView;
    public RecyclerView groupL1ViewVertical;
    public RecyclerView groupViewVertical;
    public ChannelL1Adapter groupL1Adapter;
    public ChannelL1VerticalAdapter groupL1AdapterVertical;
    public GroupAdapter groupAdapter;
    public ChannelAdapter channelAdapter;
    public GridLayoutManager gridLayoutManager;
    public RelativeLayout vodMenu;
    public CircularProgressBar loadingProgress;
    public LinearLayout keyboardLayout;
    public ImageButton searchBtn;
    public FrameLayout searchBtnVertical;
    public ImageView searchIcon;
    public TextView searchText;
    public ImageButton backspaceBtn;
    public ImageButton deleteBtn;
    public EditText searchEdit;
    public MyKeyBoardView keyboardView;
    /**
     * Decided once in onCreateView; it picks the layout file, the set of menu views that is
     * visible, and the default column count.
     */
    public boolean wideLayout;
    public RelativeLayout l1Menu;
    public RelativeLayout l1MenuVertical;
    public SearchViewModel searchViewModel;
    /**
     * refreshAdapters does nothing until onResume has set this.
     */
    public boolean resumed = false;
    /**
     * Id of the group most recently passed to loadChannels; a network result for any other id is
     * thrown away, and volatile makes the latest write visible to other threads.
     */
    public volatile int currentGroupId = 0;
    /**
     * Appended to every network URL in loadChannels when non-empty; setSearchType picks it, and
     * type 0 or an unknown type leaves it empty.
     */
    public String queryPrefix;
    public HashSet<String> favoriteGroupIds;
    /**
     * Cancelled in onDestroyView if it has not finished.
     */
    public RequestTask requestTask;

    public VodFragment() {
        // Built on the main looper, so each case below may touch views directly even when the
        // sender posts from another thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent after a favorite is removed: arg1 is its adapter position, and the list
                    // is reloaded from Spark.favorites so that the grid matches the stored
                    // favorites.
                    case 0: {
                        int position = msg.arg1;
                        Log.i(StringDecoder.a(""), "" + position);
                        channelAdapter.channels = Spark.favorites.getChannels();
                        channelAdapter.notifyItemRemoved(position);
                        channelAdapter.notifyDataSetChanged();
                        break;
                    }
                    // Rebuilds the menus and reloads the first group through refreshAdapters,
                    // which also applies its resumed and activity checks.
                    case 1: {
                        Log.i(StringDecoder.a(""), StringDecoder.a(""));
                        refreshAdapters();
                        break;
                    }
                    // The Bundle carries a set of level-one ids; every tag of each matching
                    // GroupBeanModel becomes a Group keyed by its tag id. For example, a matching
                    // model with tags 12 and 15 yields entries 12 and 15.
                    case 2: {
                        HashSet<?> groupIds = (HashSet<?>) msg.getData().getSerializable(StringDecoder.a(""));
                        Log.i(StringDecoder.a(""), StringDecoder.a("") + groupIds);
                        SparseArray<Group> groups = new SparseArray<>();
                        // With no set in the Bundle, groups stays empty and the fallback below is
                        // skipped, so an empty group adapter is installed.
                        if (groupIds != null) {
                            for (GroupBeanModel model : ChannelRepository.groupModels) {
                                if (groupIds.contains(model.group_id)) {
                                    for (ChannelBean.TagsBean tag : model.items) {
                                        Group group = new Group();
                                        group.name = tag.getName().getInit();
                                        group.id = tag.getId();
                                        group.url = tag.url;
                                        group.restrictedAccess = tag.isRestrictedAccess();
                                        groups.put(group.id, group);
                                    }
                                }
                            }
                            // 没有匹配的分组时, 使用热门与收藏
                            if (groups.size() == 0) {
                                // SparseArray keeps its keys in ascending order, so -10 (popular)
                                // comes before -5 (favorites).
                                Group popular = new Group();
                                popular.name = SpkApplication.getInstance().getString(R.string.Popular);
                                popular.id = -10;
                                groups.put(-10, popular);
                                Group favorites = new Group();
                                favorites.name = SpkApplication.getInstance().getString(R.string.Favorites);
                                favorites.id = -5;
                                groups.put(-5, favorites);
                            }
                        }
                        // swapAdapter with false keeps the current item views for reuse, so only
                        // the visible menu of the current layout is swapped.
                        GroupAdapter adapter = new GroupAdapter(groups, getActivity(), mainHandler);
                        adapter.callback = new VodCallback(VodFragment.this, VodCallback.GROUPS);
                        Log.i(TAG, StringDecoder.a("") + groups.size() + StringDecoder.a("") + groups);
                        if (wideLayout) {
                            groupView.swapAdapter(adapter, false);
                        } else {
                            groupViewVertical.swapAdapter(adapter, false);
                        }
                        // The first id is loaded with an empty URL, so loadChannels finds the URL
                        // itself: the signed popular URL for -10, or a channel URL from
                        // ChannelRepository otherwise.
                        Integer[] ids = adapter.groupIds;
                        if (ids != null && ids.length > 0) {
                            loadChannels(ids[0], "");
                        }
                        break;
                    }
                    case 3: {
                        // arg1 is the clicked group id and obj its URL; for -20 the URL in obj is
                        // ignored and a signed channel-list URL ending in -20 is built in its
                        // place.
                        int groupId = msg.arg1;
                        String url = (String) msg.obj;
                        if (groupId == -20) {
                            loadChannels(-20, AuthHolder.sign(AuthHolder.getBaseUrl(AuthHolder.UrlKey.CHANNEL_LIST) + StringDecoder.a("") + "-20"));
                        } else {
                            loadChannels(groupId, url);
                        }
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // queryPrefix starts empty until onCreateView calls setSearchType.
        queryPrefix = "";
        favoriteGroupIds = new HashSet<>();
        requestTask = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Scoped to the activity, so fragments of the same activity get the same SearchViewModel
        // instance.
        searchViewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);
        // A missing debug value gives type 0, which leaves queryPrefix empty.
        setSearchType(DebugConfig.getInt(StringDecoder.a(""), 0));
        // 横屏模式每行6列, 竖屏(移动端)模式每行5列
        if (DebugConfig.contains(StringDecoder.a(""))) {
            wideLayout = DebugConfig.getBoolean(StringDecoder.a(""), false);
        } else {
            wideLayout = AppConfig.wideLayout;
        }
        AppConfig.columnCount = wideLayout ? 6 : 5;
        if (wideLayout) {
            // Inflated with no parent, so the container passed in is not used for the root's
            // layout params.
            rootView = inflater.inflate(R.layout.fragment_vod, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_vod_v, null);
        }
        vodMenu = rootView.findViewById(R.id.vod_menu);
        vodMenu.setOnKeyListener(this);
        ItemOffsets itemOffsets = new ItemOffsets(0, 0, 0, 0);

        groupL1View = rootView.findViewById(R.id.groupL1_rview);
        groupView = rootView.findViewById(R.id.group_rview);
        groupL1ViewVertical = rootView.findViewById(R.id.groupL1_rview_v);
        groupViewVertical = rootView.findViewById(R.id.group_rview_v);
        l1Menu = rootView.findViewById(R.id.l1menu);
        l1MenuVertical = rootView.findViewById(R.id.l1menu_v);
        channelView = rootView.findViewById(R.id.channel_rview);
        // Must run after wideLayout is set and all menu views are found, because it branches on
        // wideLayout and touches both view sets.
        setupRecyclerViews();

        // The column count comes from the value set above; updateLayoutMode later switches it
        // between 5 and this count.
        gridLayoutManager = new GridLayoutManager(getContext(), AppConfig.columnCount, GridLayoutManager.VERTICAL, false);
        channelView.addItemDecoration(itemOffsets);
        channelView.setLayoutManager(gridLayoutManager);

        channelView.setOnFocusChangeListener(this);
        // Both the wide and the narrow menu views get the key listener; only one set is visible,
        // so onKey compares ids against both.
        groupView.setOnKeyListener(this);
        groupL1View.setOnKeyListener(this);

        groupViewVertical.setOnKeyListener(this);
        groupL1ViewVertical.setOnKeyListener(this);

        channelView.setOnKeyListener(this);
        loadingProgress = rootView.findViewById(R.id.loading_progress);

        favoriteHint = rootView.findViewById(R.id.favorite_hint);
        favoriteHint.setVisibility(View.GONE);

        searchBtn = rootView.findViewById(R.id.searchBtn);
        searchBtn.setOnKeyListener(this);
        searchBtn.setOnClickListener(this);
        searchBtn.setOnTouchListener(this);

        backspaceBtn = rootView.findViewById(R.id.backspace_btn);
        backspaceBtn.setOnKeyListener(this);
        backspaceBtn.setOnClickListener(this);
        backspaceBtn.setOnTouchListener(this);

        deleteBtn = rootView.findViewById(R.id.delete_btn);
        deleteBtn.setOnKeyListener(this);
        deleteBtn.setOnClickListener(this);
        deleteBtn.setOnTouchListener(this);

        /** 移动端布局使用文字和图标标识按钮, 不同于iptv*/
        searchBtnVertical = rootView.findViewById(R.id.searchBtn_v);
        searchIcon = rootView.findViewById(R.id.img_search);
        searchText = rootView.findViewById(R.id.tv_search);

        searchBtnVertical.setOnKeyListener(this);
        searchBtnVertical.setOnClickListener(this);
        searchBtnVertical.setOnTouchListener(this);

        keyboardView = rootView.findViewById(R.id.keyboardView);
        searchEdit = rootView.findViewById(R.id.searchET);
        searchEdit.setOnKeyListener(this);
        keyboardView.setOnKeyListener(this);
        // Keyboard keys type into searchEdit, and the key listener, text watcher and back-press
        // callback feed keyboard and text events back to this fragment.
        keyboardView.setOnKeyClickListener(new KeyboardKeyListener(this));
        keyboardView.setEditText(searchEdit);
        keyboardView.setOnBackDownPressedListener(new VodCallback(this, VodCallback.KEYBOARD));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        keyboardLayout = rootView.findViewById(R.id.keyboard_layout);

        // Needs gridLayoutManager, keyboardLayout and l1MenuVertical, which are all assigned
        // above, so it has to stay after them.
        updateLayoutMode();
        // 构建频道列表缓存
        channelCache = CacheBuilder.newBuilder().maximumSize(200).expireAfterWrite(60, TimeUnit.MINUTES).build();
        // Forces landscape for both the wide and the narrow layout.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return rootView;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Cancels a running request task when the view goes away; a finished or missing task is
        // left alone.
        if (requestTask != null && !requestTask.isDone()) {
            requestTask.cancel();
        }
    }

    @Override
    public void onPause() {
        Log.i(StringDecoder.a(""), StringDecoder.a(""));
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(StringDecoder.a(""), StringDecoder.a(""));
        super.onResume();
        // Setting this lets refreshAdapters start building the menus.
        resumed = true;
    }

    /**
     * Returns true for a group with no tag in ChannelRepository or with an unrestricted tag;
     * opening such a group also clears Spark.restrictedUnlocked, so an unlock lasts only until an
     * unrestricted group is shown.
     */
    public final boolean isChannelAccessible(int groupId) {

        ChannelBean.TagsBean tags = ChannelRepository.findTag(groupId);
        boolean accessible = tags != null ? !tags.isRestrictedAccess() : true;
        if (accessible) {
            if (Spark.restrictedUnlocked) {
                Spark.restrictedUnlocked = false;
            }
            return accessible;
        } else {
            // A restricted group passes only while the unlock flag is set; otherwise the grid is
            // hidden, focus may move back to the group row, and false is returned.
            if (Spark.restrictedUnlocked) {
                return true;
            }
            // Focus is moved unless keepFocus is set while the grid lacks focus, so a grid that
            // holds focus never keeps it after being hidden.
            if (!Spark.keepFocus || channelView.hasFocus()) {
                // 焦点移回分组列表
                if (wideLayout) {
                    groupView.requestFocus();
                } else {
                    groupViewVertical.requestFocus();
                }
                focusSource = FocusSource.GROUPS;
            }
            channelView.setVisibility(View.GONE);
            // Example: with a limit of 3, the first three restricted clicks show a toast and later
            // clicks are silent until the static counter resets.
            if (restrictedHintCount < AppConfig.restrictedHintLimit) {
                restrictedHintCount++;
                Spark.showToast(R.string.Click_Restricted_Group);
            }
        }
        Log.i(TAG, StringDecoder.a(""));
        return accessible;
    }

    /**
     * Finds the tag id in ChannelRepository.groupModels: level1Id counts the models before the one
     * holding it, and level2Index is its index in that model's items. An id that is not found
     * leaves the sentinel -65535, and nothing happens.
     */
    public void focusChannel(int id) {
        int level1Id = 0;
        int level2Index = -65535;
        for (GroupBeanModel group : ChannelRepository.groupModels) {
            int index = 0;
            for (ChannelBean.TagsBean channel : group.items) {
                if (channel.getId() == id) {
                    level2Index = index;
                    break;
                }
                index++;
            }
            if (level2Index != -65535) {
                break;
            }
            level1Id++;
        }
        if (level2Index == -65535) {
            return;
        }
        // The level-one selection is the model index plus one. For example, a tag at items index 3
        // of the second model gives selectedPosition 2 and group index 3.
        level1Id++;
        /** 当前位置定位到组列表(一级, 二级) */
        final int finalLevel2Index = level2Index;

        if (wideLayout) {
            // Selects the level-one entry and clicks it, then focuses the group row; the two
            // delayed runnables then act on whatever adapter the row holds at that moment.
            groupL1View.requestFocusFromTouch();
            groupL1Adapter.selectedPosition = level1Id;
            groupL1View.performClick();
            groupView.requestFocus();
            groupView.requestFocusFromTouch();
            /** 组初始化定位位置到0(第一个)*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GroupAdapter adapter1 = (GroupAdapter) groupView.getAdapter();
                    int levelAdapterPosition = adapter1.selectedPosition;
                    adapter1.selectedPosition = 0;
                    adapter1.focusedPosition = 0;
                    adapter1.notifyItemChanged(0);
                    adapter1.notifyItemChanged(levelAdapterPosition);
                }
            }, 100);
            /** 组重定位到当前分组位置 */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupView.requestFocus();
                    groupView.requestFocusFromTouch();

                    GroupAdapter adapter2 = (GroupAdapter) groupView.getAdapter();
                    int levelAdapterPosition = adapter2.selectedPosition;
                    adapter2.selectedPosition = finalLevel2Index;
                    adapter2.notifyItemChanged(adapter2.selectedPosition);
                    adapter2.recyclerView.scrollToPosition(adapter2.selectedPosition);

                    adapter2.notifyItemChanged(finalLevel2Index);
                    adapter2.notifyItemChanged(levelAdapterPosition);
                }
            }, 500);

        } else {
            //竖屏模式之一级分组列表

            groupL1ViewVertical.requestFocusFromTouch();
            groupL1AdapterVertical.selectedPosition = level1Id;
            groupL1ViewVertical.performClick();
            groupViewVertical.requestFocus();
            groupViewVertical.requestFocusFromTouch();
            /** 组初始化定位位置到0(第一个)*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GroupAdapter adapter1 = (GroupAdapter) groupViewVertical.getAdapter();
                    int levelAdapterPosition = adapter1.selectedPosition;
                    adapter1.selectedPosition = 0;
                    adapter1.focusedPosition = 0;
                    adapter1.notifyItemChanged(0);
                    adapter1.notifyItemChanged(levelAdapterPosition);
                }
            }, 100);
            /** 组重定位到当前分组位置 */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupViewVertical.requestFocus();
                    groupViewVertical.requestFocusFromTouch();

                    GroupAdapter adapter2 = (GroupAdapter) groupViewVertical.getAdapter();
                    int levelAdapterPosition = adapter2.selectedPosition;
                    adapter2.selectedPosition = finalLevel2Index;
                    adapter2.notifyItemChanged(adapter2.selectedPosition);
                    adapter2.recyclerView.scrollToPosition(adapter2.selectedPosition);
                    adapter2.notifyItemChanged(finalLevel2Index);
                    adapter2.notifyItemChanged(levelAdapterPosition);
                }
            }, 500);

        }
    }

    /**
     * Sends message 105 to Spark.mainHandler and always returns true, so key handlers can return
     * its result to consume the key.
     */
    public final boolean requestMenuFocus() {
        Log.i(TAG, StringDecoder.a(""));
        Spark.mainHandler.sendEmptyMessage(105);
        return true;
    }

    /**
     * Rebuilds the level-one and group adapters from ChannelRepository and shows the menu set of
     * the current layout, then loads the first group; it stops early before onResume or when
     * detached from the activity.
     */
    public void refreshAdapters() {
        Log.i(TAG, StringDecoder.a(""));
        if (!resumed) {
            Log.i(TAG, StringDecoder.a(""));
            return;
        }
        if (getActivity() == null) {
            Log.i(TAG, StringDecoder.a(""));
            return;
        }
        updateLayoutMode();
        //Wait page is ready
        if (groupL1View != null && groupView != null &&
                groupL1ViewVertical != null && groupViewVertical != null &&
                ChannelRepository.groups != null && ChannelRepository.groups.size() != 0) {

            // If building an adapter throws, the exception is only printed, and the fields keep
            // their previous adapters, which are set below.
            try {
                groupL1Adapter = new ChannelL1Adapter(ChannelRepository.levelOneGroups, getActivity(), mainHandler);
                groupL1Adapter.callback = new VodCallback(this, VodCallback.GROUPS);

                groupL1AdapterVertical = new ChannelL1VerticalAdapter(ChannelRepository.levelOneGroups, getActivity(), mainHandler);
                groupL1AdapterVertical.callback = new VodCallback(this, VodCallback.GROUPS);

                groupAdapter = new GroupAdapter(ChannelRepository.groups, getActivity(), mainHandler);
                groupAdapter.callback = new VodCallback(this, VodCallback.GROUPS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (wideLayout) {
                l1MenuVertical.setVisibility(View.GONE);
                groupViewVertical.setVisibility(View.GONE);
                l1Menu.setVisibility(View.VISIBLE);
                groupView.setVisibility(View.VISIBLE);

                groupL1View.setVisibility(View.VISIBLE);
                groupL1ViewVertical.setVisibility(View.VISIBLE);

                groupL1View.setAdapter(groupL1Adapter);
                groupView.setAdapter(groupAdapter);
            } else {
                l1MenuVertical.setVisibility(View.VISIBLE);
                l1Menu.setVisibility(View.GONE);
                groupViewVertical.setVisibility(View.VISIBLE);
                groupView.setVisibility(View.GONE);

                groupL1ViewVertical.setVisibility(View.VISIBLE);
                groupL1View.setVisibility(View.GONE);

                groupL1ViewVertical.setAdapter(groupL1AdapterVertical);
                groupViewVertical.setAdapter(groupAdapter);

            }
            if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
                loadingProgress.setVisibility(View.GONE);
            }
            // A first id of 0 or more loads with an empty URL. Any negative first id, for example
            // -5, loads the popular group -10 with a signed URL instead.
            if (groupAdapter != null && groupAdapter.groupIds != null && groupAdapter.groupIds.length > 0) {
                if (groupAdapter.groupIds[0] > -1) {
                    loadChannels(groupAdapter.groupIds[0], "");
                } else {
                    String popularUrl = AuthHolder.sign(AuthHolder.getBaseUrl(AuthHolder.UrlKey.CHANNEL_LIST) + StringDecoder.a("") + "-10");
                    loadChannels(-10, popularUrl);
                }
            }
        }
    }

    /**
     * Shows the channels of groupId. The favorites group and cache hits are shown at once;
     * otherwise the grid is emptied and the list is fetched, using url or, when it is empty, a URL
     * derived from groupId.
     */
    public final void loadChannels(final int groupId, String url) {
        if (channelView == null) {
            return;
        }
        // Written before any lookup, so a network callback from an earlier call sees a different
        // id and drops its result.
        currentGroupId = groupId;
        Log.i(TAG, StringDecoder.a("") + groupId + StringDecoder.a("") + url + "]");

        List<ChannelBean> channels;
        if (groupId == -5) {
            // 收藏组直接取收藏列表, 其余分组从缓存获取
            channels = Spark.favorites.getChannels();
        } else {
            // 缓存查找
            channels = channelCache.getIfPresent(String.valueOf(groupId));
        }
        if (channels != null) {
            /** Ignore the result if another group was requested meanwhile */
            if (groupId != currentGroupId) {
                loadingProgress.setVisibility(View.GONE);
                return;
            }
            // An empty list hides the grid and leaves the previous adapter in place; only the
            // favorites group also shows the hint.
            if (channels.isEmpty()) {
                channelView.setVisibility(View.GONE);
                if (groupId == -5) {
                    favoriteHint.setVisibility(View.VISIBLE);
                }
            } else {
                Log.i(TAG, StringDecoder.a("") + channels.size());
                if (isChannelAccessible(groupId)) {
                    // If the adapter constructor throws, the previous channelAdapter is set
                    // instead.
                    try {
                        channelAdapter = new ChannelAdapter(channels, getActivity(), groupId);
                        if (searchMode) {
                            channelAdapter.spanCount = 5;
                        }
                        channelAdapter.callback = new VodCallback(this, VodCallback.CHANNELS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    favoriteHint.setVisibility(View.GONE);
                    channelView.setAdapter(channelAdapter);
                    Log.i(TAG, StringDecoder.a("") + groupId);
                    // Only the favorites grid gets a FavoriteListener; any other group clears it,
                    // so an adapter reused after a failed construction carries none.
                    if (groupId == -5) {
                        channelAdapter.favoriteListener = new FavoriteListener(this);
                    } else {
                        channelAdapter.favoriteListener = null;
                    }
                    if (channelView.getVisibility() == View.GONE) {
                        channelView.setVisibility(View.VISIBLE);
                    }
                    // Setting no item animator stops change animations when the adapter is
                    // replaced.
                    channelView.setItemAnimator(null);
                }
            }
            loadingProgress.setVisibility(View.GONE);
        } else {
            // 缓存未命中, 从网络加载
            if (channelAdapter != null) {
                if (channelAdapter.loadTask != null) {
                    StringDecoder.a("");
                    channelAdapter.loadTask.cancel(true);
                    StringDecoder.a("");
                }
                channelAdapter.channels = new ArrayList<>();
                channelAdapter.notifyDataSetChanged();
            }
            // With no URL given, -10 gets the signed popular URL. Any other group takes the URL of
            // its item with the smallest id, and url stays empty when no model matches.
            if (TextUtils.isEmpty(url)) {
                if (groupId == -10) {
                    url = AuthHolder.sign(AuthHolder.getBaseUrl(AuthHolder.UrlKey.CHANNEL_LIST) + StringDecoder.a("") + "-10");
                } else {
                    // Returns with the grid already cleared and no request sent.
                    if (ChannelRepository.groupModels == null) {
                        return;
                    }
                    url = "";
                    for (GroupBeanModel group : ChannelRepository.groupModels) {
                        if (group.group_id != groupId) continue;
                        // 取组内id最小的频道地址
                        int urlId = group.items.get(0).getId();
                        for (ChannelBean.TagsBean channel : group.items) {
                            if (urlId >= channel.getId()) {
                                urlId = channel.getId();
                                url = channel.url;
                            }
                        }
                        break;
                    }
                }
            }
            // The prefix is appended with a separator chosen by whether url contains a given
            // marker string.
            if (!Strings.isEmpty(queryPrefix)) {
                if (url.contains(StringDecoder.a(""))) {
                    url += StringDecoder.a("") + queryPrefix;
                } else {
                    url += StringDecoder.a("") + queryPrefix;
                }
            }
            Log.i(TAG, StringDecoder.a("") + url);
            loadingProgress.setVisibility(View.VISIBLE);

            try {
                // Cancelling earlier requests tagged with this fragment means only the newest
                // fetch runs; the currentGroupId check in onSuccess covers any answer that still
                // arrives.
                OkGo.getInstance().cancelTag(VodFragment.this);

                // Replaces one header with NetConfig.clientHeader and disables OkGo's own cache
                // for this request.
                OkGo.<String>get(url).removeHeader(StringDecoder.a("")).headers(StringDecoder.a(""), NetConfig.clientHeader)
                        .tag(VodFragment.this)
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.i(StringDecoder.a(""), StringDecoder.a("") + response.body().length());
                                String data = response.body();
                                if (groupId == currentGroupId) {
                                    if (data.isEmpty()) {
                                        channelView.setVisibility(View.GONE);
                                        if (groupId == -5) {
                                            favoriteHint.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (isChannelAccessible(groupId)) {
                                            try {
                                                channelAdapter = new ChannelAdapter(data, getActivity(), groupId);
                                                if (searchMode) {
                                                    channelAdapter.spanCount = 5;
                                                }
                                                channelAdapter.callback = new VodCallback(VodFragment.this, VodCallback.CHANNELS);
                                            } catch (Exception e) {
                                                Log.i(TAG, e.toString());
                                            }
                                            favoriteHint.setVisibility(View.GONE);
                                            channelView.setAdapter(channelAdapter);
                                            if (channelView.getVisibility() == View.GONE) {
                                                channelView.setVisibility(View.VISIBLE);
                                            }
                                            channelView.setItemAnimator(null);
                                        }
                                    }
                                }
                                loadingProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Response<String> response) {
                                loadingProgress.setVisibility(View.GONE);
                                Log.i(StringDecoder.a(""), StringDecoder.a("") + response.getException().toString());
                            }

                            @Override
                            public void onCacheSuccess(Response<String> response) {
                                Log.i(StringDecoder.a(""), StringDecoder.a(""));
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingProgress.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                Log.i(TAG, StringDecoder.a(""));
            }
        }
    }

    /**
     * Wide layout hands focus back to the main menu through message 105; narrow layout focuses the
     * search button in search mode, or else the level-one list.
     */
    public void restoreFocus() {
        Log.i(TAG, StringDecoder.a(""));
        if (wideLayout) {
            Spark.mainHandler.sendEmptyMessage(105);
        } else if (searchMode) {
            searchBtnVertical.requestFocus();
            searchBtnVertical.requestFocusFromTouch();
        } else {
            groupL1ViewVertical.requestFocus();
        }
    }


    /**
     * Applies searchMode to the grid: 5 spans and a 30 px left margin with the keyboard shown, or
     * AppConfig.columnCount spans with the keyboard hidden and a layout-dependent margin. Any
     * adapter on channelView must extend BaseChannelAdapter because of the cast.
     */
    public final void updateLayoutMode() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) channelView.getLayoutParams();
        if (searchMode) {
            gridLayoutManager.setSpanCount(5);
            if (channelView.getAdapter() != null) {
                ((BaseChannelAdapter) channelView.getAdapter()).spanCount = 5;
                channelView.getAdapter().notifyDataSetChanged();
            }
            keyboardLayout.setVisibility(View.VISIBLE);
            keyboardLayout.setFocusable(true);
            layoutParams.leftMargin = 30;
            channelView.setLayoutParams(layoutParams);
            l1MenuVertical.setBackgroundResource(R.color.transparency);
        } else {
            gridLayoutManager.setSpanCount(AppConfig.columnCount);
            if (channelView.getAdapter() != null) {
                ((BaseChannelAdapter) channelView.getAdapter()).spanCount = AppConfig.columnCount;
                channelView.getAdapter().notifyDataSetChanged();
            }
            keyboardLayout.setVisibility(View.GONE);
            keyboardLayout.setFocusable(false);
            if (!wideLayout) {
                // Example: a level-one list 200 px wide gives a margin of 230. A width given as
                // MATCH_PARENT (-1) or WRAP_CONTENT (-2) gives 29 or 28 instead.
                layoutParams.leftMargin = 30 + l1MenuVertical.getLayoutParams().width;
                channelView.setLayoutParams(layoutParams);
            } else {
                layoutParams.leftMargin = 90;
                channelView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Flips searchMode, swaps the search icon and label, clears ChannelRepository and rebuilds
     * through refreshAdapters. The keyboard panel and span count change only if refreshAdapters
     * gets past its resumed and activity checks.
     */
    public final void toggleSearch() {
        if (!searchMode) {
            searchMode = true;
            if (wideLayout) {
                searchBtn.setImageResource(R.mipmap.search_return);
                // In search mode, D-pad down from the wide group row goes to the keyboard panel
                // instead of the grid.
                groupView.setNextFocusDownId(R.id.keyboard_layout);
            } else {
                searchIcon.setImageResource(R.mipmap.search_return);
                searchText.setText(getString(R.string.Back));
            }
            ChannelRepository.reset();
            refreshAdapters();
        } else {
            searchMode = false;
            if (wideLayout) {
                searchBtn.setImageResource(R.mipmap.search_icon);
                /** 向下按键时, 当前组级位置定位到频道列表 */
                groupView.setNextFocusDownId(R.id.channel_rview);
            } else {
                searchIcon.setImageResource(R.mipmap.search_icon);
                searchText.setText(getString(R.string.Search));
            }
            ChannelRepository.reset();
            refreshAdapters();
            // Leaving search mode records the keyboard as the focus source.
            focusSource = FocusSource.KEYBOARD;
        }
    }

    public void setMenuVisibility(int visibility) {
        // May be called before onCreateView, when vodMenu is still null.
        if (vodMenu != null) {
            vodMenu.setVisibility(visibility);
        }
    }

    /**
     * Types 1 to 3 select one of three query prefixes; any other value clears it, so no prefix is
     * appended to URLs.
     */
    public void setSearchType(int type) {
        switch (type) {
            case 1:
                queryPrefix = StringDecoder.a("");
                break;
            case 2:
                queryPrefix = StringDecoder.a("");
                break;
            case 3:
                queryPrefix = StringDecoder.a("");
                break;
            default:
                queryPrefix = "";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both search buttons toggle search mode; the wide and narrow variants share this handler.
        int id = v.getId();
        if (id == searchBtn.getId() || id == searchBtnVertical.getId()) {
            toggleSearch();
        } else if (id == backspaceBtn.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            if (searchEdit != null) {
                /** Get length of editText field to prevent IndexOutOfBounds*/
                if (searchEdit.length() > 0 && searchEdit.getSelectionStart() > 0) {
                    searchEdit.getText().delete(searchEdit.getSelectionStart() - 1, searchEdit.getSelectionStart());
                }
            }

        } else if (id == deleteBtn.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            searchEdit.setText("");

        } else if (id == groupView.getId()) {
            Log.i(TAG, StringDecoder.a(""));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (hasFocus && id == groupView.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            groupView.requestFocus();
            groupView.requestFocusFromTouch();

        } else if (hasFocus && id == groupL1View.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            groupL1View.requestFocus();
            groupL1View.requestFocusFromTouch();
        } else if (hasFocus && id == channelView.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            /** Left Navigate back to groupl1 */
            groupL1View.requestFocus();
            groupL1View.requestFocusFromTouch();
        } else if (hasFocus && id == groupViewVertical.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            groupViewVertical.requestFocus();
            groupViewVertical.requestFocusFromTouch();

        } else if (hasFocus && id == groupL1ViewVertical.getId()) {
            Log.i(TAG, StringDecoder.a(""));
            groupL1ViewVertical.requestFocus();
            groupL1ViewVertical.requestFocusFromTouch();
        }
    }

    @Override
    public boolean onKey(View v, int key, KeyEvent event) {
        int id = v.getId();
        // Handles only the first ACTION_DOWN of a press; repeats and key-ups skip this block,
        // except for the long-press check further down.
        boolean actionDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        Log.i(TAG, StringDecoder.a("") + key + StringDecoder.a("") + event.getRepeatCount() + StringDecoder.a("") + event.getAction() + StringDecoder.a("") + v);
        if (actionDown) {
            if (id == groupView.getId() || id == groupViewVertical.getId()) {
                Log.i(TAG, StringDecoder.a("") + event);
                /** 频道右键事件捕捉 */
                if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    Log.i(TAG, StringDecoder.a(""));
                } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Log.i(TAG, StringDecoder.a(""));
                }
                // Down is consumed while the grid is hidden, so focus cannot move into an empty
                // area.
                if (key == KeyEvent.KEYCODE_DPAD_DOWN && channelView.getVisibility() == View.GONE) {
                    Log.i(TAG, StringDecoder.a(""));
                    return true;
                }
            } else if (id == searchBtn.getId() || id == searchBtnVertical.getId()) {
                Log.i(TAG, StringDecoder.a("") + event);
                if (key == KeyEvent.KEYCODE_DPAD_CENTER) {
                    toggleSearch();
                    return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focusSource = FocusSource.SEARCH_BUTTON;
                    requestMenuFocus();
                    return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_DOWN && searchMode && !wideLayout) {
                    searchEdit.requestFocus();
                    searchEdit.requestFocusFromTouch();
                    return true;
                }

            } else if (id == searchEdit.getId()) {
                Log.i(TAG, StringDecoder.a("") + event);
                // Center is swallowed on the edit field, and down moves to the backspace button;
                // up goes to the level-one list, or in narrow search mode to the search button.
                if (key == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focusSource = FocusSource.KEYBOARD;
                    requestMenuFocus();
                    return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                    backspaceBtn.requestFocus();
                    backspaceBtn.requestFocusFromTouch();
                    return true;
                } else if (key == KeyEvent.KEYCODE_DPAD_UP) {
                    if (wideLayout) {
                        groupL1View.requestFocus();
                        groupL1View.requestFocusFromTouch();
                    } else {
                        if (searchMode) {
                            searchBtnVertical.requestFocus();
                            searchBtnVertical.requestFocusFromTouch();
                            return true;
                        }
                        groupL1ViewVertical.requestFocus();
                        groupL1ViewVertical.requestFocusFromTouch();
                    }
                    return true;
                }
            } else if (id == deleteBtn.getId()) {
                Log.i(TAG, StringDecoder.a("") + event);
                // Center clears the text but is not consumed, so it still reaches super.onKey.
                if (key == KeyEvent.KEYCODE_DPAD_CENTER) {
                    searchEdit.setText("");
                } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focusSource = FocusSource.KEYBOARD;
                    requestMenuFocus();
                    return true;
                }
            } else if (id == keyboardView.getId()) {
                Log.i(TAG, StringDecoder.a("") + event);
                if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focusSource = FocusSource.KEYBOARD;
                    requestMenuFocus();
                    return true;
                }
            }
        }
        // Long-press left on the search button
        if (key == KeyEvent.KEYCODE_DPAD_LEFT && event.getRepeatCount() > 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (id == searchBtn.getId()) {
                focusSource = FocusSource.SEARCH_BUTTON;
                requestMenuFocus();
                return true;
            }
        }
        return super.onKey(v, key, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i(TAG, StringDecoder.a("") + event);
            v.callOnClick();
        }
        return true;
    }

    /**
     * Wide layout shows two horizontal menus; narrow layout shows a vertical level-one list with
     * 10 px spacing above a horizontal group row. Only the layout chosen in onCreateView gets
     * layout managers and focus listeners.
     */
    public void setupRecyclerViews() {
        if (wideLayout) {
            l1MenuVertical.setVisibility(View.GONE);
            groupViewVertical.setVisibility(View.GONE);

            l1Menu.setVisibility(View.VISIBLE);
            groupView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            groupL1View.setLayoutManager(layoutManager);
            groupL1View.setOnFocusChangeListener(this);

            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
            groupView.setLayoutManager(layoutManager2);
            groupView.setOnFocusChangeListener(this);
        } else {
            l1MenuVertical.setVisibility(View.VISIBLE);
            groupViewVertical.setVisibility(View.VISIBLE);

            l1Menu.setVisibility(View.GONE);
            groupView.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            groupL1ViewVertical.setLayoutManager(layoutManager);
            groupL1ViewVertical.setOnFocusChangeListener(this);
            groupL1ViewVertical.addItemDecoration(new SpacingDecoration(10));

            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
            groupViewVertical.setLayoutManager(layoutManager2);
            groupViewVertical.setOnFocusChangeListener(this);

            // Sets channelView's existing layout params back on it, which requests a new layout
            // with the same margins.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) channelView.getLayoutParams();
            channelView.setLayoutParams(layoutParams);
        }
    }
}
