/*
 * Builds a full-screen popup for cache clearing, taking the activity as context. progressImage is
 * exposed so the caller can run its scan animation on it. An animation ending through
 * ClearAnimationListener dismisses the popup and shows the clear toast. The popup sets no
 * background, focus or outside-touch handling, so it stays until dismissed in code.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;

/**
 * 清理缓存PopupWindow
 */
public final class ClearPopupWindow extends PopupWindow {
	/*
	 * contentView 弹出View
	 */
	private View contentView = null;
	/*
	 * progressImage 扫描img
	 */
	public ImageView progressImage = null;
	/*
	 * context 上下文
	 */
	public Context context = null;

	/**
	 * ClearPopupWindow
	 * 
	 * @param activity
	 *            上下文
	 */
	public ClearPopupWindow(Activity activity) {
		// context is public because ClearAnimationListener reads it for its toast.
		this.context = activity;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.popup_clear, null);
		setContentView(this.contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		update();
		this.contentView.findViewById(R.id.icon_clear);
		this.progressImage = ((ImageView) this.contentView
				.findViewById(R.id.progress));
		// Lets the content extend under the status bar so the overlay fills the screen.
		this.contentView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
