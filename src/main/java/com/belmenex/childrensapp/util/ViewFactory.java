package com.belmenex.childrensapp.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生成轮播用的图片控件
 */
public final class ViewFactory {

	/**
	 * 新建铺满的 ImageView，并用 ImageLoader 加载 url 的图片
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
