package com.belmenex.childrensapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;

import util.SelectedImages;

/**
 * 已选图片预览：extra "ID" 为 SelectedImages.images 中的位置，可删除当前图片
 */
public class GalleryActivity extends BaseStatusBarActivity implements View.OnClickListener {

	private ImageView galleryImage = null;
	private TextView countText = null;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		galleryImage = (ImageView) findViewById(R.id.gallery_image);
		countText = (TextView) findViewById(R.id.gallery_count);
		findViewById(R.id.gallery_back).setOnClickListener(this);
		findViewById(R.id.gallery_delete).setOnClickListener(this);
		current = getIntent().getIntExtra("ID", 0);
		showImage();
	}

	private void showImage() {
		int size = SelectedImages.images.size();
		if (size == 0) {
			finish();
			return;
		}
		if (current >= size) {
			current = size - 1;
		}
		galleryImage.setImageBitmap(SelectedImages.images.get(current).getBitmap());
		countText.setText((current + 1) + "/" + size);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gallery_delete:
				SelectedImages.images.remove(current);
				// index 不能超过张数，否则 AdviseActivity 的刷新循环追不上
				if (SelectedImages.index > SelectedImages.images.size()) {
					SelectedImages.index = SelectedImages.images.size();
				}
				showImage();
				break;
			case R.id.gallery_back:
				finish();
				break;
			default:
				break;
		}
	}
}
