/*
 * Fills search result rows with a square Fresco cover a fifth of the screen wide, the name, a
 * fixed "story" label, a formatted play count and a download button. The button's image depends on
 * the "loginWay" preference read once at construction. For any value but 4 it always shows the
 * download icon. For 4 it shows the downloaded icon when setIsAddDownload has marked that id, or
 * otherwise when the item's audio or video download table holds it. Button clicks go to the
 * registered listener.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.SpTools;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchAdapter extends CommonAdapter<ProgramList> implements Constans {
    private Context mContext = null;
    private OnDownloadClickListener mDownloadListener = null;
    private ScreenUtils mUtils = null;
    private int mScreenWith = 0;
    private ImageLoader mImageLoader = null;
    /**
     * One pending mark set by setIsAddDownload; a later call replaces it, so only one id can be
     * marked at a time.
     */
    private int mProId = 0;
    private boolean mIsAdd = false;
    private DownloadDb mDownloadDB = null;
    private DownloadDb mVideoDownloadDB = null;
    private List<ProgramList> mLists = null;
    /**
     * Read once in the constructor, so a login change later is not seen by this adapter.
     */
    private int mLoginWay = 1;

    public SearchAdapter(Context context, List<ProgramList> datas, @LayoutRes int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;
        mUtils = new ScreenUtils();
        mLists = datas;
        mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
        mScreenWith = mUtils.getScreenWidth(mContext);
        mLoginWay = SpTools.getInt(context, "loginWay", 1);
    }

    /**
     * Stores the mark and calls notifyDataSetChanged so visible rows rebind and show the new
     * download state at once.
     */
    public void setIsAddDownload(int id, boolean isAdd) {
        this.mIsAdd = isAdd;
        this.mProId = id;
        notifyDataSetChanged();
    }


    @Override
    public void convert(ViewHolder viewHolder, final ProgramList item, final int position) {
        SimpleDraweeView imageView = viewHolder.getView(R.id.list_img);

        DraweeController draweeController = Fresco.newDraweeControllerBuilder().
                setUri(Uri.parse(item.getImageUrl())).
                setTapToRetryEnabled(false).
                setOldController(imageView.getController()).
                build();
        imageView.setController(draweeController);
        // The cover is sized after its controller is set, as a square a fifth of the screen wide:
        // 216 px on a 1080 px screen.
        mUtils.setImageSize(imageView, mScreenWith / 5, mScreenWith / 5);

        TextView mName = viewHolder.getView(R.id.name_textView);
        mName.setText(item.getName());

        TextView mSortText = viewHolder.getView(R.id.text_sort);
        mSortText.setText(mContext.getResources().getString(R.string.story));

        TextView listenerText = viewHolder.getView(R.id.txt_listener);
        int playCount = item.getPlaycount();
        String playCountStr;
        // Same rule as the grid: 123456 becomes "12.35" plus the play_count suffix, with a
        // locale-dependent decimal separator.
        if (playCount > 99999) {
            playCountStr = (String.format("%.2f", playCount / 10000.0)) + mContext.getResources().getString(R.string.play_count);
        } else {
            playCountStr = playCount + "";
        }
        listenerText.setText(playCountStr);

        ImageView downloadImage = viewHolder.getView(R.id.icon_download);


        // Series items (type 1) and media type 0 items hide the button, though its image and click
        // listener are still set below.
        if (item.getType() == 1 || item.getMediaType() == 0) {
            downloadImage.setVisibility(View.GONE);
        } else {
            downloadImage.setVisibility(View.VISIBLE);
        }

        if (mLoginWay != 4) {
            downloadImage.setImageResource(R.mipmap.button_download);
        } else {
            // The table is chosen for each item: media type 1 uses "AudioDownloads" and 0 uses
            // "VideoDownloads". Each table is opened once, when first needed.
            DownloadDb downloadDb = null;
            if (item.getMediaType() == 1) {
                if (mDownloadDB == null) {
                    mDownloadDB = new DownloadDb(mContext, "AudioDownloads");
                }
                downloadDb = mDownloadDB;
            } else if (item.getMediaType() == 0) {
                if (mVideoDownloadDB == null) {
                    mVideoDownloadDB = new DownloadDb(mContext, "VideoDownloads");
                }
                downloadDb = mVideoDownloadDB;
            }
            // The pending mark wins over the table lookup. If the media type is neither 0 nor 1
            // and the id is not marked, no table is chosen and the image stays as the recycled row
            // left it.
            if (mProId == mLists.get(position).getId() && mIsAdd) {
                downloadImage.setImageResource(R.mipmap.button_downloaded);
            } else if (downloadDb != null) {
                if (downloadDb.isExistById(item.getId())) {
                    downloadImage.setImageResource(R.mipmap.button_downloaded);
                } else {
                    downloadImage.setImageResource(R.mipmap.button_download);
                }
            }
        }

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null-checked, so clicks before a listener is registered are ignored.
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadClick(view, item, position);
                }
            }
        });
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.mDownloadListener = listener;
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(View view, ProgramList datas, int position);
    }
}
