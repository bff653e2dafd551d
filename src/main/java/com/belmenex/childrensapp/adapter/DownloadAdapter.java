/*
 * Binds downloaded or downloading media items to grid cells, showing a cover, a name, a play-count
 * label, an optional edit button and a round progress bar. convert fills a cell when the grid asks
 * for it. updateProgress and setProgress repaint only the progress bar of a cell that is on
 * screen, found by matching the item's video id in the list given to the constructor. Edit and
 * pause/resume taps go to the listener set by setOnChannelItemEditListener. Progress is the size
 * of the file on disk divided by the item's program size, or by a total size read from a download
 * database when the program size is not positive.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.uistytle.RoundProgressBar;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 下载显示页面
 */

public class DownloadAdapter extends CommonAdapter<VideoInfoData> implements Constans {
    private GridView mCommonGrid = null;
    private Context mContext = null;
    private RoundProgressBar mProgressBar = null;
    private ImageView editImageView = null;
    private boolean isDelete = false;
    private ImageLoader mImageLoader = null;
    private ScreenUtils mUtils = null;
    private List<VideoInfoData> videoDownloadInfoDataList = null;
    private OnChannelItemEditListener mOnChannelItemEditListener = null;
    private DownloadDb mDownLoadDB = null;
    /**
     * Scratch value for convert only; it is reset to 0 at the start of every bind, so nothing
     * carries over between cells.
     */
    private Long fileSize = 0L;
    public DownloadAdapter(GridView mCommonGrid, Context context,
                           List<VideoInfoData> videoDownloadInfoDataList, boolean isDelete,
                           @LayoutRes int layoutId) {
        super(context, videoDownloadInfoDataList, layoutId);
        this.mCommonGrid = mCommonGrid;
        this.mContext = context;
        this.isDelete = isDelete;
        this.videoDownloadInfoDataList = videoDownloadInfoDataList;
        mImageLoader = VolleyManager.getInstance(context).getmImageLoaer();
        mUtils = new ScreenUtils();
        // The table is picked once from the first item: media type 1 selects audio, any other
        // value selects video. A null or empty list leaves mDownLoadDB null, and convert then
        // skips its database fallback.
        if (videoDownloadInfoDataList != null && videoDownloadInfoDataList.size() > 0) {
            if (videoDownloadInfoDataList.get(0).getmMediaType() == 1) {
                mDownLoadDB = new DownloadDb(mContext, "AudioDownloads");
            } else {
                mDownLoadDB = new DownloadDb(mContext, "VideoDownloads");
            }
        }
    }

