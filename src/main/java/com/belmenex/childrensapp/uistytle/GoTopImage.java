/*
 * Inflates the go_top_image layout into itself and exposes an image and two text lines, so the
 * whole view can serve as a go-to-top button. The texts become visible again whenever a setter
 * gives them content, and hideTexts hides them together.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;

public class GoTopImage extends RelativeLayout {
	private Context context = null;
	private ImageView imageView = null;
	private TextView text1View = null;
	private TextView text2View = null;

	/* ctor
	 */
	public GoTopImage(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/* ctor
	 */
	public GoTopImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/* ctor
    */
	public GoTopImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/* initialize views
     *  inflate the layout and find the image view and text views
     */
	private void initViews() {
		// Inflating with attachToRoot set to true adds the layout's views as children, so the
		// findViewById calls below search them. All three constructors run this method.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.go_top_image, this, true);
		imageView = (ImageView) findViewById(R.id.img_top);
		text1View = (TextView) findViewById(R.id.txt1);
		text2View = (TextView) findViewById(R.id.txt2);
	}

	public final void hideTexts() {
		text1View.setVisibility(View.GONE);
		text2View.setVisibility(View.GONE);
	}

	public void setImgResourse(int id) {
		if (imageView != null)
			imageView.setImageResource(id);
	}

	public void setText1(final String text) {
		if (text1View != null) {
			text1View.setVisibility(View.VISIBLE);
			text1View.setText(text);
		}
	}

	public void setText2(final String text) {
		if (text2View != null) {
			text2View.setVisibility(View.VISIBLE);
			text2View.setText(text);
		}
	}

	/**
	 * Unlike the setters above there is no null check, so this relies on initViews having found
	 * both text views.
	 */
	public void setTxtSize(float size) {
		text1View.setTextSize(size);
		text2View.setTextSize(size);
	}
}
