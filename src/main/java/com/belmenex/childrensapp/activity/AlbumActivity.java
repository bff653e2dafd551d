package com.belmenex.childrensapp.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.tools.ChildToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.ImageItem;
import util.SelectedImages;

/**
 * 相册选图：列出设备上的图片，勾选后加入 SelectedImages.images，由 AdviseActivity 显示和上传
 */
public class AlbumActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 反馈最多附带的图片数，与 AdviseActivity 图片格子的上限一致 */
	public static final int MAX_IMAGES = 5;

	private ChildToast toast = null;
	private Button finishButton = null;
	private AlbumAdapter adapter = null;
	private List<String> imagePaths = new ArrayList<String>();
	private List<String> checkedPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		toast = new ChildToast(this);

		// 设备上的图片，最新的在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					imagePaths.add(path);
				}
			}
			cursor.close();
		}

		GridView albumGrid = (GridView) findViewById(R.id.album_grid);
		finishButton = (Button) findViewById(R.id.album_finish);
		adapter = new AlbumAdapter(this);
		albumGrid.setAdapter(adapter);
		albumGrid.setOnItemClickListener(this);
		finishButton.setOnClickListener(this);
		findViewById(R.id.album_back).setOnClickListener(this);
		showCount();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = imagePaths.get(position);
		if (checkedPaths.contains(path)) {
			checkedPaths.remove(path);
		} else if (SelectedImages.images.size() + checkedPaths.size() >= MAX_IMAGES) {
			toast.show(getResources().getString(R.string.album_max_images, MAX_IMAGES));
			return;
		} else {
			checkedPaths.add(path);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.album_finish:
				for (String path : checkedPaths) {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					item.setBitmap(loadThumbnail(path));
					SelectedImages.images.add(item);
				}
				finish();
				break;
			case R.id.album_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 完成按钮显示已选张数，如 "完成(2/5)"
	 */
	private void showCount() {
		finishButton.setText(getResources().getString(R.string.finish) + "("
				+ (SelectedImages.images.size() + checkedPaths.size()) + "/" + MAX_IMAGES + ")");
	}

	/**
	 * 按约 200 像素缩小读取，避免整图占用内存
	 */
	private static Bitmap loadThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private final class AlbumAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		AlbumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_album_grid, parent, false);
			}
			String path = imagePaths.get(position);
			((ImageView) convertView.findViewById(R.id.album_item_image)).setImageBitmap(loadThumbnail(path));
			convertView.findViewById(R.id.album_item_check).setVisibility(checkedPaths.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
