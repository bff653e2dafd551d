/*
 * Shows a compilation's episodes in a pull-to-refresh grid and starts their playback. The host,
 * which this class always casts to PayCompilationActivity, calls initFragmentData with the
 * compilation, its details and its episode list. onActivityCreated binds that list to a
 * CompilationAdapter. onHiddenChanged(false) and setPayed bind it again. Item taps, play-all,
 * download and add-to-album each pass network, login or getmFree checks first. Each episode is
 * turned into a VideoInfoData. Playback stores these in the ChildrenApplication singleton's
 * playList, groupPosition and playPosition, starts the audio service through the host and opens
 * AudioPlayActivity with request code 6. A result code of 2 from that activity marks the
 * compilation as 2 and asks the host to refresh.
 */
package com.belmenex.childrensapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.DialogNetSetActivity;
import com.belmenex.childrensapp.activity.MyAlbumActivity;
import com.belmenex.childrensapp.activity.PayCompilationActivity;
import com.belmenex.childrensapp.adapter.CompilationAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.UpdateHistoryBus;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.SpTools;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        DialogNetSetActivity.AllowOneceListener, CompilationAdapter.OnDownloadClickListener, Constans {

    public static final String TAG = ContentFragment.class.getSimpleName();
    public static final String INIT_TYPE_KEY = "initTypeKey";

    private static final int PAGE_NUMBER = 20;
    /**
     * Number of items handed to the player when BEFORE_NUM is not -1; when BEFORE_NUM is -1,
     * setAudioGroupList overwrites it with the list size, and that value persists on the field.
     */
    private int INIT_PLAY_NUM = 50;
    // -1 means the whole list is handed to the player
    private int BEFORE_NUM = -1;

    /**
     * Minimum gap in milliseconds between two item clicks that onItemClick accepts.
     */
    private static final int CLICK_TIME = 400;

    private View view = null;
    private PullToRefreshGridView mRefreshGridView = null;
    private LinearLayout mPlayAll = null;
    private View mLine = null;
    private CompilationAdapter compilationAdapter = null;

    /**
     * These three fields come from initFragmentData. The grid positions index into mSeriesList,
     * and the same list is given to the adapter.
     */
    private VideoInfoData mVideoInfoData = null;
    private List<SeriesList> mSeriesList = null;
    private DetailInfoDatas mDetailInfoDatas = null;

    private ChildToast mChildToast = null;
    /**
     * Last play state passed to setIsPlayStaus. enterPlayActivity uses it to tell the player
     * whether the tapped item is already playing.
     */
    private boolean mIsPlaying = false;
    private boolean isClickPlayAll = false;
    /**
     * Sent as groupTotalNumKey; nothing in this class changes it from 0.
     */
    private int mTotalNum = 0;
    private long mLastClictTime = 0;

    /**
     * Receives the grid in onActivityCreated, so it must be set before the activity is created.
     */
    private ContentFragmentCallBack mCallBack = null;

    /**
     * Only stores references. refreshGridView reads them, so call this before onActivityCreated;
     * later calls show up on the next onHiddenChanged(false) or setPayed.
     */
    public void initFragmentData(VideoInfoData videoData, DetailInfoDatas detailInfoDatas, List<SeriesList> seriesList) {

        mVideoInfoData = videoData;
        mDetailInfoDatas = detailInfoDatas;
        mSeriesList = seriesList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_content, container, false);

        mRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.series_refresh_gridView);
        mPlayAll = (LinearLayout) view.findViewById(R.id.ll_compilation_play);
        mLine = (View)view.findViewById(R.id.v_line);

        // ChildToast needs the attached activity, which getActivity returns by the time
        // onCreateView runs.
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is handed over here rather than in onCreateView because only now is the host
        // activity fully created.
        if(mCallBack!=null){
            mCallBack.getContentFragmentView(mRefreshGridView);
        }

        refreshGridView();
    }

    private void initData() {

        mChildToast = new ChildToast(getActivity());
    }

    private void initEvent() {

        mPlayAll.setOnClickListener(this);
        mRefreshGridView.setOnItemClickListener(this);
    }

    public interface ContentFragmentCallBack {

         void getContentFragmentView(PullToRefreshGridView pullToRefreshGridView);
    }

    public void setContentFragmentCallBack(ContentFragmentCallBack callBack){

        mCallBack = callBack;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Re-binds the list whenever the fragment is shown again, so changes made while it was
        // hidden become visible.
        if (!hidden){
            refreshGridView();
        }
    }

    /**
     * Does nothing while mVideoInfoData is null. A getmFree value of 1 hides the play-all row and
     * its divider line. The first call builds the adapter and asks the host to refresh its audio
     * service; later calls only push mSeriesList again.
     */
    private void refreshGridView(){
        if (mVideoInfoData != null) {

            if (mVideoInfoData.getmFree() == 1) {
                mPlayAll.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            } else {
                mPlayAll.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
            }
            if (compilationAdapter == null) {
                compilationAdapter = new CompilationAdapter(getActivity(), mSeriesList);
                mRefreshGridView.setAdapter(compilationAdapter);
                compilationAdapter.setOnDownloadClickListener(this);
                ((PayCompilationActivity) getContext()).refreshAudioService();
            } else {
                compilationAdapter.setData(mSeriesList);
                compilationAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_compilation_play:
                // This fragment is passed as the AllowOneceListener, so when access is not granted
                // right away, onAllowClick can still start play-all.
                if (NetworkUtil.isAllowAccess(getActivity(), ContentFragment.this)) {
                    playAllProgram();
                }


                break;

            default:
                break;
        }
    }

    @Override
    public void onAllowClick(View v) {
        playAllProgram();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Example: with accepted clicks at 1000 ms, a click at 1300 ms is dropped (300 ≤ 400),
        // while one at 1450 ms is handled (450 > 400).
        long curClickTime = System.currentTimeMillis();
        // mLastClictTime only moves when a click is accepted. Free (0) and bought (2) compilations
        // play every item.
        if ((curClickTime - mLastClictTime > CLICK_TIME)) {//成功点击的时间间隔在大于预设的阀值后才进行处理
            if(mVideoInfoData.getmFree()!=1){
                enterPlayActivity(mSeriesList, mSeriesList.get(position), position);
            }else if(mVideoInfoData.getmFree()==1){

                // For a compilation with getmFree 1, only items whose getIsListener is 0 can be
                // played; any other item shows the pay_listener toast instead.
                if(mSeriesList.get(position).getIsListener()==0){
                    enterPlayActivity(mSeriesList, mSeriesList.get(position), position);
                }else{
                    mChildToast.ShowToast(getResources().getString(R.string.pay_listener));
                }
            }
            mLastClictTime = curClickTime;
        }


    }

    /**
     * Needs isOnLine to be true. A compilation with getmFree 1 only shows the pay_download toast.
     * Any other value goes through isAllowAccess before the host downloads the single item.
     */
    @Override
    public void onDownloadClick(View view, SeriesList seriesList) {

        if (isOnLine()) {

            if (mVideoInfoData.getmFree() != 1) {
                if (NetworkUtil.isAllowAccess(getActivity())) {
                    ((PayCompilationActivity) getContext()).Downloadsingleclick(seriesList);
                }

            } else {
                mChildToast.ShowToast(R.string.pay_download);
            }
        }
    }

    /**
     * Uses the adapter directly, so this must only be called after refreshGridView has created it.
     */
    public void setDownloadall() {
        compilationAdapter.setIsAllDownload(true);
    }

    public void setDownloadSingle(int id) {
        compilationAdapter.setIsSingleDownload(id, true);
    }

    /**
     * Re-reads mVideoInfoData's free flag and re-binds mSeriesList, so any change to them shows on
     * screen.
     */
    public void setPayed() {
        refreshGridView();
    }

    /**
     * Gated like onDownloadClick. It opens MyAlbumActivity with enterAlbumType 2 and the item
     * converted by getVideoDatas.
     */
    @Override
    public void onAddClick(View view, SeriesList seriesList) {


        if (isOnLine()) {

            if (mVideoInfoData.getmFree() != 1) {
                Intent addIntent = new Intent(getActivity(), MyAlbumActivity.class);
                Bundle addBundle = new Bundle();
                addIntent.putExtra("enterAlbumType", 2);
                addIntent.putExtra("fromCompilation", false);
                addBundle.putSerializable("audioInfoKey", getVideoDatas(seriesList));
                addIntent.putExtras(addBundle);
                startActivity(addIntent);
            } else {
                mChildToast.ShowToast(R.string.pay_add);
            }
        }
    }

    /**
     * Merges one episode's own fields with the compilation's parent, image, detail URL, id and
     * name, and fixes mType at 2. It returns null for a null item, and every caller skips null
     * results.
     */
    private VideoInfoData getVideoDatas(SeriesList seriesItem) {
        VideoInfoData videoInfoData = null;
        if (seriesItem != null) {
            videoInfoData = new VideoInfoData();
            videoInfoData.setmParentId(mVideoInfoData.getmParentId());
            videoInfoData.setmParentName(mVideoInfoData.getmParentName());
            videoInfoData.setmVideoId(seriesItem.getId());
            videoInfoData.setmVideoName(seriesItem.getName());
            videoInfoData.setmType(2);
            videoInfoData.setmMediaType(seriesItem.getMediaType());
            videoInfoData.setmImageUrl(mVideoInfoData.getmImageUrl());
            videoInfoData.setmTerminalStateUrl(seriesItem.getTerminalStateUrl());
            videoInfoData.setmDuration(seriesItem.getDuration());
            videoInfoData.setmPlayCount(seriesItem.getPlaycount());
            videoInfoData.setmDetailUrl(mVideoInfoData.getmDetailUrl());
            videoInfoData.setmCompilationId(mVideoInfoData.getmVideoId());
            videoInfoData.setmCompilationName(mVideoInfoData.getmVideoName());
            videoInfoData.setmCompilationImage(mVideoInfoData.getmImageUrl());
            videoInfoData.setLookatthetime(seriesItem.getLookatthetime());
            videoInfoData.setIsListener(seriesItem.getIsListener());
            // Free flag, product id and price come from the first charge entry when one exists;
            // otherwise they come from the compilation.
            if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge() != null && mDetailInfoDatas.getCharge().size() > 0) {
                videoInfoData.setmFree(mDetailInfoDatas.getCharge().get(0).getFree());
                videoInfoData.setmProductid(mDetailInfoDatas.getCharge().get(0).getProductid());
                videoInfoData.setmProductprice(mDetailInfoDatas.getCharge().get(0).getProductprice());
            } else if (mVideoInfoData != null) {
                videoInfoData.setmFree(mVideoInfoData.getmFree());
                videoInfoData.setmProductid(mVideoInfoData.getmProductid());
                videoInfoData.setmProductprice(mVideoInfoData.getmProductprice());
            }
        }

        return videoInfoData;
    }

    /**
     * A non-null item marks its id as playing or stopped and redraws its cell. A null item clears
     * the status using id 0.
     */
    public void setIsPlayStaus(boolean isPlaying, VideoInfoData videoInfoData) {

        if (videoInfoData != null) {
            mIsPlaying = isPlaying;
            compilationAdapter.setPlayStatus(videoInfoData.getmVideoId(), isPlaying);
            compilationAdapter.notifyDataSetChanged();

            updatePlayAnim(videoInfoData.getmVideoId());
        } else {

            mIsPlaying = false;
            compilationAdapter.setPlayStatus(0, false);
            compilationAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Takes the first item whose id matches.
     */
    private void updatePlayAnim(int programId) {
        if (mSeriesList != null && mSeriesList.size() > 0) {

            int position = -1;

            for (int i = 0; i < mSeriesList.size(); i++) {
                if (mSeriesList.get(i).getId() == programId) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {

                // only redraw the play view when its item is on screen
                if (position >= ((GridView)mRefreshGridView.getRefreshableView()).getFirstVisiblePosition() &&
                        position <= ((GridView)mRefreshGridView.getRefreshableView()).getLastVisiblePosition()) {

                    // Grid children exist only for visible rows, so the index is relative to the
                    // first visible position. Example: position 12 with first visible 8 is child
                    // 4.
                    VolumeView mVolumeView = (VolumeView) ((GridView)mRefreshGridView.getRefreshableView()).getChildAt(position - ((GridView)mRefreshGridView.getRefreshableView()).
                            getFirstVisiblePosition()).findViewById(R.id.iv_compilation_play_view);
                    mVolumeView.invalidate();
                }

            }
        }
    }

    /**
     * Converts every item, points groupPosition and playPosition at 0 and replaces the
     * application's playList. It then starts the service, posts the startAudioPlayerService event
     * and asks the host to play all.
     */
    public void playAllProgram() {

        if (mSeriesList != null && mSeriesList.size() > 0) {

            // isClickPlayAll is set only while play-all is being started, so it can run again on a
            // later tap.
            if (!isClickPlayAll) {
                isClickPlayAll = true;


                List<VideoInfoData> videoInfoDatas = new ArrayList<VideoInfoData>();

                for (int i = 0; i < mSeriesList.size(); i++) {
                    VideoInfoData tempVideoInfo = getVideoDatas(mSeriesList.get(i));
                    if (tempVideoInfo != null) {
                        videoInfoDatas.add(tempVideoInfo);
                    }
                }

                if (videoInfoDatas.size() > 0) {
                    ChildrenApplication application = ChildrenApplication.getInstance();
                    application.groupPosition = 0;
                    application.playPosition = 0;
                    application.playList = videoInfoDatas;
                    // Drops the shared play-group map once it holds more than 100 entries.
                    if (application.getPlayGroups() != null && application.getPlayGroups().size() > 100) {
                        application.playGroups = null;
                    }
                    ((PayCompilationActivity) getContext()).startAudioPlayService();
                    EventBus.getDefault().post(new UpdateHistoryBus("startAudioPlayerService"));
                    ((PayCompilationActivity) getContext()).playAll();
                }
                isClickPlayAll = false;
            }

        }
    }

    /**
     * With freesize 1, opens the first item whose getIsListener is 0, or shows not_free_listener
     * when none exists; any other value opens item 0.
     */
    public void freeListener(int freesize) {
        if (freesize == 1) {
            int freeposition = getFirstFreeProgramPosition();
            if (freeposition == -1) {

                    mChildToast.ShowToast(R.string.not_free_listener);

            } else {
                enterPlayActivity(mSeriesList, mSeriesList.get(freeposition), freeposition);
            }
        } else {
            enterPlayActivity(mSeriesList, mSeriesList.get(0), 0);
        }
    }

    /**
     * Returns -1 for a null or empty list, or when no item has getIsListener 0.
     */
    private int getFirstFreeProgramPosition() {
        if (mSeriesList != null && mSeriesList.size() > 0) {
            for (int i = 0; i < mSeriesList.size(); i++) {
                if (mSeriesList.get(i).getIsListener() == 0) {
                    return i;
                }
            }
            return -1;
        }
        return -1;

    }

    /**
     * position must be below the list size, or nothing happens. It sets the shared playlist
     * window, starts the service and launches AudioPlayActivity with slide animations.
     */
    public void enterPlayActivity(List<SeriesList> seriesLists, SeriesList seriesItem, int position) {

        if (seriesLists != null &&
                ((seriesLists != null) && (seriesLists.size() > position))) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();


            // enterToPley is true only when the audio service is running, the current player item
            // has the tapped item's id and mIsPlaying is set. When the service runs but no current
            // item is found, the key is left unset.
            if (ServiceValid.isServiceWork(getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                VideoInfoData currentPlayerInfo = getCurrentPlayData();
                if (currentPlayerInfo != null) {
                    if (seriesItem.getId() == currentPlayerInfo.getmVideoId()) {
                        if (mIsPlaying) {
                            bundle.putBoolean("enterToPley", true);
                        } else {
                            bundle.putBoolean("enterToPley", false);
                        }
                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }
                }

            } else {
                bundle.putBoolean("enterToPley", false);
            }


            ((PayCompilationActivity) getContext()).startAudioPlayService();
            EventBus.getDefault().post(new UpdateHistoryBus("startAudioPlayerService"));

            // getCategoryDatas reads mDetailInfoDatas, which must be non-null here.
            CategoryDatas categoryDatas = getCategoryDatas();

            // Must run before the player starts, since the player reads the application's playList
            // and positions set here.
            setAudioGroupList(seriesLists, position);

            intent.setClass(getActivity(), AudioPlayActivity.class);

            bundle.putSerializable("programListInfoKey", categoryDatas);
            bundle.putSerializable("payVideoInfoDataKey", mVideoInfoData);
            bundle.putInt("startRequestPositionKey", getStartRequestPosition(seriesLists, position));
            bundle.putInt("groupTotalNumKey", mTotalNum);
            bundle.putBoolean("fromPayDetailActivityKey", true);

            if (mVideoInfoData.getmFree() == 1) {
                bundle.putBoolean("isShowPayLayoutKey", true);
            } else {
                bundle.putBoolean("isShowPayLayoutKey", false);
            }


            intent.putExtras(bundle);
            // Request code 6 is the one onActivityResult checks for.
            startActivityForResult(intent, 6);
            ((PayCompilationActivity) getActivity()).setIsEnterPlayActivity(true);
            getActivity().overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
        }


    }

    /**
     * Reads the entry at groupPosition in the application's playList. An entry with mType 1 is a
     * group, whose children are looked up in playGroups by its video id and indexed by
     * playPosition. It returns null when any index is out of range or the group is missing.
     */
    private VideoInfoData getCurrentPlayData() {

        ChildrenApplication application = ChildrenApplication.getInstance();
        int groupPosition = application.groupPosition;
        int playerPosition = application.playPosition;

        VideoInfoData videoInfoData = null;

        List<VideoInfoData> videoInfoDataList = application.getPlayList();
        if (videoInfoDataList != null && videoInfoDataList.size() > groupPosition) {
            if (videoInfoDataList.get(groupPosition).getmType() != 1) {
                videoInfoData = videoInfoDataList.get(groupPosition);
            } else {
                Map<Integer, List<VideoInfoData>> childDataListMap = application.getPlayGroups();
                if (childDataListMap != null && childDataListMap.containsKey(videoInfoDataList.get(groupPosition).getmVideoId())) {
                    List<VideoInfoData> childDataList = childDataListMap.get(videoInfoDataList.get(groupPosition).getmVideoId());
                    if (childDataList != null && childDataList.size() > playerPosition) {
                        videoInfoData = childDataList.get(playerPosition);
                    }
                }
            }
        }
        return videoInfoData;
    }

    /**
     * With BEFORE_NUM at -1 this returns the list size. Otherwise, with BEFORE_NUM 10,
     * INIT_PLAY_NUM 50 and position 30: beforeNum is 20, so it returns 70 when the list holds 100
     * items and 60 when it holds 60.
     */
    private int getStartRequestPosition(List<SeriesList> seriesLists, int position) {
        int startRequestPosition = 0;
        if (BEFORE_NUM == -1) {
            startRequestPosition = seriesLists.size();
        } else {
            int beforeNum = 0;

            if (position > BEFORE_NUM) {
                beforeNum = position - BEFORE_NUM;
            } else {
                beforeNum = 0;
            }

            if (seriesLists != null && seriesLists.size() > 0) {
                if (seriesLists.size() > beforeNum + INIT_PLAY_NUM) {
                    startRequestPosition = beforeNum + INIT_PLAY_NUM;
                } else {
                    startRequestPosition = seriesLists.size();
                }

            }

        }

        return startRequestPosition;
    }

    /**
     * Hands the player the slice [beforeNum, endPosition), with groupPosition as the tapped item's
     * index inside that slice. Example with BEFORE_NUM 10, INIT_PLAY_NUM 50, position 30 and 100
     * items: the slice is 20 to 70, and groupPosition 10 maps back to item 30.
     */
    private void setAudioGroupList(List<SeriesList> lists, int position) {

        int groupPosition = 0;
        if (BEFORE_NUM == -1) {
            INIT_PLAY_NUM = lists.size();
            groupPosition = position;
        } else {
            if (position > BEFORE_NUM) {
                groupPosition = BEFORE_NUM;
            } else {
                groupPosition = position;
            }
        }


        int beforeNum = 0;
        if (BEFORE_NUM != -1) {
            if (position > BEFORE_NUM) {
                beforeNum = position - BEFORE_NUM;
            } else {
                beforeNum = 0;
            }
        } else {
            beforeNum = 0;
        }


        if (lists != null && lists.size() > 0) {
            int endPosition = 0;
            if (lists.size() > beforeNum + INIT_PLAY_NUM) {
                endPosition = beforeNum + INIT_PLAY_NUM;
            } else {
                endPosition = lists.size();
            }
            VideoInfoData videoInfoData = null;
            List<VideoInfoData> audioDataList = new ArrayList<VideoInfoData>();
            for (int i = beforeNum; i < endPosition; i++) {
                if (lists.size() > i) {
                    videoInfoData = getVideoDatas(lists.get(i));
                    if (videoInfoData != null) {
                        audioDataList.add(videoInfoData);
                    }
                }

            }
            // Shared application state changes only when at least one item was converted.
            if (audioDataList.size() > 0) {

                ChildrenApplication application = ChildrenApplication.getInstance();
                application.groupPosition = groupPosition;
                // playPosition is set equal to groupPosition, so both point at the same slice
                // index.
                application.playPosition = groupPosition;
                application.playList = audioDataList;
                if (application.getPlayGroups() != null && application.getPlayGroups().size() > 100) {
                    application.playGroups = null;
                }

            }

        }
    }

    /**
     * Describes the compilation as type "1", with the detail info's series page URL as its program
     * list URL.
     */
    private CategoryDatas getCategoryDatas() {
        CategoryDatas categoryDatas = new CategoryDatas();
        categoryDatas.setId(mVideoInfoData.getmVideoId());
        categoryDatas.setName(mVideoInfoData.getmVideoName());
        categoryDatas.setLogo(mVideoInfoData.getmImageUrl());
        categoryDatas.setType("1");
        categoryDatas.setProgramListUrl(mDetailInfoDatas.getSeriesPageUrl());
        return categoryDatas;
    }

    /**
     * Returns false with a network_invalid toast when offline. When online, a stored loginWay of 1
     * (also the default when nothing is stored) opens registration and returns false; any other
     * value returns true.
     */
    private boolean isOnLine() {
        boolean isOnline = true;

        if (NetworkUtil.checkNetState(getActivity())) {

            int loginWay = SpTools.getInt(getActivity(), "loginWay", 1);


            if (loginWay == 1) {
                CommonUtil.gotoRegisterAcitivity(getActivity().getApplicationContext(), getActivity());
                isOnline = false;
            } else {
                isOnline = true;
            }
        } else {
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
            isOnline = false;
        }
        return isOnline;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 from the player marks the compilation and its first charge entry as 2, so
        // later getVideoDatas and refreshGridView calls treat it that way before the host reloads.
        if (requestCode == 6 && resultCode == 2) {
            ((PayCompilationActivity) getActivity()).setIsEnterPlayActivity(false);
            if (mVideoInfoData != null) {
                mVideoInfoData.setmFree(2);
                if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge() != null && mDetailInfoDatas.getCharge().size() > 0) {
                    mDetailInfoDatas.getCharge().get(0).setFree(2);
                }
                if(getContext()!=null){
                    ((PayCompilationActivity) getContext()).refreshData();
                }

            }
        }
    }

}
