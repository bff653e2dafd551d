package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.BitmapUtil;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 修改头像：拍照或从相册选图，裁成正方形保存为 <存储卡>/ChildrensApp/Picture/<userId>.jpg
 * （MainActivity 读取的同一路径），再广播 "updatePhote" 让 MainActivity 显示并上传
 */
public class PhotoEditActivity extends BaseStatusBarActivity implements View.OnClickListener {

	private ChildToast toast = null;
	private String avatarPath = null;
	private File cameraFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_header_dialog);
		toast = new ChildToast(this);

		String userId = StringCipher.decode(PreferenceUtil.getString(this, "userId", ""), StringCipher.appKey);
		String pictureDir = CommonUtils.getExternalStoragePath() + "/ChildrensApp/Picture/";
		if (CommonUtils.getExternalStoragePath() == null || !CommonUtils.ensureDirectory(pictureDir)) {
			toast.show(R.string.not_sd);
			finish();
			return;
		}
		avatarPath = pictureDir + userId + ".jpg";
		cameraFile = new File(pictureDir, "camera.jpg");

		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_picture:
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
				break;
			case R.id.btn_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.belmenex.childrensapp.fileProvider", cameraFile));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_cancle:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消拍照或选图时留在本页，可重新选择
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == 1) {
			bitmap = BitmapUtil.loadBitmap(cameraFile.getPath());
		} else if (requestCode == 2 && data != null && data.getData() != null) {
			bitmap = decode(data.getData());
		}
		if (bitmap == null || !saveAvatar(bitmap)) {
			toast.show(R.string.photo_failed);
			return;
		}
		sendBroadcast(new Intent("updatePhote"));
		finish();
	}

	private Bitmap decode(Uri uri) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 取中间的正方形，边长超过 512 时缩到 512
	 */
	private boolean saveAvatar(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		if (side > 512) {
			square = Bitmap.createScaledBitmap(square, 512, 512, true);
		}
		try {
			FileOutputStream fos = new FileOutputStream(avatarPath);
			square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
