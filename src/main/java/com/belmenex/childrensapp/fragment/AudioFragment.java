/*
 * Shows the downloaded audio items stored in the "AudioDownloads" DownloadDb in a grid, and lets
 * the user delete, pause or resume downloads or start playback. On view creation initData loads
 * the rows, drops stale ones and binds a DownloadAdapter. The public methods refreshProgress,
 * initDownload, isFinishDownload, pauseOrContinueDownload and stopAllDownload mostly reload the
 * rows from the database, write pause or finish flags, and push the new list to the adapter. A tap
 * copies a window of the list into the ChildrenApplication play list and positions, then opens
 * AudioPlayActivity. Every method that touches mCommonGrid needs onCreateView to have run first.
 */
package com.belmenex.childrensapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.adapter.DownloadAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.DownLoadEvenBus;
import com.belmenex.childrensapp.tools.UpdateHistoryBus;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioFragment extends Fragment implements Constans, DownloadAdapter.OnChannelItemEditListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = AudioFragment.class.getSimpleName();

    private GridView mCommonGrid = null;

    private View view = null;

    private DownloadAdapter mGridAdapter = null;

    private ChildrenApplication mChildrenApplication = null;

    private ChildToast mChildToast = null;

    private DownloadDb mDownLoadDB = null;

    /**
     * Rows the adapter shows. Tap and delete positions index into this list, and most public
     * methods replace it with a fresh database read.
     */
    private List<VideoInfoData> mProgramDatasList = null;

    /**
     * Delete mode flag. It is passed to every adapter built after initData, which itself always
     * starts with false.
     */
    private boolean mIsDelete = false;

    // 删除模式下不能播放
    private boolean isCanPlaystate = true;

    /**
     * How many items before the tapped one are kept in the play window. Positions 0 to 3 start the
     * window at 0.
     */
    private static final int BEFORE_NUM = 3;

    /**
     * Maximum number of items copied into the play window, counted from the window start.
     */
    private static final int INIT_PLAY_NUM = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_download_video, container, false);
        initData();
        return view;
    }

    /**
     * Sets delete mode and blocks playback while it is on. judgeGridViewIsNull runs first so that
     * setIsShowDelete never meets a null adapter. notifyDataSetChanged then redraws the rows with
     * or without delete controls.
     */
    public void setIsDelete(boolean isDelete) {
        mIsDelete = isDelete;
        judgeGridViewIsNull();
        if (mIsDelete) {
            isCanPlaystate = false;
        } else {
            isCanPlaystate = true;
        }
        mGridAdapter.setIsShowDelete(mIsDelete);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Loads all rows and keeps those whose file exists. A row with a missing file is removed from
     * the database when its recorded program size is positive, but kept when the size is zero or
     * less. Example: size 0 with no file stays listed, while size 2048 with no file is deleted.
     */
    private void initData() {
        mChildrenApplication = ChildrenApplication.getInstance();
        mChildToast = new ChildToast(getActivity());
        mDownLoadDB = new DownloadDb(getActivity(), "AudioDownloads");
        mCommonGrid = (GridView) view.findViewById(R.id.grid_common);
        List<VideoInfoData> videoInfoDataList = mDownLoadDB.getAllData();
        mProgramDatasList = new ArrayList<VideoInfoData>();
        if (videoInfoDataList != null && videoInfoDataList.size() > 0) {
            for (int i = 0; i < videoInfoDataList.size(); i++) {
                if (FileUtils.fileIsExists(videoInfoDataList.get(i).getmFilePath())) {
                    mProgramDatasList.add(videoInfoDataList.get(i));
                } else {
                    if (videoInfoDataList.get(i).getmProgramSize() > 0) {
                        mDownLoadDB.deleteDataById(videoInfoDataList.get(i).getmVideoId());
                    } else {
                        mProgramDatasList.add(videoInfoDataList.get(i));
                    }

                }
            }
        }
        mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, false,
                R.layout.download_grid_item);
        mCommonGrid.setAdapter(mGridAdapter);
        mCommonGrid.setOnItemClickListener(this);
        mGridAdapter.setOnChannelItemEditListener(this);
    }

    /**
     * Forwards a progress percentage for one item to the adapter, creating the adapter first if it
     * does not exist yet.
     */
    public void refreshProgress(VideoInfoData videoInfoData, int percent) {
        judgeGridViewIsNull();
        mGridAdapter.setProgress(videoInfoData, percent);
    }

    /**
     * With no adapter, this builds one from every database row. Unlike initData, it does not
     * filter out rows with missing files. Otherwise it reloads the rows and clears the pause flag
     * of the row whose id matches, both in memory and in the database, then hands the list to the
     * adapter. A null argument changes nothing when an adapter exists.
     */
    public void initDownload(VideoInfoData videoInfoData) {
        if (mGridAdapter == null) {
            mProgramDatasList = mDownLoadDB.getAllData();
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete,
                    R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        } else {
            if (videoInfoData != null) {
                mProgramDatasList = mDownLoadDB.getAllData();
                if (mProgramDatasList != null && mProgramDatasList.size() > 0) {
                    for (int i = 0; i < mProgramDatasList.size(); i++) {
                        if (mProgramDatasList.get(i).getmVideoId() == videoInfoData.getmVideoId()) {
                            mProgramDatasList.get(i).setmIsPause(false);
                            mDownLoadDB.updateIsPauseById(0, videoInfoData.getmVideoId());
                            break;
                        }
                    }
                    mGridAdapter.notifyNewData(mProgramDatasList);
                }
            }
        }

    }

    /**
     * Acts only when updateSizeStatus is 1 and the row is still stored. It sets both the pause
     * flag and the finish flag to 1, reloads the rows, and refreshes or creates the adapter. Any
     * other status value is ignored.
     */
    public void isFinishDownload(VideoInfoData data, int updateSizeStatus) {
        if (updateSizeStatus == 1) {
            if (mDownLoadDB.isExistById(data.getmVideoId())) {
                mDownLoadDB.updateIsPauseById(1, data.getmVideoId());

                mDownLoadDB.updateIsFinishById(1, data.getmVideoId());
                mProgramDatasList = mDownLoadDB.getAllData();
                if (mGridAdapter == null) {
                    mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete,
                            R.layout.download_grid_item);
                    mCommonGrid.setAdapter(mGridAdapter);
                } else {
                    mGridAdapter.notifyNewData(mProgramDatasList);
                }
            }
        }
    }

    /**
     * Lazily builds the adapter from the current list and delete flag. Callers rely on it before
     * calling adapter methods directly.
     */
    private void judgeGridViewIsNull() {
        if (mGridAdapter == null) {
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete,
                    R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        }
    }

    /**
     * Delete callback from the adapter, where id is a position in mProgramDatasList. The database
     * row is removed by the id of the list item at that position, then the list entry is removed.
     * The file at DOWNLOAD_SAVE_PATH plus the item name plus ".mp3" is deleted, and the download
     * is cancelled. A null itemData or an id not below the list size is ignored.
     */
    @Override
    public void onChannelItemEdit(View v, VideoInfoData itemData, int id) {
        if (itemData != null && mProgramDatasList.size() > id) {
            mDownLoadDB.deleteDataById(mProgramDatasList.get(id).getmVideoId());
            mProgramDatasList.remove(id);
            FileUtils.deleteFile(DOWNLOAD_SAVE_PATH + itemData.getmVideoName() + ".mp3");
            DownloadUtils.cancelDownload(getActivity(), itemData);
            if (mGridAdapter != null) {
                mGridAdapter.notifyNewData(mProgramDatasList);
            }
        }
    }

    /**
     * Pausing always updates the stored state and then asks DownloadUtils to pause. Resuming
     * happens only when NetworkUtil allows access. The state change and progress update run only
     * if the partial file already exists, but resumeDownload is called either way.
     */
    @Override
    public void onDownloadPauseOrResume(View v, int id, boolean isPause, VideoInfoData videoInfoData) {
            if (videoInfoData != null) {
                if (isPause) {
                    pauseOrContinueDownload(videoInfoData, isPause);
                    DownloadUtils.pauseDownload(getActivity(), videoInfoData);
                } else {
                    if (NetworkUtil.isAllowAccess(getActivity())) {
                        if (FileUtils.fileIsExists(videoInfoData.getmFilePath())) {
                            pauseOrContinueDownload(videoInfoData, isPause);
                            mGridAdapter.updateProgress(videoInfoData);
                        }
                        DownloadUtils.resumeDownload(getActivity(), videoInfoData);
                    }
                }
            }

    }

    /**
     * Writes the pause state for one item: 1 in the database when paused, 0 otherwise. It mirrors
     * the state into the reloaded list and refreshes the adapter. When no adapter exists it only
     * builds one and writes nothing.
     */
    public void pauseOrContinueDownload(VideoInfoData data, boolean isPause) {
        if (mGridAdapter == null) {
            mProgramDatasList = mDownLoadDB.getAllData();
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete, R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        } else {
            if (data != null) {
                mProgramDatasList = mDownLoadDB.getAllData();
                if (mProgramDatasList != null && mProgramDatasList.size() > 0) {
                    for (int i = 0; i < mProgramDatasList.size(); i++) {
                        if (mProgramDatasList.get(i).getmVideoId() == data.getmVideoId()) {
                            mProgramDatasList.get(i).setmIsPause(isPause);
                            if (isPause) {
                                mDownLoadDB.updateIsPauseById(1, data.getmVideoId());
                            } else {
                                mDownLoadDB.updateIsPauseById(0, data.getmVideoId());
                            }
                            break;
                        }
                    }
                    mGridAdapter.notifyNewData(mProgramDatasList);
                }
            }
        }
    }

    /**
     * A missing file shows a toast. In delete mode a tap on an existing file does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VideoInfoData datas = mProgramDatasList.get(position);
            if (FileUtils.fileIsExists(mProgramDatasList.get(position).getmFilePath())) {
                if (isCanPlaystate) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (ServiceValid.isServiceWork(getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                        // This must run before setAudioGroupList, which overwrites the play
                        // positions and play list it reads.
                        VideoInfoData videoInfo = getCurrentPlayData();
                        // "enterToPley" is true only when AudioPlayerService is running and its
                        // current item has the tapped item's id.
                        if (videoInfo != null && datas.getmVideoId() == videoInfo.getmVideoId()) {
                            bundle.putBoolean("enterToPley", true);
                        } else {
                            bundle.putBoolean("enterToPley", false);
                        }

                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }

                    EventBus.getDefault().post(new UpdateHistoryBus("startAudioPlayerService"));


                    // This replaces the application play list, so groupTotalNumKey below reads the
                    // new window's size.
                    setAudioGroupList(mProgramDatasList, position);


                    intent.setClass(getActivity(), AudioPlayActivity.class);

                    // The value stored here is the window end from getStartRequestPosition.
                    // Example: position 10 in a 100-item list gives 57.
                    bundle.putInt("startRequestPositionKey", getStartRequestPosition(mProgramDatasList, position));
                    bundle.putInt("groupTotalNumKey", mChildrenApplication.getPlayList().size());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                mChildToast.ShowToast(R.string.download_file_exist);
            }

    }

    /**
     * Reads the application play list at groupPosition. An entry with type 1 is looked up in
     * getPlayGroups() by its video id, and that list is indexed by playPosition. Any other type
     * returns the entry itself. The result is null when a list or map is missing or an index is
     * out of range.
     */
    private VideoInfoData getCurrentPlayData() {
        VideoInfoData videoInfoData = null;
        ChildrenApplication childrenApplication = ChildrenApplication.getInstance();
        int currentGroupPlayerPosition = childrenApplication.groupPosition;
        int currentChildPlayerPosition = childrenApplication.playPosition;
        List<VideoInfoData> groupBackupList = childrenApplication.getPlayList();
        if (groupBackupList != null && groupBackupList.size() > currentGroupPlayerPosition) {
            if (groupBackupList.get(currentGroupPlayerPosition).getmType() == 1) {
                Map<Integer, List<VideoInfoData>> childBackupListMap = childrenApplication.getPlayGroups();
                if (childBackupListMap != null
                        && childBackupListMap.containsKey(groupBackupList.get(currentGroupPlayerPosition).getmVideoId())) {
                    List<VideoInfoData> childBackupList = childBackupListMap.get(groupBackupList.get(currentGroupPlayerPosition)
                            .getmVideoId());
                    if (childBackupList != null && childBackupList.size() > currentChildPlayerPosition) {
                        videoInfoData = childBackupList.get(currentChildPlayerPosition);
                    }
                }
            } else {
                videoInfoData = groupBackupList.get(currentGroupPlayerPosition);
            }
        }
        return videoInfoData;
    }

    /**
     * The window start is position minus BEFORE_NUM when position is above 3, otherwise 0. The
     * method returns the exclusive end: start plus 50, capped at the list size, or 0 for a null or
     * empty list. Example: position 10 in 100 items gives start 7 and returns 57. In 20 items it
     * returns 20.
     */
    private int getStartRequestPosition(List<VideoInfoData> videoInfoDataList, int position) {
        int startRequestPosition = position;

        int startDataRequestNum = 0;
        if (position > BEFORE_NUM) {
            startRequestPosition = position - BEFORE_NUM;
        } else {
            startRequestPosition = 0;
        }

        if (videoInfoDataList != null && videoInfoDataList.size() > 0) {
            if (videoInfoDataList.size() > startRequestPosition + INIT_PLAY_NUM) {
                startDataRequestNum = startRequestPosition + INIT_PLAY_NUM;
            } else {
                startDataRequestNum = videoInfoDataList.size();
            }
        }
        return startDataRequestNum;
    }

    /**
     * Builds the play window with the same start and end rules as getStartRequestPosition,
     * skipping null entries. The new group and play position is the tapped item's index inside the
     * window. Example: position 10 gives start 7 and index 3, which points back at item 10.
     * Position 2 gives start 0 and index 2. Nothing is stored if the list or the window is empty.
     */
    private void setAudioGroupList(List<VideoInfoData> videoInfoDataList, int position) {
        int startRequestPosition = position;

        int currentGroupPlayerPosition = 0;
        int startDataRequestNum = 0;
        if (position > BEFORE_NUM) {
            currentGroupPlayerPosition = BEFORE_NUM;
        } else {
            currentGroupPlayerPosition = position;
        }


        if (position > BEFORE_NUM) {
            startRequestPosition = position - BEFORE_NUM;
        } else {
            startRequestPosition = 0;
        }

        if (videoInfoDataList != null && videoInfoDataList.size() > 0) {
            if (videoInfoDataList.size() > startRequestPosition + INIT_PLAY_NUM) {
                startDataRequestNum = startRequestPosition + INIT_PLAY_NUM;
            } else {
                startDataRequestNum = videoInfoDataList.size();
            }
            List<VideoInfoData> groupDataList = new ArrayList<VideoInfoData>();
            for (int i = startRequestPosition; i < startDataRequestNum; i++) {
                VideoInfoData videoInfoData = videoInfoDataList.get(i);
                if (videoInfoData != null) {
                    groupDataList.add(videoInfoData);
                }
            }
            if (groupDataList != null && groupDataList.size() > 0) {
                ChildrenApplication childrenApplication = ChildrenApplication.getInstance();
                childrenApplication.groupPosition = currentGroupPlayerPosition;
                childrenApplication.playPosition = currentGroupPlayerPosition;
                childrenApplication.playList = groupDataList;
                // When more than 100 play groups are stored, the whole map is dropped by setting
                // it to null.
                if (childrenApplication.getPlayGroups() != null
                        && childrenApplication.getPlayGroups().size() > 100) {
                    childrenApplication.playGroups = null;
                }
            }
        }
    }

    /**
     * Marks every row that is not paused as paused, in the database and in memory, then refreshes
     * or creates the adapter. It updates flags and the grid only and makes no DownloadUtils call.
     */
    public void stopAllDownload() {

        mProgramDatasList = mDownLoadDB.getAllData();
        if (mProgramDatasList != null && mProgramDatasList.size() > 0) {
            for (int i = 0; i < mProgramDatasList.size(); i++) {
                if (!mProgramDatasList.get(i).ismIsPause()) {
                    mDownLoadDB.updateIsPauseById(1, mProgramDatasList.get(i).getmVideoId());
                    mProgramDatasList.get(i).setmIsPause(true);
                }
            }
        }
        if (mGridAdapter == null) {
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete,
                    R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        } else {
            mGridAdapter.notifyNewData(mProgramDatasList);
        }
    }




    /**
     * Each time the page becomes visible, it posts a DownLoadEvenBus carrying the current delete
     * flag on the default EventBus.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            EventBus.getDefault().post(new DownLoadEvenBus(mIsDelete));
        }
    }
}
