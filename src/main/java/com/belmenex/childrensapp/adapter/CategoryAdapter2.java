/*
 * Grid adapter for the category home page: item counting, view reuse and the ten-cell limit come
 * from SortGridAdapter, while this class fills each cell with the category logo, loaded through
 * Fresco into a square image, and the category name.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 分类首页面适配器
 *
 */
public final class CategoryAdapter2 extends SortGridAdapter {
	private Context context = null;
	private ImageLoader imageLoader = null;
	
	public CategoryAdapter2(Context context, List datas) {
		super(context, datas);
		this.context = context;
		// getInstance is given the context before newImageLoader is called, and newImageLoader
		// takes no context of its own.
		VolleyManager.getInstance(context);
		imageLoader = VolleyManager.newImageLoader();
	}

	@Override
	public final void bindItem(ViewHolder holder, Object data) {
		CategoryDatas item = (CategoryDatas) data;
		SimpleDraweeView imgView = (SimpleDraweeView) holder.findView(R.id.img_story);
		// A ratio of 1.0 makes the image height equal its width, so every logo cell is square.
		imgView.setAspectRatio(1.0f);
		// When the logo is null no new controller is set, so the view keeps whatever controller it
		// already had.
		if(item.getLogo() != null){  
			DraweeController controller = Fresco.newDraweeControllerBuilder()
			        .setUri(Uri.parse(item.getLogo()))
			        .setTapToRetryEnabled(false)  
			        .setOldController(imgView.getController())  
			        .build();
			imgView.setController(controller);
		}
		holder.setText(R.id.text_story_name, item.getName());
	}
}
