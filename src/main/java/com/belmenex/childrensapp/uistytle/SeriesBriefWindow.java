/*
 * Shows a series' text description in a full-width popup that slides in from the bottom. The text
 * is set once in the constructor, show() places the popup at the bottom of the anchor's window,
 * and a tap on the close area calls hide().
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;

public final class SeriesBriefWindow extends PopupWindow implements
		View.OnClickListener, PathConstants {

	private View contentView = null;

	private Context context = null;

	private View anchorView = null;

	private ImageView dismissImage = null;
	private RelativeLayout dismissLayout = null;
	private TextView briefContent = null;

	/** 构造方法 */
	public SeriesBriefWindow(Context context, View anchorView, String brief) {
		this.context = context;
		this.anchorView = anchorView;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.series_brief_layout, null);
		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.enterBottom);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		dismissImage = (ImageView) contentView.findViewById(R.id.img_dismiss);

		briefContent = (TextView) contentView.findViewById(R.id.brief_content);
		// The brief is fixed at construction, so showing a different description needs a new
		// window instance.
		briefContent.setText(brief);

		dismissLayout = (RelativeLayout) contentView
				.findViewById(R.id.layout_dismiss);
		dismissLayout.setOnClickListener(this);
	}

	/** 设置显示PopupWindow */
	public void show() {
		// The isShowing guards make repeated show() or hide() calls no-ops, so a second show()
		// neither reopens nor repositions the popup.
		if (!this.isShowing()) {
			// Gravity.BOTTOM with zero offsets pins the popup to the bottom edge of the window
			// holding anchorView; the anchor serves only to find that window.
			this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		hide();
	}

	public void hide() {
		if (this.isShowing()) {
			dismiss();
		}
	}
}