    /**
     * Only changes the flag; a cell shows or hides its edit button when convert next binds it.
     */
    public void setIsShowDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * 更新进度
     *
     * @param videoDownloadInfoData
     */
    public void updateProgress(VideoInfoData videoDownloadInfoData) {
        // An unknown id gives -1, which is below any first visible position, so the method does
        // nothing.
        int pos = findVideoInfoDataById(videoDownloadInfoData.getmVideoId());
        if (pos >= mCommonGrid.getFirstVisiblePosition()
                && pos <= mCommonGrid.getLastVisiblePosition()) {
            RoundProgressBar progressBar;
            // Grid children exist only for visible rows, so the child index is relative to the
            // first visible one. For example, first visible 6 and pos 8 give child 2.
            View view = mCommonGrid.getChildAt(pos - mCommonGrid.getFirstVisiblePosition());
            progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            // A progress update means the download is running, so any paused look on the bar is
            // cleared.
            progressBar.setPause(false);
            long fileSize = FileUtils.getPathSizeSafe(videoDownloadInfoData.getmFilePath());
            if (videoDownloadInfoData.getmProgramSize() != 0) {
                // Multiplying by 100 as a long before dividing keeps whole-percent precision
                // without int overflow. For example, 3,000,000 bytes on disk of a 12,000,000-byte
                // program gives 300,000,000 / 12,000,000 = 25.
                int progress = (int) ((fileSize * 100L) / (videoDownloadInfoData.getmProgramSize()));
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Unlike updateProgress, the percentage comes ready-made from the caller and the pause state
     * is left as it is.
     */
    public void setProgress(VideoInfoData videoInfoData, int progress) {
        int pos = findVideoInfoDataById(videoInfoData.getmVideoId());
        if (pos >= mCommonGrid.getFirstVisiblePosition()
                && pos <= mCommonGrid.getLastVisiblePosition()) {
            RoundProgressBar progressBar;
            View view = mCommonGrid.getChildAt(pos - mCommonGrid.getFirstVisiblePosition());
            progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Linear scan that returns the index of the first item with this id, or -1 when there is none.
     */
    private int findVideoInfoDataById(int videoId) {
        int result = -1;
        for (int i = 0; i < videoDownloadInfoDataList.size(); i++) {
            VideoInfoData videoInfoData = videoDownloadInfoDataList.get(i);
            if (videoInfoData.getmVideoId() == videoId) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void convert(ViewHolder holder, final VideoInfoData item, final int position) {
        int width = mUtils.getScreenWidth(mContext);
        FrameLayout mFrameLayout = holder.getView(R.id.layout_download);
        mFrameLayout.setVisibility(View.VISIBLE);
        // The field is overwritten on every bind, so after binding it refers only to the bar of
        // the most recently bound cell.
        mProgressBar = holder.getView(R.id.roundProgressBar);
        SimpleDraweeView mImageView = holder.getView(R.id.list_img);
        DraweeController mController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(item.getmImageUrl())).setTapToRetryEnabled(false)
                .setOldController(mImageView.getController()).build();
        //给mImageView设置可以承载的控制器
        mImageView.setController(mController);
        mImageView.setTag(position);
        TextView name_textView = holder.getView(R.id.name_textView);
        name_textView.setText(item.getmVideoName());
        TextView txt_listener = holder.getView(R.id.txt_listener);
        String s;
        int playCount = item.getmPlayCount();
        // Counts above 99999 are shown in units of ten thousand with two decimals, followed by the
        // play_count string. For example, 123456 gives "12.35" plus that suffix. String.format
        // uses the default locale, so the decimal separator can vary.
        if (playCount > 99999) {
            s = String.format("%.2f", playCount / 10000.0d);
            s = s + mContext.getResources().getString(R.string.play_count);
        } else {
            s = playCount + "";
        }
        txt_listener.setText(s);
        // The cover is a square one fifth of the screen width, for example 216 px on a
        // 1080-px-wide screen.
        mUtils.setImageSize(mImageView, width / 5, width / 5);

        editImageView = holder.getView(R.id.img_edit);
        // The click handler captures this bind's item and position, so a recycled cell always
        // reports the item it was last bound to.
        if (isDelete) {
            editImageView.setVisibility(View.VISIBLE);
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnChannelItemEditListener != null) {
                        mOnChannelItemEditListener.onChannelItemEdit(v, item, position);
                    }
                }
            });
        } else {
            editImageView.setVisibility(View.GONE);
        }
        mProgressBar.setPause(item.ismIsPause());
        // The listener receives the opposite of the item's current pause flag. The adapter itself
        // never changes ismIsPause; whoever handles the callback must update it.
        mProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnChannelItemEditListener != null) {
                    mOnChannelItemEditListener.onDownloadPauseOrResume(view, position, !item.ismIsPause(),
                            item);
                }
            }
        });
        fileSize = 0L;
        if (item.getmFilePath() != null) {
            fileSize = FileUtils.getPathSizeSafe(item.getmFilePath());
        }
        // A missing path or a file of 0 or 1 byte counts as not started, so the bar is shown at 0.
        if (fileSize <= 1) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
        } else {
            // A finished flag hides the bar whatever the file size is.
            if (item.getmIsFinish() == 1) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (item.getmProgramSize() > 0) {
                    // A file at least as large as the expected size is treated as complete, so the
                    // bar is hidden.
                    if (fileSize >= item.getmProgramSize()) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        int progress = (int) ((fileSize * 100L) / (item.getmProgramSize()));
                        mProgressBar.setProgress(progress);
                    }
                } else {
                    // When the database is null or gives a total of 0 or less, visibility and
                    // progress are not set here, so the cell keeps the bar state of whatever item
                    // it was bound to before.
                    if (mDownLoadDB != null) {
                        long totalSize = mDownLoadDB.getFileSizeById(item.getmVideoId());
                        if (totalSize > 0) {
                            if (fileSize >= totalSize) {
                                mProgressBar.setVisibility(View.GONE);
                            } else {
                                mProgressBar.setVisibility(View.VISIBLE);
                                int progress = (int) ((fileSize * 100L) / (totalSize));
                                mProgressBar.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setOnChannelItemEditListener(OnChannelItemEditListener onChannelItemClickListener) {
        this.mOnChannelItemEditListener = onChannelItemClickListener;
    }

    public interface OnChannelItemEditListener {
        public void onChannelItemEdit(View view, VideoInfoData videoDownloadInfoData, int position);

        public void onDownloadPauseOrResume(View view, int position, boolean isDowning,
                                            VideoInfoData videoDownloadInfoData);
    }
}
