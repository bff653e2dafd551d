/*
 * Supplies grid cells that each show one category logo, loaded over the network through a Volley
 * image loader taken from VolleyManager. The constructor works out one cell size from the screen
 * width. getView reuses recycled cells through a holder kept in the view tag, applies that size,
 * and anchors the image left or right depending on whether the position is even or odd. It then
 * binds the logo and a click handler that reports the category to the public listener, which the
 * host sets after construction.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.CommonUtils;

import java.util.List;

/**
 * 书籍视频分类显示适配器.
 */
public final class CategoryAdapter extends BaseAdapter {
	/** The category list. */
	public List<CategoryDatas> categories = null;

	/** The context. */
	private Context context = null;

	/** The image loader. */
	private ImageLoader imageLoader = null;

	/** The Category click listener. */
	public CategoryClickListener listener = null;

	/** The image margin, both left and right. */
	private int horizontalMargin = 10;
	/** The item width size. */
	private int itemWidth = 120;
	/** The item height size. */
	private int itemHeight = 125;

	/**
	 * Instantiates a new category adapter.
	 *
	 * @param context
	 *            the context
	 * @param categories
	 *            data
	 */
	public CategoryAdapter(Context context, List<CategoryDatas> categories) {
		this.context = context;
		this.categories = categories;
		VolleyManager.getInstance(context);
		this.imageLoader = VolleyManager.newImageLoader();

		// Worked example: with a 1080 px wide screen and dpToPx(10) returning 30, the width is
		// (1080 - 30) / 3 = 350 and the height is 350 + 30 = 380.
		this.horizontalMargin = DensityUtil.dpToPx(context, 10f);
		this.itemWidth = (ScreenUtil.getScreenWidth(context) - horizontalMargin) / 3;
		this.itemHeight = itemWidth + DensityUtil.dpToPx(context, 10f);

		// When the screen width minus the margin is under 3 pixels, integer division gives zero or
		// less, so the fixed 120 by 125 dp size is used instead.
		if (itemWidth <= 0) {
			itemWidth = DensityUtil.dpToPx(context, 120);
			itemHeight = DensityUtil.dpToPx(context, 125);
		}
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than an exception.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or the position is at or past its end, and getView
		// checks for that.
		return categories != null && categories.size() > position ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		CategoryViewHolder viewHolder = null;
		// 创建 Holder 实例和索引 View
		if (view == null) {
			viewHolder = new CategoryViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_book_type1, null);
			viewHolder.image = (NetworkImageView) view.findViewById(R.id.image_book_type1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) view.getTag();
		}

		// The cast requires the image's parent in item_book_type1 to be a RelativeLayout; the
		// params are changed in place and then set back on the view.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;

		// Even positions are anchored left and odd positions right, for example position 4 goes
		// left. Each branch clears the opposite rule and margin because a recycled cell still
		// carries them from its previous position.
		if (position % 2 == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.rightMargin = 0;
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = horizontalMargin;
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.leftMargin = 0;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = horizontalMargin;
		}

		// update layout
		viewHolder.image.setLayoutParams(params);

		// 获取数据
		CategoryDatas category = (CategoryDatas) getItem(position);
		// With no category, the cell keeps whatever image and click handler it was last bound
		// with.
		if (category != null) {
			String logo = category.getLogo();
			if (logo != null) {
				// Logos flagged by CommonUtils are converted before loading.
				if (CommonUtils.containsChinese(logo)) {
					logo = CommonUtils.encodeUrl(logo);
				}
			}

			// 设置数据
			viewHolder.image.setDefaultImageResId(R.mipmap.book_normal);
			// The default image shows while loading and a null logo leaves it shown; the error
			// image covers a failed load.
			viewHolder.image.setErrorImageResId(R.mipmap.book_normal);
			viewHolder.image.setImageUrl(logo, imageLoader);

			// 设置回调接口

			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The category is looked up again at click time, so the listener gets whatever
					// the list holds at that position then.
					if (listener != null) {
						listener.onCategoryClick((CategoryDatas) getItem(position));
					}
				}
			});
		}
		return view;
	}

	/**
	 * The interface for clicking event.
	 */
	public interface CategoryClickListener {
		/**
		 * click event.
		 *
		 * @param category
		 *            the category
		 */
		void onCategoryClick(CategoryDatas category);
	}

	/**
	 * The Class CategoryViewHolder.
	 */
	static final class CategoryViewHolder {
		/** The image. */
		NetworkImageView image = null;
	}
}
