/*
 * Lists albums as rows with a thumbnail, name, item count, a delete icon and an expand arrow,
 * reusing rows through a holder kept in each view's tag. Clicks go to an
 * OnChannelItemClickListener: a row click goes through only while delete icons are hidden, and a
 * delete-icon click always does. setDatas and setDeleteIcon just store their values, so rows
 * change only the next time getView runs.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.db.NewAlbumDB;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.List;

public class MyAlbumAdapter extends BaseAdapter {
    private List<AlbumInfoDatas> albumInfoDatasList = null;
    private Context mContext = null;
    /**
     * Holds the holder of whichever row was bound last; getView overwrites it on every call.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    private ImageLoader mImageLoader = null;
    private boolean showDeleteIcon = false;
    private NewAlbumDB mNewAlbumDB = null;
    private OnChannelItemClickListener mOnChannelItemClickListener = null;
    private ScreenUtils mUtils = null;

    public MyAlbumAdapter(Context context, List<AlbumInfoDatas> albumInfoDatas) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.albumInfoDatasList = albumInfoDatas;
        mImageLoader = VolleyManager.getInstance(context).getmImageLoaer();
        mUtils = new ScreenUtils();
    }

    /**
     * Replaces the list without notifying the view; the caller must trigger a redraw.
     */
    public void setDatas(List<AlbumInfoDatas> albumInfoDatas) {
        this.albumInfoDatasList = albumInfoDatas;
    }

    public void setDeleteIcon(boolean visible) {
        this.showDeleteIcon = visible;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size is called on it directly.
        return albumInfoDatasList.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed here; the click callbacks pass the album object directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout parameters from the root of the item XML are
            // not applied.
            convertView = inflater.inflate(R.layout.my_album_activity_item, null);
            viewHolder.ivImage = convertView.findViewById(R.id.iv_album_image);
            viewHolder.tvAlbumName = convertView.findViewById(R.id.album_type_name);
            viewHolder.albumNumber = convertView.findViewById(R.id.album_number);
            viewHolder.ivExpand = convertView.findViewById(R.id.iv_expand);
            viewHolder.ivDeleteIcon = convertView.findViewById(R.id.iv_album_delete_icon);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        int width = mUtils.getScreenWidth(mContext);
        // The thumbnail is a square a seventh of the screen wide, so a 1080 px screen gives 154
        // px.
        mUtils.setImageSize(viewHolder.ivImage, width / 7, width / 7);
        viewHolder.ivImage.setDefaultImageResId(R.mipmap.default_icon);
        viewHolder.ivImage.setErrorImageResId(R.mipmap.default_icon);

        // Albums with no items get a null URL, which shows the default icon and stops the recycled
        // row from keeping an old image.
        if (albumInfoDatasList.get(position).getAlbumNumber() > 0) {
            viewHolder.ivImage.setImageUrl(albumInfoDatasList.get(position).getAlbumImage(), mImageLoader);
        } else {
            viewHolder.ivImage.setImageUrl(null, mImageLoader);
        }
        viewHolder.tvAlbumName.setText(albumInfoDatasList.get(position).getAlbumName());
        viewHolder.albumNumber.setText(albumInfoDatasList.get(position).getAlbumNumber() + "");
        // The first row never gets a delete icon, even in delete mode.
        if (position == 0 || !showDeleteIcon) {
            viewHolder.ivDeleteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.ivDeleteIcon.setVisibility(View.VISIBLE);
        }
        // The expand arrow hides only when the hosting context's class simple name is
        // "AddAlbumActivity".
        if (mContext.getClass().getSimpleName().equals("AddAlbumActivity")) {
            viewHolder.ivExpand.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivExpand.setVisibility(View.VISIBLE);
        }
        // The listener is called without a null check, so setOnChannelItemClickListener must run
        // before the user can tap a row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showDeleteIcon != true) {
                    mOnChannelItemClickListener.onChannelItemClick(view, position, albumInfoDatasList.get(position));
                }
            }
        });
        viewHolder.ivDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnChannelItemClickListener.onDeleteItemClick(view, position, albumInfoDatasList.get(position));
            }
        });
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView ivImage;
        TextView tvAlbumName, albumNumber;
        ImageView ivDeleteIcon, ivExpand;
    }

    public void setOnChannelItemClickListener(OnChannelItemClickListener onChannelItemClickListener) {
        this.mOnChannelItemClickListener = onChannelItemClickListener;
    }

    public interface OnChannelItemClickListener {
        void onChannelItemClick(View view, int position, AlbumInfoDatas datas);

        void onDeleteItemClick(View view, int position, AlbumInfoDatas datas);
    }
}
