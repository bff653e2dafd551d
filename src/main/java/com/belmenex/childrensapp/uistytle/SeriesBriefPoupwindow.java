/*
 * Shows a series' brief text in a bottom popup as wide as the screen and as high as its content.
 * The text is set once in the constructor, and tapping the dismiss layout, tapping outside or
 * pressing back closes the popup.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;

/**
 * 
 * 专辑的简介的弹框
 * 
 */
public class SeriesBriefPoupwindow extends PopupWindow implements Constans, View.OnClickListener {

	/**
	 * 存储转化后的view对象
	 */
	private View convertView = null;

	private Context mContext = null;

	/**
	 * 父控件的view对象
	 */
	private View mParentView = null;

	/**
	 * 消失弹框的图片
	 */
	private ImageView mDismissImg = null;

	/**
	 * 消失弹框的布局
	 */
	private RelativeLayout mDissmissLayout = null;

	/**
	 * 简介
	 */
	private TextView mBrief = null;

	/**
	 * brief is put into the text view once here; this class offers no way to change it afterwards.
	 */
	public SeriesBriefPoupwindow(Context context, View parent, String brief) {
		mContext = context;
		mParentView = parent;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 转化获得view对象
		convertView = inflater.inflate(R.layout.series_brief_layout, null);
		setContentView(convertView);
		// 设置部件在界面中的宽度
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置部件的高度为自适应内容
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, together with the transparent background set below, let
		// an outside tap or the back key close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.enterBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		mDismissImg = (ImageView) convertView.findViewById(R.id.img_dismiss);
		mBrief = (TextView) convertView.findViewById(R.id.brief_content);
		mBrief.setText(brief);
		mDissmissLayout = (RelativeLayout) convertView.findViewById(R.id.layout_dismiss);
		// Only the dismiss layout gets the click listener, so taps on the brief text do not close
		// the window.
		mDissmissLayout.setOnClickListener(this);

	}

	/**
	 * 展示窗口
	 */
	public void showPopupWindow() {
		// 显示窗口
		if (!isShowing()) {
			// The popup is placed at the bottom of the parent's window, and nothing happens if it
			// is already showing.
			showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click routed here closes the popup through the isShowing guard.
		dissmiss();
	}

	/**
	 * 退出
	 */
	public void dissmiss() {
		if (isShowing()) {
			this.dismiss();
		}
	}

}
