/*
 * Hosts two download tabs, a DownloadVideoFragment and a DownloadListFragment, in one container
 * and switches between them by tab taps or horizontal swipes, keeping both alive with hide and
 * show. currentFragment is the state everything shares: the delete toggle, each EventBus PlayInfo
 * event and each network change act only on the fragment it points at. They reach straight into
 * that fragment's adapter, grid, list and database fields. Events arrive on the main thread
 * between register in onCreate and unregister in onDestroy. A network state other than 0 or 1
 * marks unpaused downloads paused in storage and in the visible grid.
 */
package com.belmenex.childrensapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.DownloadGridAdapter;
import com.belmenex.childrensapp.common.NetworkType;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.fragment.DownloadListFragment;
import com.belmenex.childrensapp.fragment.DownloadVideoFragment;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.PlayInfo;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DownloadActivity extends BaseStatusBarActivity implements View.OnClickListener, NetworkType.NetworkChangeListener {
    private static final String TAG                   = DownloadActivity.class.getSimpleName();
    private TextView            titleView             = null;
    private TextView            video, audio;
    private ImageView           backButton            = null;
    private ImageView           deleteButton          = null;
    /**
     * The fragment now shown. Only onCreate and switchFragment assign it, and every handler below
     * dispatches on its runtime type.
     */
    private Fragment            currentFragment       = null;
    /**
     * Flipped by each delete tap and passed to whichever fragment is current at that moment.
     */
    private boolean             editMode              = false;
    private NetworkType         networkType           = null;
    private ChildToast          toast                 = null;

    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP as reported by getX and getY, compared in
     * onTouchEvent to detect a swipe.
     */
    private float               downX = 0, downY = 0, upX = 0, upY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);
        toast = new ChildToast(this);
        EventBus.getDefault().register(this);

        networkType = new NetworkType(this.getApplicationContext());
        // Network changes reach onNetworkChanged through this public listener field.
        networkType.listener = this;
        titleView = (TextView) this.findViewById(R.id.txt_title);
        titleView.setText(R.string.sliding_download);
        video = (TextView) this.findViewById(R.id.video);
        audio = (TextView) this.findViewById(R.id.audio);
        backButton = (ImageView) this.findViewById(R.id.img_back);
        deleteButton = (ImageView) this.findViewById(R.id.img_delete);
        deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
        
        // The back button gets a 30 px left margin and a top margin equal to the status bar
        // height, so it sits below the status bar rather than under it.
        int statusBarHeight= ScreenUtil.getStatusBarHeight(this);
        
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.setMargins(30, statusBarHeight, 0, 0);
        backButton.setLayoutParams(mParams);

        // On a fresh start the video tab is added and shown first. After recreation the fragment
        // manager has already restored the fragments, so they are looked up by tag. Adding them
        // again would stack duplicates in R.id.content.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DownloadVideoFragment videoFragment = new DownloadVideoFragment();
            ft.add(R.id.content, videoFragment, DownloadVideoFragment.TAG);
            ft.commit();
            currentFragment = videoFragment;
        } else {
            // If the list fragment was visible when state was saved, it becomes current and the
            // tab colours are swapped to match. Otherwise the restored video fragment is current
            // and the colours are left as they are.
            Fragment audioFragment = getSupportFragmentManager().findFragmentByTag(DownloadListFragment.TAG);
            if (audioFragment != null && !audioFragment.isHidden()) {
                currentFragment = audioFragment;
                audio.setTextColor(this.getResources().getColor(R.color.select_textcolor));
                video.setTextColor(this.getResources().getColor(R.color.text_mycollection));
            } else {
                currentFragment = getSupportFragmentManager().findFragmentByTag(DownloadVideoFragment.TAG);
            }
        }

        video.setOnClickListener(this);
        audio.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Shows the fragment with the given tag and hides the current one. The first visit creates and
     * adds it; later visits only hide and show, so each fragment keeps its views and data. Asking
     * for the fragment already current returns without committing and leaves currentFragment as it
     * is. Callers set the tab colours themselves afterwards.
     */
    private void switchFragment(String fragmentTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment switchFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (switchFragment == null) {
            // The delete icon is reset only on this first-creation path.
            deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
            if (DownloadVideoFragment.TAG.equals(fragmentTag)) {
                switchFragment = new DownloadVideoFragment();
            } else if (DownloadListFragment.TAG.equals(fragmentTag)) {
                switchFragment = new DownloadListFragment();
            }
            ft.hide(currentFragment).add(R.id.content, switchFragment, fragmentTag);
            ft.commit();
        } else {
            if (switchFragment != currentFragment) {
                ft.hide(currentFragment).show(switchFragment);
                ft.commit();
            } else {
                return;
            }
        }
        currentFragment = switchFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_delete:
                // Each tap flips editMode, then the icon and the current fragment's edit mode
                // follow the new value.
                editMode = !editMode;
                if (editMode) {
                    deleteButton.setImageResource(R.mipmap.nav_button_complete2);
                    if (currentFragment instanceof DownloadListFragment) {
                        ((DownloadListFragment) currentFragment).setEditMode(true);
                    } else if (currentFragment instanceof DownloadVideoFragment) {
                        ((DownloadVideoFragment) currentFragment).setEditMode(true);
                    }
                } else {
                    deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
                    if (currentFragment instanceof DownloadListFragment) {
                        ((DownloadListFragment) currentFragment).setEditMode(false);
                    } else if (currentFragment instanceof DownloadVideoFragment) {
                        ((DownloadVideoFragment) currentFragment).setEditMode(false);
                    }
                }
                break;
            case R.id.video:
                // A tap acts only when the other tab is showing, so tapping the active tab does
                // nothing.
                if (currentFragment instanceof DownloadListFragment) {
                    switchFragment(DownloadVideoFragment.TAG);
                    video.setTextColor(this.getResources().getColor(R.color.select_textcolor));
                    audio.setTextColor(this.getResources().getColor(R.color.text_mycollection));
                }
                break;
            case R.id.audio:
                if (currentFragment instanceof DownloadVideoFragment) {
                    switchFragment(DownloadListFragment.TAG);
                    audio.setTextColor(this.getResources().getColor(R.color.select_textcolor));
                    video.setTextColor(this.getResources().getColor(R.color.text_mycollection));
                }
                break;
        }
    }

    /**
     * Every touch is offered to onTouchEvent before normal dispatch, so a swipe is seen even when
     * the grid or another child consumes it. When no child consumes an event, the activity's
     * onTouchEvent runs a second time for it. The instanceof checks there make the second
     * ACTION_UP do nothing, because currentFragment has already changed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
            // A swipe counts only if the horizontal travel exceeds 50 px and is larger than the
            // vertical travel. Example: down at (300, 200) and up at (200, 230) give dx 100 and dy
            // 30, so it is a leftward swipe and the video tab switches to the list tab. Up at
            // (260, 300) gives dx 40 and is ignored.
            if (((downX - upX) > 50) && (Math.abs(downY - upY) < downX - upX)) {
                if (currentFragment instanceof DownloadVideoFragment) {
                    switchFragment(DownloadListFragment.TAG);
                    audio.setTextColor(this.getResources().getColor(R.color.select_textcolor));
                    video.setTextColor(this.getResources().getColor(R.color.text_mycollection));
                }
            } else if (((upX - downX) > 50) && (Math.abs(downY - upY) < upX - downX)) {
                if (currentFragment instanceof DownloadListFragment) {
                    switchFragment(DownloadVideoFragment.TAG);
                    video.setTextColor(this.getResources().getColor(R.color.select_textcolor));
                    audio.setTextColor(this.getResources().getColor(R.color.text_mycollection));
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * EventBus calls this on the main thread for each posted PlayInfo. info.type selects the
     * action, and only the fragment now shown is touched.
     */
    public void onEventMainThread(PlayInfo info) {
        switch (info.type) {
            case 1:
                // The rate is truncated, so 42.9 becomes progress 42. ensureAdapter or initAdapter
                // is called before the fragment's adapter is used to set that item's progress.
                int progress = (int) info.rate;
                if (currentFragment instanceof DownloadVideoFragment) {
                    DownloadVideoFragment fragment = (DownloadVideoFragment) currentFragment;
                    VideoInfoData video = info.videoInfo;
                    fragment.ensureAdapter();
                    fragment.adapter.setItemProgress(video, progress);
                } else if (currentFragment instanceof DownloadListFragment) {
                    DownloadListFragment fragment = (DownloadListFragment) currentFragment;
                    VideoInfoData video = info.videoInfo;
                    fragment.initAdapter();
                    fragment.adapter.setItemProgress(video, progress);
                }
                break;
            case 2:
                // Only subType 1 is handled; other subtypes do nothing.
                if (info.subType == 1) {
                    if (currentFragment instanceof DownloadVideoFragment) {
                        DownloadVideoFragment fragment = (DownloadVideoFragment) currentFragment;
                        VideoInfoData vInfo = info.videoInfo;
                        // Only an id already in the store is handled. The row is marked paused (1)
                        // and finished, then the list is reloaded and bound.
                        boolean exists = fragment.database.isExistById(vInfo.getmVideoId());
                        if (exists) {
                            fragment.database.updateIsPauseById(1, vInfo.getmVideoId());
                            fragment.database.updateIsFinishById(1, vInfo.getmVideoId());
                            fragment.downloadList = fragment.database.getAllData();
                            if (fragment.adapter == null) {
                                fragment.adapter = new DownloadGridAdapter(fragment.gridView, fragment.getActivity(), fragment.downloadList, fragment.editMode);
                                fragment.gridView.setAdapter(fragment.adapter);
                            } else {
                                fragment.adapter.setData(fragment.downloadList);
                            }
                        }
                    } else if (currentFragment instanceof DownloadListFragment) {
                        DownloadListFragment fragment = (DownloadListFragment) currentFragment;
                        VideoInfoData vInfo = info.videoInfo;
                        // Same steps as the video branch, on the list fragment's videoDb and
                        // videos.
                        boolean exists = fragment.videoDb.isExistById(vInfo.getmVideoId());
                        if (exists) {
                            fragment.videoDb.updateIsPauseById(1, vInfo.getmVideoId());
                            fragment.videoDb.updateIsFinishById(1, vInfo.getmVideoId());
                            fragment.videos = fragment.videoDb.getAllData();
                            if (fragment.adapter == null) {
                                fragment.adapter = new DownloadGridAdapter(fragment.gridView, fragment.getActivity(), fragment.videos, fragment.editMode);
                                fragment.gridView.setAdapter(fragment.adapter);
                            } else {
                                fragment.adapter.setData(fragment.videos);
                            }
                        }
                    }
                }
                break;
            // The delete icon follows info.enabled without changing editMode here.
            case 0:
                boolean enabled = info.enabled;
                if (enabled) {
                    deleteButton.setImageResource(R.mipmap.nav_button_complete2);
                } else {
                    deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
                }
                break;
            case 3:
                // The pause update is handed, with true, to whichever fragment method fits the
                // current type.
                if (currentFragment instanceof DownloadVideoFragment) {
                    DownloadVideoFragment fragment = (DownloadVideoFragment) currentFragment;
                    fragment.updatePauseState(info.videoInfo, true);
                } else if (currentFragment instanceof DownloadListFragment) {
                    DownloadListFragment fragment = (DownloadListFragment) currentFragment;
                    fragment.updateVideoPauseState(info.videoInfo, true);
                }
                break;
            // If the adapter is missing, the list is loaded and bound with no pause change.
            // Otherwise, given a non-null videoInfo, the first row whose id matches is set
            // unpaused in memory and in the database (0), then the whole list is rebound. An empty
            // or null list leaves the adapter as it was. updateEmptyView runs on every path.
            case 4:
                if (currentFragment instanceof DownloadVideoFragment) {
                    DownloadVideoFragment fragment = (DownloadVideoFragment) currentFragment;
                    VideoInfoData vInfo = info.videoInfo;
                    if (fragment.adapter == null) {
                        fragment.downloadList = fragment.database.getAllData();
                        fragment.adapter = new DownloadGridAdapter(fragment.gridView, fragment.getActivity(), fragment.downloadList, fragment.editMode);
                        fragment.gridView.setAdapter(fragment.adapter);
                    } else {
                        if (vInfo != null) {
                            fragment.downloadList = fragment.database.getAllData();
                            if (fragment.downloadList != null && fragment.downloadList.size() > 0) {
                                for (int i = 0; i < fragment.downloadList.size(); i++) {
                                    if (fragment.downloadList.get(i).getmVideoId() == vInfo.getmVideoId()) {
                                        fragment.downloadList.get(i).setmIsPause(false);
                                        fragment.database.updateIsPauseById(0, vInfo.getmVideoId());
                                        break;
                                    }
                                }
                                fragment.adapter.setData(fragment.downloadList);
                            }
                        }
                    }
                    fragment.updateEmptyView();
                } else if (currentFragment instanceof DownloadListFragment) {
                    DownloadListFragment fragment = (DownloadListFragment) currentFragment;
                    VideoInfoData vInfo = info.videoInfo;
                    if (fragment.adapter == null) {
                        fragment.videos = fragment.videoDb.getAllData();
                        fragment.adapter = new DownloadGridAdapter(fragment.gridView, fragment.getActivity(), fragment.videos, fragment.editMode);
                        fragment.gridView.setAdapter(fragment.adapter);
                    } else {
                        if (vInfo != null) {
                            fragment.videos = fragment.videoDb.getAllData();
                            if (fragment.videos != null && fragment.videos.size() > 0) {
                                for (int i = 0; i < fragment.videos.size(); i++) {
                                    if (fragment.videos.get(i).getmVideoId() == vInfo.getmVideoId()) {
                                        fragment.videos.get(i).setmIsPause(false);
                                        fragment.videoDb.updateIsPauseById(0, vInfo.getmVideoId());
                                        break;
                                    }
                                }
                                fragment.adapter.setData(fragment.videos);
                            }
                        }
                    }
                    fragment.updateEmptyView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from EventBus, pairing the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only states other than 0 and 1 change any download data.
     */
    @Override
    public final void onNetworkChanged(int state) {
        if (state == 1) {
        } else if (state == 0) {
            if (NetworkUtils.checkMobileNetTip(this)) {
            }
        } else {
            // Every row of the visible fragment's table that is not yet paused is marked paused
            // (1) in the database and in the loaded list. The grid is then rebound, creating its
            // adapter if needed.
            toast.show(R.string.no_net);
            if (currentFragment instanceof DownloadVideoFragment) {
                DownloadVideoFragment fragment = (DownloadVideoFragment) currentFragment;
                fragment.downloadList = fragment.database.getAllData();
                if (fragment.downloadList != null && fragment.downloadList.size() > 0) {
                    for (int i = 0; i < fragment.downloadList.size(); i++) {
                        if (!fragment.downloadList.get(i).ismIsPause()) {
                            fragment.database.updateIsPauseById(1, fragment.downloadList.get(i).getmVideoId());
                            fragment.downloadList.get(i).setmIsPause(true);
                        }
                    }
                }
                if (fragment.adapter == null) {
                    fragment.adapter = new DownloadGridAdapter(fragment.gridView, fragment.getActivity(), fragment.downloadList, fragment.editMode);
                    fragment.gridView.setAdapter(fragment.adapter);
                } else {
                    fragment.adapter.setData(fragment.downloadList);
                }

                // A further DownloadDb is opened by name, "VideoDownloads" here and
                // "AudioDownloads" in the list branch, and its unpaused rows are also set to 1. No
                // adapter shows these rows, so only storage changes.
                DownloadDb videoDb = new DownloadDb(this, "VideoDownloads");
                List<VideoInfoData> videos = videoDb.getAllData();
                if (videos.size() > 0) {
                    for (int i = 0; i < videos.size(); i++) {
                        if (!videos.get(i).ismIsPause()) {
                            videoDb.updateIsPauseById(1, videos.get(i).getmVideoId());
                        }
                    }
                }
            } else if (currentFragment instanceof DownloadListFragment) {
                DownloadListFragment fragment = (DownloadListFragment) currentFragment;
                fragment.videos = fragment.videoDb.getAllData();
                if (fragment.videos != null && fragment.videos.size() > 0) {
                    for (int i = 0; i < fragment.videos.size(); i++) {
                        if (!fragment.videos.get(i).ismIsPause()) {
                            fragment.videoDb.updateIsPauseById(1, fragment.videos.get(i).getmVideoId());
                            fragment.videos.get(i).setmIsPause(true);
                        }
                    }
                }
                if (fragment.adapter == null) {
                    fragment.adapter = new DownloadGridAdapter(fragment.gridView, fragment.getActivity(), fragment.videos, fragment.editMode);
                    fragment.gridView.setAdapter(fragment.adapter);
                } else {
                    fragment.adapter.setData(fragment.videos);
                }

                DownloadDb videoDb = new DownloadDb(this, "AudioDownloads");
                List<VideoInfoData> videos = videoDb.getAllData();
                if (videos.size() > 0) {
                    for (int i = 0; i < videos.size(); i++) {
                        if (!videos.get(i).ismIsPause()) {
                            videoDb.updateIsPauseById(1, videos.get(i).getmVideoId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Page tracking starts here and ends in onPause under the same TAG, so the two calls stay
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
