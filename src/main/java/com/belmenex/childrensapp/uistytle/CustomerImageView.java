package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角的网络图片（封面），图片由Volley加载，绘制时裁成圆角矩形
 */
public class CustomerImageView extends NetworkImageView {

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private float radius = 0;

	public CustomerImageView(Context context) {
		this(context, null);
	}

	public CustomerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
