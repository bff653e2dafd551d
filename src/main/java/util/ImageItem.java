package util;

import android.graphics.Bitmap;

/**
 * 一张已选图片：文件路径与缩略图
 */
public class ImageItem {
	private String imagePath = null;
	private Bitmap bitmap = null;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
