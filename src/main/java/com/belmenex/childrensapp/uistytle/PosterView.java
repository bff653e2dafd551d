/*
 * Builds a home-page poster from poster_view_layout: a round icon, a background layout and a full
 * image view. The constructor applies the "poster" styleable attributes: the icon drawable, the
 * icon width and height, and the background. Setters swap the icon (as a Drawable, a resource or a
 * URL through Volley) or the background. setPosterBackground(int) decodes a resource at reduced
 * resolution into the image view, recycling the bitmap it decoded last time. The shorter
 * constructors chain into the three-argument one.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.DensityUtil;

/**
 * 首页布局View
 */
public class PosterView extends FrameLayout
{

	private Context context = null;

	private CircleImageView circleIcon = null;
	private RelativeLayout backgroundLayout = null;
	private ImageView imageView = null;
	private ImageLoader imageLoader = null;

	/**
	 * constructor of PosterView
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PosterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		/*
		 * 加载布局
		 */
		LayoutInflater.from(getContext()).inflate(R.layout.poster_view_layout,
				this, true);
		/**
		 * 打开R.layout.poster_view_layout布局中的组建
		 */
		backgroundLayout = (RelativeLayout) findViewById(R.id.poster_background);
		circleIcon = (CircleImageView) findViewById(R.id.circle_imageView);
		imageView = (ImageView) findViewById(R.id.imageView);
		
		// The caller's context is passed unchanged here.
		VolleyManager.getInstance( this.context ) ;
		imageLoader = VolleyManager.newImageLoader() ;
		
		/**
		 * 获取自定义控件的属性
		 */
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.poster);
		if (circleIcon != null)
		{
			/*
			 * 属性值获取 circleIcon
			 */
			Drawable drawable = typeArray.getDrawable(R.styleable.poster_poster_icon);
			if (drawable != null)
			{
				circleIcon.setImageDrawable(drawable);
			}
			// Falls back to 160 px for each side when the attribute is not set; fractional
			// dimensions are truncated to whole pixels.
			int width = typeArray.getDimensionPixelOffset( R.styleable.poster_poster_icon_width , 160 );
			int height = typeArray.getDimensionPixelOffset( R.styleable.poster_poster_icon_height , 160 );
			ViewGroup.LayoutParams layoutParams = circleIcon.getLayoutParams() ;
			layoutParams.height = height;
			layoutParams.width = width ;
			circleIcon.setLayoutParams( layoutParams ) ;	
		}

		/*
		 * 属性值获取 backgroundLayout
		 */
		if (backgroundLayout != null)
		{
			Drawable drawable = typeArray.getDrawable(R.styleable.poster_poster_background);
			if (drawable != null)
			{
				backgroundLayout.setBackgroundDrawable(drawable);
			}
		}

		// The TypedArray must be recycled once all attributes have been read.
		typeArray.recycle();
	}

	/**
	 * constructor of PosterView
	 * 
	 * @param context
	 * @param attrs
	 */
	public PosterView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * constructor of PosterView
	 * 
	 * @param context
	 */
	public PosterView(Context context)
	{
		this(context, null);
		this.context = context;
	}

	/**
	 * 设置封面图片的图片
	 * 
	 * @param drawable
	 */
	public void setImageDrawable(Drawable drawable)
	{
		if (circleIcon != null)
		{
			circleIcon.setImageDrawable(drawable);
		}
	}

	/**
	 * 设置封面图片的图片
	 * 
	 * @param drawableID
	 */
	public void setImageDrawable(int drawableID)
	{
		if (circleIcon != null)
		{
			circleIcon.setImageResource(drawableID);
		}
	}
	
	public void setImageSrc( String imageUrl )
	{
		if (circleIcon != null)
		{
			circleIcon.setDefaultImageResId( R.mipmap.menu_default_icon);
			circleIcon.setErrorImageResId(R.mipmap.menu_default_icon);
			circleIcon.setImageUrl( imageUrl , imageLoader );
		}
	}

	/**
	 * 获取环形图片的ImageView
	 * 
	 * @return
	 */
	public ImageView getIconImageView()
	{
		return circleIcon;
	}

	/**
	 * 设置背景
	 * 
	 * @param drawable
	 */
	public void setPosterBackground(Drawable drawable)
	{
		if (backgroundLayout != null)
		{
			backgroundLayout.setBackgroundDrawable(drawable);
		}
	}

	private Bitmap backgroundBitmap = null;

	/**
	 * 设置背景
	 * 
	 * @param backgroundID
	 */
	public void setPosterBackground(int backgroundID)
	{
		if (imageView != null)
		{
			// Recycles only the bitmap this method decoded last time, and only if it is not
			// already recycled.
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
			{
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			System.gc();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, BitmapFactory only fills options.outWidth and
			// outHeight, so the first decode yields no pixels.
			options.inJustDecodeBounds = true;
			backgroundBitmap = BitmapFactory.decodeResource(getResources(),
					backgroundID, options);
			options.inJustDecodeBounds = false;
			// The scale is the source height divided by 280 dp in pixels. For example, a 2600 px
			// image against 840 px (density 3) gives 3.09, so sample is 3. A 1200 px image gives
			// 1.43, which truncates to 1 and then becomes 2.
			float scale = ((float) (options.outHeight))
					/ DensityUtil.dpToPx(context, 280);
			int sample = (int) scale;
			// The sample is never below 2, so the image is always decoded at most at half size.
			// BitmapFactory may round the sample down to a power of two.
			if (sample <= 1)
			{
				sample = 2;
			}
			options.inSampleSize = sample;
			backgroundBitmap = BitmapFactory.decodeResource(getResources(),
					backgroundID, options);
			imageView.setImageBitmap(backgroundBitmap);
		}
	}
}
