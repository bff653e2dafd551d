/*
 * Shows the user's saved items in a pager with up to four tabs, one page per menu entry passed in
 * the launching intent. For each recognised menu name it opens a matching collection table and
 * keeps that page's items in a map keyed by the name. The first page is loaded at creation; other
 * pages are loaded when first selected while their list is empty. Tab taps and page swipes both
 * update currentIndex, the tab colours and a sliding indicator, and item taps open a player chosen
 * by media type. In edit mode, selections delete items, and grid refreshes go through a message
 * callback keyed on codes 100, 101 and 102.
 */
package com.belmenex.childrensapp.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.HomePagerAdapter;
import com.belmenex.childrensapp.adapter.VideoGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseStatusBarActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        HomePagerAdapter.OnVideoClickListener,
        HomePagerAdapter.OnPageRefreshListener, PathConstants {
    /**
     * Used as the page name for the analytics start/end calls in onResume and onPause.
     */
    private static final String TAG = CollectionActivity.class.getSimpleName();

    private ChildrenApplication app = null;

    private ChildToast toast = null;

    private TextView titleView = null;

    private TextView tabOne = null;
    private TextView tabTwo = null;
    private TextView tabThree = null;
    private TextView tabFour = null;
    private TextView selectedTab = null;

    private ViewPager pager = null;

    private ImageView backButton = null;
    private ImageView editButton = null;
    private RelativeLayout topBar = null;

    private View indicator = null;
    private int indicatorOffset = 0;

    /**
     * Menu entries from the intent; their order fixes the page order, the tab order and the keys
     * of editStates.
     */
    private List<HomeMenuDatas> menuInfos = null;
    private HomePagerAdapter adapter = null;

    /**
     * Items shown on each page, keyed by menu name; an entry starts as an empty list and is filled
     * from the matching table when loaded.
     */
    private Map<String, List<VideoInfoData>> collectionMap = null;
    /**
     * Edit mode per page, keyed by page index; every index gets false in onCreate, so get() on a
     * page index unboxes safely.
     */
    private Map<Integer, Boolean> editStates = null;

    private PullToRefreshGridView gridView = null;
    private LinearLayout rootLayout = null;

    /**
     * Index of the page the user is on; every lookup into menuInfos, editStates and the pager's
     * grid adapters uses it.
     */
    private int currentIndex = 0;

    /**
     * Only the tables whose menu name appears in menuInfos are created; the rest stay null, so
     * getDaoForMenu can return null.
     */
    private CollectionDb storyDao = null;
    private CollectionDb songDao = null;
    private CollectionDb cartoonDao = null;
    private CollectionDb cyclopediaDao = null;
    private CollectionDb bookDao = null;

    private MessageHandler messenger = null;
    private LinearLayout emptyView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        messenger = new MessageHandler(messageCallback);
        app = ChildrenApplication.getInstance();

        // Everything after the null check below reads menuInfos.get(0) unguarded, so the launching
        // intent must carry a non-empty list under this key.
        menuInfos = (List<HomeMenuDatas>) getIntent().getSerializableExtra(
                "menuInfoKey");

        toast = new ChildToast(this);
        collectionMap = new HashMap<String, List<VideoInfoData>>();
        editStates = new HashMap<Integer, Boolean>();
        if (menuInfos != null && menuInfos.size() > 0) {

            // For each menu, open its table if the name matches a known string resource, mark the
            // page as not editing, and give it an empty list so later map lookups find a value.
            for (int i = 0; i < menuInfos.size(); i++) {
                String menuName = menuInfos.get(i).getmName();

                if (getResources().getString(R.string.song).equals(menuName)) {
                    songDao = new CollectionDb(this, "SongCollection");
                } else if (getResources().getString(R.string.story).equals(
                        menuName)) {
                    storyDao = new CollectionDb(this, "StoryCollection");
                } else if (getResources().getString(R.string.cyclopedia)
                        .equals(menuName)) {
                    cyclopediaDao = new CollectionDb(this,
                            "CyclopediaCollection");
                } else if (getResources().getString(R.string.cartoon).equals(
                        menuName)) {
                    cartoonDao = new CollectionDb(this, "CartoonCollection");
                } else if (getResources().getString(R.string.book).equals(
                        menuName)) {
                    bookDao = new CollectionDb(this, "BookCollection");
                }

                editStates.put(i, false);
                collectionMap.put(menuInfos.get(i).getmName(),
                        new ArrayList<VideoInfoData>());
            }
        }

        // Views must be bound before the first page's background and data are set below.
        initViews();
        // Only the first page is loaded here. Each branch picks the background and replaces the
        // empty placeholder list with every row of that menu's table. A name matching no resource
        // gets a default background and keeps its empty list.
        if (getResources().getString(R.string.song).equals(
                menuInfos.get(0).getmName())) {
            rootLayout.setBackgroundResource(R.mipmap.bg_song);
            if (collectionMap.containsKey(menuInfos.get(0).getmName())) {
                collectionMap.remove(menuInfos.get(0).getmName());
                collectionMap.put(menuInfos.get(0).getmName(),
                        songDao.getAllData());
            } else {
                collectionMap.put(menuInfos.get(0).getmName(),
                        songDao.getAllData());
            }
        } else if (getResources().getString(R.string.story).equals(
                menuInfos.get(0).getmName())) {
            rootLayout.setBackgroundResource(R.mipmap.bg_story);
            if (collectionMap.containsKey(menuInfos.get(0).getmName())) {
                collectionMap.remove(menuInfos.get(0).getmName());
                collectionMap.put(menuInfos.get(0).getmName(),
                        storyDao.getAllData());
            } else {
                collectionMap.put(menuInfos.get(0).getmName(),
                        storyDao.getAllData());
            }
        } else if (getResources().getString(R.string.cyclopedia).equals(
                menuInfos.get(0).getmName())) {
            rootLayout.setBackgroundResource(R.mipmap.bg_baike);
            if (collectionMap.containsKey(menuInfos.get(0).getmName())) {
                collectionMap.remove(menuInfos.get(0).getmName());
                collectionMap.put(menuInfos.get(0).getmName(),
                        cyclopediaDao.getAllData());
            } else {
                collectionMap.put(menuInfos.get(0).getmName(),
                        cyclopediaDao.getAllData());
            }
        } else if (getResources().getString(R.string.cartoon).equals(
                menuInfos.get(0).getmName())) {
            rootLayout.setBackgroundResource(R.mipmap.bg_cartoon);
            if (collectionMap.containsKey(menuInfos.get(0).getmName())) {
                collectionMap.remove(menuInfos.get(0).getmName());
                collectionMap.put(menuInfos.get(0).getmName(),
                        cartoonDao.getAllData());
            } else {
                collectionMap.put(menuInfos.get(0).getmName(),
                        cartoonDao.getAllData());
            }
        } else if (getResources().getString(R.string.book).equals(
                menuInfos.get(0).getmName())) {
            rootLayout.setBackgroundResource(R.mipmap.bg_cartoon);
            if (collectionMap.containsKey(menuInfos.get(0).getmName())) {
                collectionMap.remove(menuInfos.get(0).getmName());
                collectionMap.put(menuInfos.get(0).getmName(),
                        bookDao.getAllData());
            } else {
                collectionMap.put(menuInfos.get(0).getmName(),
                        bookDao.getAllData());
            }
        } else {
            rootLayout.setBackgroundResource(R.mipmap.bg_baike);
        }

        // An empty first page shows the empty view through message 101 rather than by changing the
        // view directly.
        if (collectionMap.get(menuInfos.get(0).getmName()) == null
                || collectionMap.get(menuInfos.get(0).getmName()).size() <= 0) {
            if (messenger != null) {
                messenger.sendMessage(101);
            }
        }
        // The pager only gets an adapter when at least one menu was registered in the loop above.
        if (collectionMap != null && collectionMap.size() > 0) {
            adapter = new HomePagerAdapter(getApplicationContext(), menuInfos,
                    collectionMap);
            adapter.refreshListener = this;
            pager.setAdapter(adapter);
            adapter.listener = this;
            pager.addOnPageChangeListener(this);
        }
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);

        // On this first call the indicator does not exist yet, so this only schedules its creation
        // after layout.
        updateIndicator();
    }

    /**
     * Maps a menu name to its table by the same string comparisons used in onCreate. It returns
     * null for an unknown name or for a menu that was not in menuInfos.
     */
    private CollectionDb getDaoForMenu(String menuName) {
        if (getResources().getString(R.string.song).equals(menuName)) {
            return songDao;
        } else if (getResources().getString(R.string.story).equals(menuName)) {
            return storyDao;
        } else if (getResources().getString(R.string.cyclopedia).equals(
                menuName)) {
            return cyclopediaDao;
        } else if (getResources().getString(R.string.cartoon).equals(menuName)) {
            return cartoonDao;
        } else if (getResources().getString(R.string.book).equals(menuName)) {
            return bookDao;
        }
        return null;
    }

    /**
     * Binds the views, pushes the title bar down by the status bar height, and labels one tab per
     * menu entry.
     */
    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.layout_noresult);
        emptyView.setVisibility(View.GONE);
        topBar = (RelativeLayout) findViewById(R.id.top_title);
        rootLayout = (LinearLayout) findViewById(R.id.activity_collection);
        backButton = (ImageView) findViewById(R.id.img_back);
        editButton = (ImageView) findViewById(R.id.edit_imageView);
        editButton.setImageResource(R.mipmap.nav_icon_delete);

        titleView = (TextView) findViewById(R.id.txt_title);
        tabOne = (TextView) findViewById(R.id.text1);
        tabTwo = (TextView) findViewById(R.id.text2);
        tabThree = (TextView) findViewById(R.id.text3);
        tabFour = (TextView) findViewById(R.id.text4);
        pager = (ViewPager) findViewById(R.id.pager);

        selectedTab = tabOne;

        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equal to the status bar height keeps the title bar from sitting under a
        // translucent status bar.
        linearLayoutParams.setMargins(0, statusBarHeight, 0, 0);
        topBar.setLayoutParams(linearLayoutParams);

        // Tabs are filled in order. The branch for index 3 breaks out, so with six menus only the
        // first four get a tab. With two menus only tabOne and tabTwo are set here.
        for (int i = 0; i < menuInfos.size(); i++) {
            if (i == 0) {
                tabOne.setText(menuInfos.get(0).getmName());
                tabOne.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                tabTwo.setText(menuInfos.get(1).getmName());
                tabTwo.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                tabThree.setText(menuInfos.get(2).getmName());
                tabThree.setVisibility(View.VISIBLE);
            } else {
                tabFour.setText(menuInfos.get(3).getmName());
                tabFour.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back button, the edit toggle and the four tab labels.
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;

            case R.id.edit_imageView:
                // The edit toggle works only when the current page has items; otherwise the user
                // gets an empty-collection toast.
                if (collectionMap.get(menuInfos.get(currentIndex).getmName())
                        .size() > 0) {
                    // Flips this page's edit flag and swaps the icon between delete and complete.
                    // Message 102 then pushes the flag into the page's grid adapter.
                    if (editStates.get(currentIndex)) {
                        editStates.put(currentIndex, false);
                        editButton.setImageResource(R.mipmap.nav_icon_delete);
                    } else {
                        editStates.put(currentIndex, true);
                        editButton.setImageResource(R.mipmap.nav_button_complete);
                    }
                    if (messenger != null) {
                        messenger.sendMessage(102);
                    }
                } else {
                    toast.show(getResources().getString(
                            R.string.collection_empty));
                }
                break;

            case R.id.text1:
                // Tapping the tab already selected does nothing. Otherwise the index and selected
                // tab are set before animating, so the indicator slides to the right label.
                // setCurrentItem then moves the pager, which also reports the change through
                // onPageSelected.
                if (currentIndex != 0) {
                    currentIndex = 0;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;

            case R.id.text2:
                if (currentIndex != 1) {
                    currentIndex = 1;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;

            case R.id.text3:
                if (currentIndex != 2) {
                    currentIndex = 2;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;

            case R.id.text4:
                if (currentIndex != 3) {
                    currentIndex = 3;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the indicator on first use and otherwise slides it under selectedTab.
     */
    private void updateIndicator() {
        // Before layout, tabOne has no width or position, so creation waits for a global layout
        // pass. The listener removes itself so it runs only once.
        if (indicator == null) {
            tabOne.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public final void onGlobalLayout() {
                            tabOne.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            indicator = new View(CollectionActivity.this);
                            indicator
                                    .setBackgroundColor(getResources()
                                            .getColor(
                                                    R.color.nemu_selected_color));

                            // The indicator takes tabOne's width and full parent height. Its left
                            // margin is tabOne's window x, which is saved as indicatorOffset, the
                            // origin for later translations.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    tabOne.getWidth(),
                                    RelativeLayout.LayoutParams.MATCH_PARENT);

                            int[] location = new int[2];
                            tabOne.getLocationInWindow(location);
                            // Sets the first tab's colours and the empty view for the current page
                            // once layout is done.
                            updateTabColors(tabOne, tabTwo, tabThree, tabFour);
                            layoutParams.setMargins(location[0], 0, 0, 0);
                            indicatorOffset = location[0];
                            indicator.setLayoutParams(layoutParams);
                            ((RelativeLayout) findViewById(R.id.menu_anim_layout))
                                    .addView(indicator);
                        }
                    });
        } else {
            // getting coordinates
            int[] currentLocation = new int[2];
            int[] targetLocation = new int[2];

            // Window x positions of the indicator and the target tab, both measured from the same
            // origin.
            indicator.getLocationInWindow(currentLocation);
            selectedTab.getLocationInWindow(targetLocation);

            // translationX is relative to the indicator's margin, so both ends subtract
            // indicatorOffset. For example, with offset 20, indicator at x 20 and target tab at x
            // 380, it animates from 0 to 360 over 300 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicator,
                    "translationX", currentLocation[0] - indicatorOffset,
                    targetLocation[0] - indicatorOffset);
            objectAnimator.setDuration(300);

            objectAnimator.start();
        }
    }

    /**
     * Colours the first argument white and the other three black, whatever their order, then shows
     * or hides the empty view from the current page's table.
     */
    private void updateTabColors(TextView selectedTab, TextView tabTwo,
            TextView tabThree, TextView tabFour) {
        selectedTab.setTextColor(getResources().getColor(R.color.white));
        tabTwo.setTextColor(getResources().getColor(R.color.text_black));
        tabThree.setTextColor(getResources().getColor(R.color.text_black));
        tabFour.setTextColor(getResources().getColor(R.color.text_black));
        // The empty view follows a fresh getAllData() on the current page's table, not the cached
        // list in collectionMap. It is left as is when the menu has no table.
        if (menuInfos != null) {
            CollectionDb dao = getDaoForMenu(menuInfos.get(currentIndex)
                    .getmName());
            if (dao != null) {
                if (dao.getAllData().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    /**
     * Runs for both swipes and tab taps. It syncs the selected tab, its colours, the indicator,
     * the edit icon, and lazily loads the page's data.
     */
    @Override
    public void onPageSelected(int position) {

        currentIndex = position;

        // Each case passes the chosen tab first and the other three in any order. A position above
        // 3 matches no case and leaves selectedTab unchanged.
        switch (position) {
            case 0:
                selectedTab = tabOne;
                updateTabColors(selectedTab, tabTwo, tabThree, tabFour);
                break;
            case 1:
                selectedTab = tabTwo;
                updateTabColors(selectedTab, tabOne, tabThree, tabFour);
                break;
            case 2:
                selectedTab = tabThree;
                updateTabColors(selectedTab, tabTwo, tabOne, tabFour);
                break;
            case 3:
                selectedTab = tabFour;
                updateTabColors(selectedTab, tabTwo, tabThree, tabOne);
                break;
        }

        // selectedTab is set above, so the indicator slides to the page just selected.
        updateIndicator();

        // Each page keeps its own edit flag, so the icon must be reset to this page's state.
        if (editStates.get(currentIndex)) {
            editButton.setImageResource(R.mipmap.nav_button_complete);
        } else {
            editButton.setImageResource(R.mipmap.nav_icon_delete);
        }
        // Loads the page only when its list is missing or empty. A non-empty list is never
        // reloaded here. Message 100 refreshes the grid with the new rows and message 101 shows
        // the empty view.
        if (!collectionMap
                .containsKey(menuInfos.get(currentIndex).getmName())
                || collectionMap.get(
                menuInfos.get(currentIndex).getmName()).size() <= 0) {
            CollectionDb dao = getDaoForMenu(menuInfos.get(currentIndex)
                    .getmName());
            // Without a table, or after onDestroy has cleared the messenger, nothing is loaded or
            // shown.
            if (dao != null && messenger != null) {
                List<VideoInfoData> datas = dao.getAllData();
                if (datas.size() > 0) {
                    collectionMap.remove(menuInfos
                            .get(currentIndex).getmName());
                    collectionMap.put(menuInfos.get(currentIndex)
                            .getmName(), datas);
                    messenger.sendMessage(100);
                } else {
                    messenger.sendMessage(101);
                }
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens the player that fits the tapped item. It first requires the mobile-network check to
     * pass and the page to be out of edit mode.
     */
    @Override
    public final void onVideoTapped(VideoInfoData videoInfo, int position) {
        if (!NetworkUtils.checkMobileNetSwitch(this)) {
            return;
        }
        if (editStates.get(currentIndex)) {
            return;
        }

        Intent intent=new Intent();

        Bundle bundle = new Bundle();

        // Media type 0 opens the video player. Any running audio player service is first told over
        // EventBus to stop, so both do not play at once.
        if (videoInfo.getmMediaType() == 0) { // video
			if (ServiceUtil.isServiceRunning(CollectionActivity.this,
                    "com.belmenex.childrensapp.service.AudioPlayerService")) {
                EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
            }
            intent.setClass(CollectionActivity.this, VideoPlayActivity.class);
            bundle.putSerializable("videoInfoKey", videoInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (videoInfo.getmMediaType() == 1) { // audio
            // Audio whose parent menu is the book menu opens the book player. The collected item's
            // fields are copied into a BookPageList, and the current menu entry is passed under
            // homeIndex.
            if (getResources().getString(R.string.book).equals(
                    videoInfo.getmParentName())) {
                if (ServiceUtil.isServiceRunning(CollectionActivity.this,
                        "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
                }
                intent = new Intent();
                intent.setClass(this, BookPlayActivity.class);
                Bundle book = new Bundle();
                BookPageList bookProgramData = null;
                if (videoInfo != null) {
                    bookProgramData = new BookPageList();
                    bookProgramData.setId(videoInfo.getmVideoId());
                    bookProgramData.setName(videoInfo.getmVideoName());
                    bookProgramData.setType(videoInfo.getmType());
                    bookProgramData.setImage(videoInfo.getmImageUrl());
                    bookProgramData.setPlayCount(videoInfo.getmPlayCount());
                    bookProgramData.setPictureBookRecordUrl(videoInfo
                            .getmProgramListUrl());
                    bookProgramData.setScreenStatus(videoInfo
                            .getmTotalTime());
                }
                book.putSerializable("homeIndex", menuInfos.get(currentIndex));
                book.putSerializable("bookProgramData", bookProgramData);
                intent.putExtras(book);
                startActivity(intent);

            } else {
                // Other audio: type 1 opens the compilation screen with the item, and type 2 plays
                // the page's list as a queue.
                if (videoInfo.getmType() == 1) {
                    intent.setClass(CollectionActivity.this,
                            PayCompilationActivity.class);
                    bundle.putSerializable("audioInfoKey",
                            videoInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (videoInfo.getmType() == 2) {
                    List<VideoInfoData> group = collectionMap
                            .get(menuInfos.get(currentIndex)
                                    .getmName());
                    if (group == null || group.size() <= 0) {
                        return;
                    }

                    // Finds what the application is playing now. If the play list entry at
                    // playPosition is type 1, the song is taken at groupPosition inside that
                    // entry's group in playGroups; otherwise the entry itself is the song.
                    VideoInfoData song = null;
                    ChildrenApplication appManager = ChildrenApplication
                            .getInstance();
                    // These values are read before cachePlayQueue below overwrites playPosition,
                    // groupPosition and the play list. Moving that call earlier would compare
                    // against the new queue.
                    int preIndex = appManager.playPosition;
                    int preGroupIndex = appManager.groupPosition;
                    List<VideoInfoData> list = appManager.getPlayList();

                    if (list != null && list.size() > preIndex) {
                        if (list.get(preIndex).getmType() == 1) {
                            Map<Integer, List<VideoInfoData>> playGroups = appManager
                                    .getPlayGroups();
                            if (playGroups != null
                                    && playGroups.containsKey(list.get(
                                    preIndex).getmVideoId())) {
                                List<VideoInfoData> songs = playGroups.get(list
                                        .get(preIndex).getmVideoId());
                                if (songs != null && songs.size() > preGroupIndex) {
                                    song = songs.get(preGroupIndex);
                                }
                            }
                        } else {
                            song = list.get(preIndex);
                        }
                    }
                    // enterToPley is true only when the tapped item's id equals the song currently
                    // playing.
                    if (song != null
                            && videoInfo.getmVideoId() == song
                            .getmVideoId()) {
                        bundle.putBoolean("enterToPley",
                                true);
                    } else {
                        bundle.putBoolean("enterToPley",
                                false);
                    }
                    EventBus.getDefault().post(
                            new TextHolder("startAudioPlayerService"));
                    // Replaces the application's play queue with a window of this page's list
                    // around the tapped item.
                    cachePlayQueue(group, position);
                    intent.setClass(CollectionActivity.this,
                            AudioPlayActivity.class);
                    // Same window as cachePlayQueue: it starts up to 3 items before the tap and
                    // ends at most 50 items later. For a list of 100 and position 10,
                    // requestPosition is 7 and re is 57. For a list of 30, re is 30.
                    int requestPosition = position > 3 ? position - 3 : 0;
                    int re = 0;
                    if (group != null && group.size() > 0) {
                        if (group.size() > requestPosition + 50) {
                            re = requestPosition + 50;
                        } else {
                            re = group.size();
                        }

                    }
                    bundle.putInt("startRequestPositionKey",
                            re);
                    // Read after cachePlayQueue, so this is normally the size of the new queue. If
                    // every item in the window was null, it is the size of the old one.
                    bundle.putInt("groupTotalNumKey",
                            app.getPlayList().size());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }

        // Runs on every path that did not return early, including media types that open nothing.
        overridePendingTransition(R.anim.translate_in_right,
                R.anim.translate_out_left);
    }

    /**
     * In edit mode, deletes the chosen item from its table and from the current page's list, then
     * refreshes the grid.
     */
    @Override
    public final void onVideoSelected(int position, VideoInfoData videoInfo) {

        // Ignores a null item or a position past the end of the current page's list.
        if (videoInfo == null
                || collectionMap.get(menuInfos.get(currentIndex).getmName())
                .size() <= position) {
            return;
        }
        // The table is picked from the item's parent name, not from the current tab's name.
        CollectionDb dao = getDaoForMenu(videoInfo.getmParentName());
        if (dao != null) {
            // The row is deleted first, then removed from the in-memory list at the same position,
            // so both stay in step.
            dao.deleteDataById(videoInfo.getmVideoId());
        }
        collectionMap.get(menuInfos.get(currentIndex).getmName())
                .remove(position);
        if (messenger != null) {
            messenger.sendMessage(100);
        }
    }

    /**
     * Code 100 pushes the current page's list into its grid adapter and shows the empty view when
     * the list is empty. Code 101 only shows the empty view. Code 102 applies the page's edit flag
     * to its grid and redraws it. Every message is reported as handled.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The adapter is looked up by currentIndex. If the pager has not yet built
                    // that page's grid adapter, the refresh is skipped.
                    VideoGridAdapter videoAdapter = adapter
                            .getAdapter(currentIndex);
                    if (videoAdapter != null) {
                        videoAdapter.setData(collectionMap.get(menuInfos.get(
                                currentIndex).getmName()));
                        if (collectionMap.get(
                                menuInfos.get(currentIndex).getmName()) != null
                                && collectionMap.get(
                                menuInfos.get(currentIndex).getmName())
                                .size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case 101:
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 102:
                    VideoGridAdapter gridAdapter = adapter
                            .getAdapter(currentIndex);
                    if (gridAdapter != null) {
                        gridAdapter.editable = editStates.get(currentIndex);
                        gridAdapter.notifyDataSetChanged();
                    }

                default:
            }
            return true;
        }
    };

    // Stores up to 50 items starting a few before the tapped one as the current play list
    private static void cachePlayQueue(List<VideoInfoData> group, int position) {

        // initialPosition is where the tapped item lands inside the new queue. For position 10 the
        // window starts at 7, so the item sits at index 3. For position 2 the window starts at 0
        // and the item stays at 2.
        int initialPosition = position > 3 ? 3 : position;
        int startPosition = position > 3 ? position - 3 : 0;
        int endPosition = 0;
        if (group == null || group.size() <= 0) {
            return;
        }
        // Takes at most 50 items. For a list of 30 and position 10, items 7 to 29 are copied.
        if (group.size() > startPosition + 50) {
            endPosition = startPosition + 50;
        } else {
            endPosition = group.size();
        }
        List<VideoInfoData> cacheList = new ArrayList<VideoInfoData>();
        // Null entries are skipped, so the queue can be shorter than the window.
        for (int i = startPosition; i < endPosition; i++) {
            VideoInfoData videoInfo = group.get(i);
            if (videoInfo != null) {
                cacheList.add(videoInfo);
            }
        }
        // The application's queue is replaced only when at least one item was copied. Play and
        // group positions both point at the tapped item.
        if (cacheList.size() > 0) {
            ChildrenApplication app_manager = ChildrenApplication
                    .getInstance();
            app_manager.playPosition = initialPosition;
            app_manager.groupPosition = initialPosition;
            app_manager.playList = cacheList;
            // When more than 100 groups are held in playGroups, the whole map is dropped.
            if (app_manager.getPlayGroups() != null
                    && app_manager.getPlayGroups().size() > 100) { // 清除缓存
                app_manager.playGroups = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The messenger is released and nulled, so the null checks before each sendMessage stop
        // later sends.
        super.onDestroy();
        if (messenger != null) {
            messenger.release();
            messenger = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page timer and the session for the analytics agent; onPause ends both with
        // the same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timer started in onResume, so each page start has a matching end.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
