/*
 * Shows the downloaded videos stored in the "VideoDownloads" DownloadDb in a single-column grid,
 * with the same delete, pause, resume and refresh flow that the DownloadAdapter callbacks drive.
 * initData filters and binds the rows when the view is created. The public methods reload rows
 * from the database, update pause and finish flags, and hand the list to the adapter, creating it
 * lazily when it is missing. A tap on a complete file stops any running audio service through an
 * EventBus event and opens LocalVideoPlayActivity with the tapped item. All grid work requires
 * onCreateView to have run first.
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

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.LocalVideoPlayActivity;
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

public class VideoFragment extends Fragment implements Constans, DownloadAdapter.OnChannelItemEditListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = VideoFragment.class.getSimpleName();

    private GridView mCommonGrid = null;

    private View view = null;

    private DownloadAdapter mGridAdapter = null;

    private ChildToast mChildToast = null;

    /**
     * Rows the adapter shows. Tap and delete positions index into it, and most public methods
     * replace it with a fresh database read.
     */
    private List<VideoInfoData> mProgramDatasList = null;

    private DownloadDb mDownLoadVideoDB = null;

    /**
     * Delete mode flag, handed to adapters built after initData.
     */
    private boolean mIsDelete = false;

    // 删除模式下不能播放
    private boolean isCanPlaystate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_download_audio, container, false);
        initData();
        return view;
    }

    /**
     * Sets delete mode and the play block, then makes sure an adapter exists before telling it to
     * show or hide delete controls and redraw.
     */
    public void setIsDelete(boolean isDelete) {
        mIsDelete = isDelete;
        if (mIsDelete) {
            isCanPlaystate = false;
        } else {
            isCanPlaystate = true;
        }
        judgeGridViewIsNull();
        mGridAdapter.setIsShowDelete(mIsDelete);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * One column per row. A row whose file is missing is deleted from the database when its
     * program size is positive, and kept when the size is zero or less.
     */
    private void initData() {
        mChildToast = new ChildToast(getActivity());
        mCommonGrid = (GridView) view.findViewById(R.id.grid_common);
        mCommonGrid.setNumColumns(1);
        mDownLoadVideoDB = new DownloadDb(getActivity(), "VideoDownloads");
        List<VideoInfoData> videoInfoDataList = mDownLoadVideoDB.getAllData();
        mProgramDatasList = new ArrayList<VideoInfoData>();
        if (videoInfoDataList != null && videoInfoDataList.size() > 0) {
            for (int i = 0; i < videoInfoDataList.size(); i++) {
                if (FileUtils.fileIsExists(videoInfoDataList.get(i).getmFilePath())) {
                    mProgramDatasList.add(videoInfoDataList.get(i));
                } else {
                    if (videoInfoDataList.get(i).getmProgramSize() > 0) {
                        mDownLoadVideoDB.deleteDataById(videoInfoDataList.get(i).getmVideoId());
                    } else {
                        mProgramDatasList.add(videoInfoDataList.get(i));
                    }
                }
            }
        }
        mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, false,
                R.layout.download_grid_item);
        mCommonGrid.setAdapter(mGridAdapter);
        mGridAdapter.setOnChannelItemEditListener(this);
        mCommonGrid.setOnItemClickListener(this);
    }

    public void refreshProgress(VideoInfoData videoInfoData, int percent) {
        judgeGridViewIsNull();
        mGridAdapter.setProgress(videoInfoData, percent);
    }

    /**
     * With no adapter, this builds one from all rows, without filtering missing files. Otherwise
     * it reloads the rows, clears the pause flag of the matching id in memory and in the database,
     * and refreshes the adapter. A null argument does nothing in that branch.
     */
    public void initDownload(VideoInfoData videoInfoData) {
        if (mGridAdapter == null) {
            mProgramDatasList = mDownLoadVideoDB.getAllData();
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete,
                    R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        } else {
            if (videoInfoData != null) {
                mProgramDatasList = mDownLoadVideoDB.getAllData();
                if (mProgramDatasList != null && mProgramDatasList.size() > 0) {
                    for (int i = 0; i < mProgramDatasList.size(); i++) {
                        if (mProgramDatasList.get(i).getmVideoId() == videoInfoData.getmVideoId()) {
                            mProgramDatasList.get(i).setmIsPause(false);
                            mDownLoadVideoDB.updateIsPauseById(0, videoInfoData.getmVideoId());
                            break;
                        }
                    }
                    mGridAdapter.notifyNewData(mProgramDatasList);
                }
            }
        }
    }

    /**
     * Only status 1 for a row that still exists has any effect. It sets the pause and finish flags
     * to 1, reloads the rows, and refreshes or creates the adapter.
     */
    public void isFinishDownload(VideoInfoData data, int updateSizeStatus) {
        if (updateSizeStatus == 1) {
            if (mDownLoadVideoDB.isExistById(data.getmVideoId())) {
                mDownLoadVideoDB.updateIsPauseById(1, data.getmVideoId());

                mDownLoadVideoDB.updateIsFinishById(1, data.getmVideoId());
                mProgramDatasList = mDownLoadVideoDB.getAllData();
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
     * Creates the adapter from the current list and delete flag when none exists yet.
     */
    private void judgeGridViewIsNull() {
        if (mGridAdapter == null) {
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete,
                    R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        }
    }

    /**
     * The position id indexes mProgramDatasList. The file deleted is the item's own stored path,
     * not a path built from its name. A null item or an id not below the list size is ignored.
     */
    @Override
    public void onChannelItemEdit(View v, VideoInfoData itemData, int id) {
        if (itemData != null && mProgramDatasList.size() > id ) {
            mDownLoadVideoDB.deleteDataById(mProgramDatasList.get(id).getmVideoId());
            mProgramDatasList.remove(id);
            FileUtils.deleteFile(itemData.getmFilePath());
            DownloadUtils.cancelDownload(getActivity(), itemData);
            if (mGridAdapter != null) {
                mGridAdapter.notifyNewData(mProgramDatasList);
            }
        }
    }

    /**
     * Pausing updates the state and then calls pauseDownload. Resuming requires network access,
     * and the state and progress update only when the partial file exists. resumeDownload is still
     * called when it does not.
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
     * Stores 1 for paused and 0 for resumed on the matching row and refreshes the adapter. When no
     * adapter exists it only builds one.
     */
    public void pauseOrContinueDownload(VideoInfoData data, boolean isPause) {
        if (mGridAdapter == null) {
            mProgramDatasList = mDownLoadVideoDB.getAllData();
            mGridAdapter = new DownloadAdapter(mCommonGrid, getActivity(), mProgramDatasList, mIsDelete, R.layout.download_grid_item);
            mCommonGrid.setAdapter(mGridAdapter);
        } else {
            if (data != null) {
                mProgramDatasList = mDownLoadVideoDB.getAllData();
                if (mProgramDatasList != null && mProgramDatasList.size() > 0) {
                    for (int i = 0; i < mProgramDatasList.size(); i++) {
                        if (mProgramDatasList.get(i).getmVideoId() == data.getmVideoId()) {
                            mProgramDatasList.get(i).setmIsPause(isPause);
                            if (isPause) {
                                mDownLoadVideoDB.updateIsPauseById(1, data.getmVideoId());
                            } else {
                                mDownLoadVideoDB.updateIsPauseById(0, data.getmVideoId());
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
     * Playback needs play mode, an existing file, and either an on-disk size at least the recorded
     * program size or a finish flag of 1. An existing but incomplete file gets no toast and no
     * action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isCanPlaystate) {
            VideoInfoData datas = mProgramDatasList.get(position);
            if (FileUtils.fileIsExists(datas.getmFilePath())) {
                if (FileUtils.getPathSizeSafe(datas.getmFilePath()) >= datas.getmProgramSize() || datas.getmIsFinish() == 1) {
                    if (ServiceValid.isServiceWork(getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                        // Asks a running audio service to stop before video playback begins.
                        EventBus.getDefault().post(new UpdateHistoryBus("stopAudioPlayerService"));
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LocalVideoPlayActivity.class);
                    // Passing the whole object as an extra means VideoInfoData must be
                    // Serializable or Parcelable for this call to compile.
                    intent.putExtra("videoInfoData", datas);
                    startActivity(intent);
                }
            } else {
                mChildToast.ShowToast(R.string.download_file_exist);
            }
        }
    }

    /**
     * Marks all unpaused rows as paused in the database and in memory, then refreshes or creates
     * the adapter. No DownloadUtils call is made.
     */
    public void stopAllDownload() {

        mProgramDatasList = mDownLoadVideoDB.getAllData();
        if (mProgramDatasList != null && mProgramDatasList.size() > 0) {
            for (int i = 0; i < mProgramDatasList.size(); i++) {
                if (!mProgramDatasList.get(i).ismIsPause()) {
                    mDownLoadVideoDB.updateIsPauseById(1, mProgramDatasList.get(i).getmVideoId());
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
     * On becoming visible, posts the current delete flag as a DownLoadEvenBus on the default
     * EventBus.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            EventBus.getDefault().post(new DownLoadEvenBus(mIsDelete));
        }
    }
}
