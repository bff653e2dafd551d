/*
 * Supplies a list or pager with one view per picture-book page plus one trailing completion view,
 * so there is always one more item than there are pages. A page view shows its local picture when
 * the data holds a path; otherwise it loads the page's link address through a Volley image loader.
 * Each page's image view is sized from that picture's aspect ratio and from the screen's short and
 * long sides. An orientation of 1 picks the portrait sizing, backgrounds, placeholders and
 * completion layout, and 0 picks the landscape ones. Taps on a page go to listener.onPageClick,
 * and taps on the completion view's background, share and replay images go through onClick to
 * listener.onCompleteClick.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 绘本书页列表适配器
 */
public final class BookPageAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Each getView call replaces this with a new holder and never stores it on the view, so it
     * only carries the views of the call in progress.
     */
    private BookPageViewHolder holder = null;

    /**
     * The width and height are set once in the constructor; setOrientation does not recompute
     * them.
     */
    private int itemWidth = 0;// item的宽度
    private int itemHeight = 0;// item的高度
    
    private ImageLoader imageLoader = null;
    private List<BookPlayDatas> pages = null;// 绘本数据
    public BookPageListener listener = null;// 接口

    /**
     * Overwritten on every page bind, and reset to 1.33 when there is no local bitmap or the
     * bitmap has a zero side.
     */
    private float picHeightWidthRatio = 1.33f;// 图片宽高比
    private int orientation = 1;// 屏幕方向

    public BookPageAdapter(Context context, List<BookPlayDatas> pages, int orientation) {
        this.context = context;
        this.pages = pages;
        this.orientation = orientation;
        // The returned instance is discarded; this call comes before the static newImageLoader
        // call.
        VolleyManager.getInstance(this.context);
        this.imageLoader = VolleyManager.newImageLoader();
        this.inflater = LayoutInflater.from(context);
        int height = 0;
        int width = 0;
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        // Sorting the two screen sides makes width the short side and height the long side
        // whatever the current rotation, e.g. 1920x1080 gives width 1080 and height 1920.
        if (screenHeight > screenWidth) {
            height = screenHeight;
            width = screenWidth;
        } else {
            height = screenWidth;
            width = screenHeight;
        }
        // Portrait items are short side by long side; landscape items swap them.
        if (this.orientation == 1) {
            this.itemWidth = width;
            this.itemHeight = height;
        } else if (this.orientation == 0) {
            this.itemWidth = height;
            this.itemHeight = width;
        }
    }

    /**
     * Only the layout, background, ratio and placeholder choices follow the new value; the item
     * sizes keep their constructor values.
     */
    public final void setOrientation(int orientation) {
        this.orientation = orientation;
        notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() {
        // One extra slot for the completion view; an empty list gives 1, a null list gives 0.
        return (pages != null) ? (pages.size() + 1) : 0;
    }

    @Override
    public final Object getItem(int position) {
        // The completion position fails the size check and returns null.
        return (pages != null && pages.size() > position) ? pages.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh view and builds a new holder.
        holder = new BookPageViewHolder();
        // Every position before the last is a book page; the last is the completion view.
        if (position < getCount() - 1) {// 每一页绘本
            convertView = inflater.inflate(R.layout.book_pic_layout, null);
        } else if (position == getCount() - 1) {// 最后一页
            if (orientation == 1) {
                convertView = inflater.inflate(R.layout.book_vertical_layout, null);
            } else if (orientation == 0) {
                convertView = inflater.inflate(R.layout.book_horizontal_layout, null);
            }
        }
        if (position < getCount() - 1) {
            holder.pageImage = (NetworkImageView) convertView.findViewById(R.id.image);
            holder.pageLayout = (RelativeLayout) convertView.findViewById(R.id.book_pic_layout);
            holder.pageIndexText = (TextView) convertView.findViewById(R.id.page_index_text);
        } else {
            holder.completeBackground = (ImageView) convertView.findViewById(R.id.play_complete_back);
            holder.completeText = (TextView) convertView.findViewById(R.id.complete_text);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.complete_share);
            holder.replayImage = (ImageView) convertView.findViewById(R.id.complete_replay);
        }

        if (position < getCount() - 1) {
            Bitmap bitmap = null;
            if (pages.get(position).getPicAbsolutePath() != null) {
                bitmap = decodeBitmap(pages.get(position).getPicAbsolutePath()); 
            }
            // Portrait uses h/w and landscape uses w/h; a 600x800 picture gives about 1.33 in
            // portrait and 0.75 in landscape.
            if (bitmap != null) {// 这里计算bitmap的宽高比
                float w = bitmap.getWidth() * 1.0f;
                float h = bitmap.getHeight() * 1.0f;
                if (h == 0 || w == 0) {
                    picHeightWidthRatio = 1.33f;
                } else {
                    if (orientation == 1) {
                        picHeightWidthRatio = h / w;
                    } else if (orientation == 0) {
                        picHeightWidthRatio = w / h;
                    }
                } 
            } else {
                picHeightWidthRatio = 1.33f;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Landscape fixes the height to the short side and derives the width; portrait fixes
            // the width to the short side and derives the height, e.g. 1080 wide at 1.33 gives
            // 1436 high.
            if (orientation == 0) {// 这里的宽和高是指图片控件的宽高，而不是绘本内图片的宽高
                params.height = itemHeight;
                params.width = (int) (params.height * picHeightWidthRatio);
                holder.pageLayout.setBackgroundResource(R.mipmap.book_horizontal_bg);
            } else if (orientation == 1) {
                params.width = itemWidth;
                params.height = (int) (params.width * picHeightWidthRatio);
                holder.pageLayout.setBackgroundResource(R.mipmap.book_bg);
            }
            // RelativeLayout treats CENTER_IN_PARENT as on for any nonzero value, so the image id
            // here just switches centring on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, holder.pageImage.getId());
            holder.pageImage.setLayoutParams(params);
            
            if (orientation == 0) {// 设置绘本加载默认图片
                holder.pageImage.setDefaultImageResId(R.mipmap.book_play_horizontal);
                holder.pageImage.setErrorImageResId(R.mipmap.book_play_horizontal);
            } else if (orientation == 1) {
                holder.pageImage.setDefaultImageResId(R.mipmap.book_play_vertical);
                holder.pageImage.setErrorImageResId(R.mipmap.book_play_vertical);
            }
            // 本地图片存在则显示本地图片
            if (bitmap != null) {
                // With a local bitmap no URL is set, so no network load starts for this page.
                holder.pageImage.setDefaultImageBitmap(bitmap);
            } else {// 否则加载pictureLinkAddress，原图
                // While this loads, or if it fails, the orientation's default and error images set
                // above are shown.
                holder.pageImage.setImageUrl(pages.get(position).getPictureLinkAddress(), imageLoader);
            }
            // The completion slot is excluded from the total, so the first of 12 pages reads 1/12.
            String number = (position + 1) + "/" + (getCount() - 1);
            holder.pageIndexText.setText(number);
            holder.pageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick();
                    }
                }
            });
        } else if (position == getCount() - 1){// 处理最后一页item的视图
            // Only the background is checked; the share and replay listeners are set whenever it
            // is present.
            if (null != holder.completeBackground) {
                holder.completeBackground.setOnClickListener(this);
                holder.shareImage.setOnClickListener(this);
                holder.replayImage.setOnClickListener(this);
            }
        }
        return convertView;
    }
    
    /**
     * 根据图片路径压缩图片
     * @param absolutePath
     * @return
     */
    private static Bitmap decodeBitmap(String absolutePath) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(absolutePath);
            if (fis.available() > 500 * 1024) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(fis, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(fis);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Holds either the three page views or the four completion views, depending on which layout
     * was inflated.
     */
    final class BookPageViewHolder {
        RelativeLayout pageLayout = null;
        NetworkImageView pageImage = null;
        TextView pageIndexText = null;

        ImageView completeBackground = null;
        TextView completeText = null;
        ImageView shareImage = null;
        ImageView replayImage = null;
    }

    /**
     * 回调接口
     */
    public interface BookPageListener {
        void onPageClick();// 点击绘本页

        void onCompleteClick(View view);// 点击最后一页的返回、分享、重播按钮
    }

    /**
     * The adapter itself listens on the completion view's background, share and replay images, and
     * passes the tapped view on so the callback can tell them apart.
     */
    @Override
    public final void onClick(View v) {
        if (listener != null) {
            listener.onCompleteClick(v);
        }
    }
}
