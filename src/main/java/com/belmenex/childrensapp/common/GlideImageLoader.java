/*
 * Supplies images to a banner widget in two steps: createImageView inflates a layout and returns
 * its drawee view, and displayImage later gets each banner item's path and sets it on that view as
 * a parsed URI. A Fresco SimpleDraweeView overrides setImageURI to load the image itself.
 */
package com.belmenex.childrensapp.common;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belmenex.childrensapp.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner的图片加载器
 * 
 * */
public class GlideImageLoader extends ImageLoader{

	/**
	 * 默认构造方法
	 * */
	public GlideImageLoader() {}
	
	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		//使用fresco加载图片
        Uri uri = Uri.parse((String) path);
        imageView.setImageURI(uri);
	}
    
    /**
     * 从布局中创建Banner的图片控件
     */
    @Override
    public ImageView createImageView(Context context) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view_Gallery = inflater.inflate(R.layout.banner_imageview_layout, null, false);
    	// The cast assumes the banner_img view in that layout is a SimpleDraweeView. With a null
    	// parent, the layout's own root layout parameters are dropped.
    	return (SimpleDraweeView) view_Gallery.findViewById(R.id.banner_img);
    }
}
