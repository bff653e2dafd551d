package util;

import java.util.ArrayList;

/**
 * 当前选中的图片，index 为已刷新到界面的张数
 */
public class SelectedImages {
	public static ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	public static int index = 0;
}
