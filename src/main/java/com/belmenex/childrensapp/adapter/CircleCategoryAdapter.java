package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.util.DensityUtil;

import java.util.List;

/**
 * Adapter for the scrolling category grid.
 *
 */
public final class CircleCategoryAdapter extends BaseDataAdapter {

	/** The span count. */
	private int spanCount = 1;

	/** The context. */
	private Context context = null;
	
	/** The title. */
	private String title = null;
	
	/** The image loader. */
	private ImageLoader imageLoader = null;
	
	/** The item size. */
	public int itemSize = 0;
	
	/**
	 * Instantiates a new circle category adapter.
	 *
	 * @param context    the context
	 * @param objects   	 the data
	 */
	public CircleCategoryAdapter(Context context, List<CategoryDatas> objects) {
		// Circular category icons. itemSize must be set by the caller before binding, because
		// every size here is derived from it.
		super(context, objects, R.layout.scroll_gridview_item_layout);
		this.context = context;
		
		VolleyManager.getInstance(context);
		imageLoader = VolleyManager.newImageLoader();
	}
	
	@Override
	public void bindView(final ViewHolder holder, Object item, int position) {
		
		final CategoryDatas category = (CategoryDatas) item;
		
		//set title
		TextView textView = holder.findView(R.id.textView);
		textView.setText(category.getName());
		
		//set image background
		LinearLayout imageBackground = holder.findView(R.id.ll_image_bg);
		
		//set image view
		CircleImageView imageView = holder.findView(R.id.type_network_imageView);
		
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// The image is 20 dp smaller than its background in each dimension, leaving a 10 dp ring
		// on each side. For example, itemSize 300 px at density 3 gives 240 px.
		params.width = itemSize - DensityUtil.dpToPx(context, 20f);
		params.height =itemSize - DensityUtil.dpToPx(context, 20f);
		imageView.setLayoutParams(params);

		// set parent layout
		ViewGroup.LayoutParams parentParams = imageBackground.getLayoutParams();
		parentParams.width = itemSize;
		parentParams.height = itemSize;

		imageBackground.setLayoutParams(parentParams);
		
		imageView.setDefaultImageResId(R.mipmap.menu_default_icon);
		imageView.setErrorImageResId(R.mipmap.menu_default_icon);

		imageView.setImageUrl(category.getLogo(), imageLoader);
		
		//for the first one, set it to checked
		if (position == 0) {
			holder.findView(R.id.rl_scroll_gridview).setBackgroundResource(R.drawable.gallery_item_checked);
			imageBackground.setBackgroundResource(R.mipmap.cyrcle_bg);
			
		} else {
			holder.findView(R.id.rl_scroll_gridview).setBackgroundResource(0);
			imageBackground.setBackgroundResource(0);
		}
	}
}
