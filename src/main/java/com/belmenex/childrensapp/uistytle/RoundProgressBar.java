package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载用的圆形进度条：圆环显示0-100的进度，中间暂停时画播放（继续）图标，下载时画暂停图标
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private final Path icon = new Path();
	private int progress = 0;
	private boolean pause = false;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置进度，超出0-100的值按边界处理
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setPause(boolean pause) {
		this.pause = pause;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2f - stroke;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xff76c0e3);
		arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(arcBounds, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		float half = radius / 3f;
		if (pause) {
			icon.reset();
			icon.moveTo(cx - half * 0.7f, cy - half);
			icon.lineTo(cx + half, cy);
			icon.lineTo(cx - half * 0.7f, cy + half);
			icon.close();
			canvas.drawPath(icon, paint);
		} else {
			canvas.drawRect(cx - half, cy - half, cx - half / 3f, cy + half, paint);
			canvas.drawRect(cx + half / 3f, cy - half, cx + half, cy + half, paint);
		}
	}
}
