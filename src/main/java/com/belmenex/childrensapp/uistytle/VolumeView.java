/*
 * Draws an animated volume meter: barCount rounded bars whose tops are picked at random on every
 * draw. While playing is true, each onDraw schedules the next one 300 ms later. onSizeChanged must
 * run before onDraw, since it sets the bar width and the shader. Only the two-argument constructor
 * reads the XML attributes, colours the paint and converts barGap from dp to px.
 */
package com.belmenex.childrensapp.uistytle;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.DensityUtil;

/**
 * 首页的播放器音量控件
 */
public class VolumeView extends View
{
	private int width = 0; // 宽

	private int height = 0; // 高

	private int barWidth = 0; // 每个bar的宽度

	private Paint paint = new Paint(); // 画笔

	private int barCount = 4; // bar的个数

	private int barGap = 2; // 间距

	private double randomScale = 0; // 随机设置bar的高度

	private int barColor = 0; // bar的颜色

	private LinearGradient gradient = null; // bar的渐变色

	private boolean playing = true; // 是否在播放

	private Context context = null;

	/**
	 * constructor of VolumeView
	 * 
	 * @param context
	 */
	public VolumeView(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * constructor of VolumeView
	 * 
	 * @param context
	 * @param attrs
	 */
	public VolumeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.VolumeView);
		// The default colour is fully transparent, so bars stay invisible unless volume_color is
		// set.
		barColor = typeArray.getColor(R.styleable.VolumeView_volume_color, 0x00000000);
		playing = typeArray.getBoolean(R.styleable.VolumeView_volume_playing, true);
		barCount = typeArray.getInt(R.styleable.VolumeView_volume_bar_count, 4);
		typeArray.recycle();
		this.context = context;
		/* 画笔 */
		paint = new Paint();
		paint.setColor(barColor);
		// Converts the 2 dp gap to pixels once, for the XML construction path only.
		barGap = DensityUtil.dpToPx(this.context, barGap);
	}

	/**
	 * constructor of VolumeView
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VolumeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 设置是否在播放
	 * 
	 * @param isPlaying
	 */
	public void setPlaying(boolean isPlaying)
	{
		playing = isPlaying;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// 获取宽高
		width = w;
		height = h;
		// bar数量多时占用的宽度比例更小
		if( barCount <= 4 )
		{
			barWidth = (int) (width * 0.8 / barCount);
		}
		else
		{
			barWidth = (int) (width * 0.6 / barCount);
		}

		// 绘制渐变色
		gradient = new LinearGradient(0, 0, barWidth, height, barColor,
				barColor, Shader.TileMode.CLAMP);
		// Both ends of the gradient are barColor, so the bars fill with a single colour.
		paint.setShader(gradient);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (int i = 0; i < barCount; i++)
		{
			// Math.random is in [0, 1), so each top lies in the upper half and every bar is at
			// least half the view's height.
			randomScale = Math.random();

			float top = (float) (height * randomScale / 2);

			RectF barRect = null;
			if( barCount <= 4 )
			{
			    // Bars start 20% of the width in from the left, with the gap inset on both sides.
			    // For example, width 200, barWidth 40 and gap 4 gives bar 0 from 44 to 76 and bar
			    // 3 from 164 to 196.
			    barRect = new RectF(
					(float) (i * barWidth + width * 0.4 / 2 + barGap),
					top,
					(float) ((i + 1) * barWidth + width * 0.4 / 2 - barGap),
					height);
			}
			else
			{
				// With more than 4 bars, the gap is only inset on the left edge.
				barRect = new RectF(
						(float) (i * barWidth + width * 0.4 / 2 + barGap),
						top,
						(float) ((i + 1) * barWidth + width * 0.4 / 2),
						height);

			}	
			
			// Corners use a fixed 5 px radius, whatever the screen density.
			canvas.drawRoundRect(barRect,  5, 5, paint);
		}
		// The 300 ms loop continues only while playing is true. setPlaying(false) ends it after
		// the next draw, and setPlaying(true) itself schedules no redraw.
		if (playing)
		{
			/* 延时发送 */
			postInvalidateDelayed(300);
		}
	}
}
