/*
 * Lists the videos stored in the VideoDownloads table in a single-column grid, dropping and
 * deleting rows whose file is missing once their size is known. DownloadGridAdapter renders the
 * list and calls back onEditClicked to delete an entry and onPauseToggled to pause or resume one;
 * both keep the database, the videos list and the adapter in step. In edit mode taps are ignored.
 * Otherwise a tap on a fully downloaded file asks any running audio player service to stop over
 * EventBus and opens LocalVideoPlayActivity. Each time the fragment is shown again it posts its
 * edit mode on EventBus.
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
import android.widget.LinearLayout;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.LocalVideoPlayActivity;
import com.belmenex.childrensapp.adapter.DownloadGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.PlayInfo;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends Fragment implements
        android.widget.AdapterView.OnItemClickListener, DownloadGridAdapter.OnItemActionListener, PathConstants {
    public static final String TAG = DownloadListFragment.class.getSimpleName(); // 日志TAG

    public GridView gridView = null;  // 表格
    private View rootView = null; // 当前view
    public DownloadGridAdapter adapter = null; // 适配器
    private ChildToast toast = null; // 提示

    /**
     * The list shown by the adapter; onCreateView fills it with filtered rows, while
     * updateVideoPauseState replaces it with every row of the table.
     */
    public List<VideoInfoData> videos = null; // 影片数据
    public DownloadDb videoDb = null; // 下载数据库

    public boolean editMode = false; // 编辑模式
    /**
     * Set to the inverse of editMode by setEditMode, so taps that would play a video are blocked
     * while editing.
     */
    private boolean itemClickEnabled = true; // item是否可点击
    private LinearLayout noResultLayout = null; // 无内容视图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download_audio, container, false);

        toast = new ChildToast(getActivity());

        gridView = (GridView) rootView.findViewById(R.id.grid_common);
        gridView.setNumColumns(1); // 控制列数
        videoDb = new DownloadDb(getActivity(), "VideoDownloads"); // 实例化数据库对象
        // 下载列表
        List<VideoInfoData> allVideoInfoData = videoDb.getAllData();
        // 过滤
        videos = new ArrayList<VideoInfoData>();
        if (allVideoInfoData.size() > 0) {
            for(int i=0;i<allVideoInfoData.size();i++){
                // 如果文件存在
                if (FileUtils.isFileExists(allVideoInfoData.get(i).getmFilePath())) {
                    videos.add(allVideoInfoData.get(i));
                }else{
                    // A missing file with a size above zero has its row deleted and is left out; a
                    // missing file with size zero or less is still listed. For example, a row with
                    // size 1048576 and no file is deleted, while one with size 0 is kept.
                    if(allVideoInfoData.get(i).getmProgramSize()>0){
                        videoDb.deleteDataById(allVideoInfoData.get(i).getmVideoId());
                    }else{
                        videos.add(allVideoInfoData.get(i));
                    }
                }
            }
        }

        adapter = new DownloadGridAdapter(gridView,getActivity(), videos, false);
        gridView.setAdapter(adapter);
        // The adapter forwards delete and pause actions here, through onEditClicked and
        // onPauseToggled.
        adapter.itemListener = this;
        gridView.setOnItemClickListener(this);

        noResultLayout = (LinearLayout) rootView.findViewById(R.id.layout_noresult);
        // Runs after noResultLayout is found, since updateEmptyView uses it.
        updateEmptyView();

        return rootView;
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        itemClickEnabled = !editMode;

        // initAdapter builds an adapter only if none exists, so after onCreateView the existing
        // adapter is kept and just given the new mode.
        initAdapter();

        adapter.editMode = editMode;
        adapter.notifyDataSetChanged();
    }

    public final void updateEmptyView() {
        if (videos == null || videos.size() <= 0) {
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    public final void initAdapter() {
        // Does nothing before onCreateView has inflated the grid, or once an adapter exists.
        if (gridView != null && adapter == null) {
            adapter = new DownloadGridAdapter(gridView,getActivity(), videos, editMode);
            gridView.setAdapter(adapter);
            updateEmptyView();
        }
    }

    @Override
    public final void onEditClicked(final VideoInfoData apk, final int position) {
        if (apk == null) {
            return;
        }

        // The position is checked against the list size. The database row and list entry removed
        // are the ones at that position, while the file deleted and the download cancelled come
        // from apk.
        if (videos.size() > position) {

            videoDb.deleteDataById(videos.get(position).getmVideoId());

            videos.remove(position);
            FileUtils.deleteFile(apk.getmFilePath());
            DownloadUtils.cancelDownload(getActivity(), apk);
            if (null != adapter) {
                adapter.setData(videos);
            }
            updateEmptyView();
        }
    }

    @Override
    public final void onPauseToggled(boolean isChecked, VideoInfoData apk) {
        if (apk == null) {
            return;
        }

        // 已暂停
        final boolean paused = isChecked;
        // isChecked true means the user paused, so the state is saved first and then the download
        // is paused.
        if (paused) {

            updateVideoPauseState(apk, paused);
            DownloadUtils.pauseDownload(getActivity(), apk);

        } else {
            // 当前设备联网
            if (NetworkUtils.isNetworkConnected(getActivity())) {

                // 如果文件存在
                if(FileUtils.isFileExists(apk.getmFilePath())){
                    updateVideoPauseState(apk, paused);
                    adapter.refreshProgress(apk);
                }

                DownloadUtils.resumeDownload(getActivity(), apk);
            }
        }
    }

    // 更新影片暂停状态 1代表暂停 0代表继续
    public final void updateVideoPauseState(VideoInfoData model, boolean isDownload) {
        if (adapter == null) {
            // Without an adapter, model is ignored and the grid is simply rebuilt from the whole
            // table.
            videos = videoDb.getAllData();
            adapter = new DownloadGridAdapter(gridView,getActivity(), videos, editMode);
            gridView.setAdapter(adapter);
        } else {
            if (model == null) {
                return;
            }

            //查询整个下载列表
            videos = videoDb.getAllData();
            if (videos != null && videos.size() > 0) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getmVideoId() == model.getmVideoId()) {
                        videos.get(i).setmIsPause(isDownload);
                        if (isDownload)
                            videoDb.updateIsPauseById(1, model.getmVideoId());
                        else
                            videoDb.updateIsPauseById(0, model.getmVideoId());
                        break;
                    }
                }
            } else {
                return;
            }
            adapter.setData(videos);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickEnabled) {
            VideoInfoData model = videos.get(position);
            String path = model.getmFilePath();
            // 文件存在
            if (FileUtils.isFileExists(path)) {
                String filePath = model.getmFilePath();
                long fileSize = FileUtils.getPathSizeSafe(filePath);
                // 文件已经下载完
                if (fileSize >= model.getmProgramSize() || model.getmIsFinish() == 1) {
                    // 判断音乐播放服务是否停止 如果是开启状态 则停止服务
                    if (ServiceUtil.isServiceRunning(getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                        // Posted so an EventBus subscriber can stop the audio service before video
                        // playback starts; the running service is matched by its class name
                        // string.
                        EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
                    }

                    Intent intent = new Intent();
                    intent.setClass(getContext(), LocalVideoPlayActivity.class);
                    // The whole VideoInfoData entry is handed to the player as an extra, not just
                    // its path.
                    intent.putExtra("videoInfoData", model);
                    startActivity(intent);
                }
            } else {
                toast.show(R.string.download_file_exist);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Posted only when the fragment becomes visible, so listeners get the current edit
            // state.
            EventBus.getDefault().post(new PlayInfo(editMode));
        }
    }
}
