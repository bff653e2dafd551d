/*
 * Draws a horizontal stepped slider with one marker and one text label per entry in labels, a
 * coloured track up to the current step, and a thumb bitmap at that step. The constructor loads
 * the bitmaps and paints, onMeasure derives the pixel distance between markers, and both onDraw
 * and updateProgress rely on that distance. setLabels must run before the first measure, and at
 * least two labels are needed because stepWidth divides by labels.size()-1. With touch enabled,
 * down and move events snap progress to a step and redraw, and lifting the finger also reports the
 * step to the listener, which must therefore be set.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.DensityUtil;

import java.util.ArrayList;

public class CustomSeekbar extends View{
	
	public CustomSeekbar(Context context) {
		this(context, null, 0);
		this.context = context;	
	}

	public CustomSeekbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context  = context;
	}

	/**
	 * The one- and two-argument constructors delegate here, so the bitmaps, paints and dip-based
	 * sizes are set up once, whichever constructor the inflater uses.
	 */
	public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		progress = 0;
		cacheBitmap = Bitmap.createBitmap(DensityUtil.dip2px(context, 700), DensityUtil.dip2px(context, 700), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas();
		cacheCanvas.setBitmap(cacheBitmap);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_timing);
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_progress);
		dotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_progress);
		
		thumbOffset = thumbBitmap.getHeight()/2; //当前激活进度的上下偏移量
		
		strokeWidth = DensityUtil.dip2px(context, 8);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getResources().getDisplayMetrics());
		labelOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getResources().getDisplayMetrics());
		
		linePaint = new Paint(Paint.DITHER_FLAG);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(strokeWidth);

		textPaint = new Paint(Paint.DITHER_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xff76c0e3);

		thumbPaint = new Paint(Paint.DITHER_FLAG);
		thumbPaint.setAntiAlias(true);
	}
	
	public void setTouch(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
	

	/**
	 * A null argument installs the five built-in timing labels from string resources. A non-null
	 * list is kept by reference, so later changes to it appear on the next draw.
	 */
	public final void setLabels(ArrayList<String> labels) {
		if (labels != null) {
			this.labels = labels;
		} else {
			this.labels = new ArrayList<String>();
			this.labels.add(context.getResources().getString(R.string.timing_fiity_five));
			this.labels.add(context.getResources().getString(R.string.timing_thirty));
			this.labels.add(context.getResources().getString(R.string.timing_forty_five));
			this.labels.add(context.getResources().getString(R.string.timing_sixty));
			this.labels.add(context.getResources().getString(R.string.timing_ninty));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);

		// Height is fixed at 45dp, whatever the height spec says.
		viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		
		setMeasuredDimension(viewWidth, viewHeight);

		// The measured width is stored first, and only then is viewWidth narrowed by half the
		// thumb offset, so drawing and hit testing use the narrower width. stepWidth is the width
		// left after one marker per label and half a thumb, split over the gaps. For example,
		// width 1000, 5 labels, a 40px marker and a 60px thumb give (1000-200-30)/4 = 192.
		viewWidth -= thumbOffset/2;
		stepWidth = ( viewWidth -labels.size()*progressBitmap.getWidth() -thumbBitmap.getWidth() /2) /(labels.size()-1);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int offset = DensityUtil.dip2px(context, 17);
		super.onDraw(canvas);
		int alpha = 0;
		linePaint.setStyle(Paint.Style.FILL);
	    linePaint.setAlpha(alpha);
	    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), linePaint);
	    
		canvas.drawBitmap(cacheBitmap, 0.f, 0.f, null);

		alpha = 255;
	    linePaint.setAlpha(alpha);
	    
		// 填充条
		linePaint.setColor(colors[1]); // 设置尚未完成滑动条颜色
		
		// The full track is drawn first in the pending colour; the completed segments drawn in the
		// loop then cover it.
		canvas.drawLine(thumbOffset, viewHeight*2/3 -offset, viewWidth - thumbOffset -dotBitmap.getWidth()/2,viewHeight*2/3 -offset, linePaint);


		// 已经完成的部分
		for (int i = 0; i < labels.size(); i++) {
			if (i < progress) {
				linePaint.setColor(colors[0]); // 设置已经走了的那一段为该颜色
				// Marker i sits at half the thumb width plus i steps plus i marker widths. A
				// completed segment runs from the end of marker i to one step further, and one is
				// drawn for every i below progress.
				canvas.drawLine(thumbBitmap.getWidth() / 2 +stepWidth*i + (i+1)*dotBitmap.getWidth() , viewHeight*2/3 -offset,
						 thumbBitmap.getWidth() / 2 +stepWidth*(i)  + (i+1)*dotBitmap.getWidth() + stepWidth,  viewHeight*2/3 -offset, linePaint);
				canvas.drawBitmap(dotBitmap, (thumbBitmap.getWidth() / 2 +stepWidth*(i)  + dotBitmap.getWidth()* i),viewHeight*2/3 -dotBitmap.getHeight()/2 - offset, linePaint); 
			} else {
				// The last pending marker is pinned to the right end of the narrowed width instead
				// of its computed step position.
				if (i == labels.size() - 1) {
					canvas.drawBitmap(progressBitmap, ( viewWidth - dotBitmap.getWidth()-thumbOffset ), viewHeight*2/3 -progressBitmap.getHeight()/2 - offset, linePaint);
				} else {
					canvas.drawBitmap(progressBitmap, (thumbBitmap.getWidth() / 2 +stepWidth*(i)  + dotBitmap.getWidth()* i), viewHeight*2/3 -progressBitmap.getHeight()/2 - offset, linePaint);
				}
			}
			
			// The last label is right-aligned against the end of the track, while the other labels
			// start at i*stepWidth.
			if(i == labels.size() -1){
				canvas.drawText(labels.get(i), viewWidth -dotBitmap.getWidth() -thumbOffset*2 - textSize -5 ,  viewHeight -10, textPaint); 
			}else{
				canvas.drawText(labels.get(i), (stepWidth)*(i), viewHeight -10, textPaint); 
			}
		}

		// 绘制滑块
		if(progress == labels.size()){
			canvas.drawBitmap(thumbBitmap,  ( viewWidth - dotBitmap.getWidth() -thumbBitmap.getWidth()/2), viewHeight*2/3-thumbOffset -offset , thumbPaint);  //自动调整X坐标
		}else{
			canvas.drawBitmap(thumbBitmap, (  thumbBitmap.getWidth()/2 +progress*stepWidth + progress*dotBitmap.getWidth()/2  -thumbBitmap.getWidth()/4), viewHeight*2/3-thumbOffset -offset , thumbPaint);  //自动调整X坐标
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Returning true for every event, even with touch disabled, keeps the whole gesture
		// delivered to this view. The listener fires only on ACTION_UP, not for each step passed
		// while dragging.
		if(touchEnabled){
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_timing);
						upX = (int) event.getX();
						upY = (int) event.getY();
						updateProgress(upX);
						responseListener.onProgressChanged(progress);
						break;
		
					case MotionEvent.ACTION_DOWN:
						thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_timing);
						downX = (int) event.getX();
						downY = (int) event.getY();
						updateProgress(downX);
						break;
		
					case MotionEvent.ACTION_MOVE:
						thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_timing);
						moveX = (int) event.getX();
						moveY = (int) event.getY();
						updateProgress(moveX);
					default:
						break;
				}
		}

		return true;
	}

	private void updateProgress(int x) {
		if (x <= viewWidth - thumbOffset/2) {
			// Adding a third of a step before dividing moves to step i once x passes two thirds of
			// the way from step i-1. With stepWidth 90, x = 60 gives (60+30)/90 = 1, and x = 50
			// gives 0. Touches to the right of the narrowed width select the last step.
			progress = (int) ((x + stepWidth /3) / stepWidth );
		} else {
			progress = labels.size() - 1;
		}
		invalidate();
	}

	public void setResponseOnTouch(OnProgressListener listener) {
		this.responseListener = listener;
	}

	/**
	 * There is no range check here: values from 0 to labels.size() draw meaningfully, and
	 * labels.size() puts the thumb at the right end.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public interface OnProgressListener {
		public void onProgressChanged(int progress);
	}
	
	private OnProgressListener  responseListener = null;

	private Paint   linePaint        = null;
	private Paint   thumbPaint       = null;
	private Paint   textPaint        = null;

	private int     textSize         = 0;
	private int     labelOffset      = 0;

	private int     viewHeight       = 0;
	private int     viewWidth        = 0;

	private boolean touchEnabled     = false;
	
	private Context context          = null;
	private ArrayList<String> labels = null;
	
	private final  String tag        = "CustomSeekbar";
	
	private int                downX = 0;                      //down按下位置
	private int                downY = 0;
	private int                upX   = 0;                      //up按下位置
	private int                upY   = 0;
	private int                moveX = 0;                      //move 实时位置
	private int                moveY = 0;

	private int                stepWidth    = 0;                     //步长值
	private int                progress     = 0;                      //进度参数
	private int                strokeWidth  = 0;                   //线条宽度

	private Bitmap cacheBitmap = null;
	private Bitmap thumbBitmap = null;
	private Bitmap dotBitmap   = null;
	private Bitmap progressBitmap = null;
	
	/**
	 * The constructor overwrites this with half the thumb bitmap's height, which offsets the thumb
	 * vertically and trims the usable width.
	 */
	private int thumbOffset = 38;    //当前激活进度的上下偏移量
	/**
	 * Index 0 colours the completed track segments, and index 1 colours the rest of the track.
	 */
	private int colors[] = { -22487, -1918078};

	private Canvas cacheCanvas = null;
	
	private int padding = 0;

}
