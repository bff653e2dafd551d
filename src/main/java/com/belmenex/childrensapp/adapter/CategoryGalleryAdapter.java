/*
 * Feeds a navigation strip of category images in which position 0 is a fixed train picture and
 * every later position shows one category's logo. Positions are shifted by one against the list,
 * so getCount is the list size plus one and position n reads categories index n - 1. With three
 * categories there are four cells, and position 3 shows index 2. Row views are inflated once, and
 * their children are cached in a CategoryViewHolder kept as the view's tag.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.util.List;

/**
 * 书籍首页顶部导航图适配器
 *
 */
public final class CategoryGalleryAdapter extends BaseAdapter  {
    private Context context = null;
    private CategoryViewHolder holder = null;
    private List<CategoryDatas> categories = null;
    private ImageLoader imageLoader = null;

    /**
     * 构造器
     */
    public CategoryGalleryAdapter(Context context, List<CategoryDatas> list) {
        this.context = context;
        this.categories = list;
        VolleyManager.getInstance(this.context);
        this.imageLoader = VolleyManager.newImageLoader();
    }

    @Override
    public final int getCount() {
        return this.categories.size() + 1;  // 系统自带一个火车小图案
    }

    @Override
    public final Object getItem(int position) {
        // Maps a position to list index position - 1, so only positions from 1 up hold list items.
        return this.categories.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.book_top_gallery_item, null);
            this.holder = new CategoryViewHolder();
            this.holder.background = (ImageView) convertView
                    .findViewById(R.id.book_gallery_item_bg);
            this.holder.image = (NetworkImageView) convertView
                    .findViewById(R.id.book_gallery_item_img);
            convertView.setTag(this.holder);
        } else {
            this.holder = (CategoryViewHolder) convertView.getTag();
        }

        if (position == 0) {
            this.holder.background.setImageResource(R.mipmap.train);
            // The logo view is hidden on the first cell and made visible again in the other
            // branch, because the same view may be recycled into a category cell.
            this.holder.image.setVisibility(View.INVISIBLE);
        } else {
            this.holder.image.setVisibility(View.VISIBLE);
            // The lion image shows while the logo loads and when loading fails.
            this.holder.image.setDefaultImageResId(R.mipmap.lion);
            this.holder.image.setErrorImageResId(R.mipmap.lion);
            // Logo URLs are handed to Volley without the Chinese-character encoding the other
            // adapters apply.
            this.holder.image.setImageUrl(this.categories.get(position - 1).getLogo(),
                    this.imageLoader);
            this.holder.background.setImageResource(R.mipmap.train2);
        }
        return convertView;
    }

    /**
     * 定义缓冲类
     */
    private final class CategoryViewHolder {
        ImageView background = null;
        NetworkImageView image = null;
    }

}
