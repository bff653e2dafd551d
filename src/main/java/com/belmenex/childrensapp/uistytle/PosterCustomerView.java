/*
 * Builds a program poster card by inflating poster_customer_view_layout into this FrameLayout. It
 * gives setters for the cover image (as a Drawable, a resource ID or a URL loaded through Volley),
 * for showing the "new" badge, and for a line of listener text. Each setter checks that its child
 * view was found before using it. The constructors with fewer arguments chain into the
 * three-argument one, which does all the setup.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtil;

/**
 * 节目的headView的相关View
 */
public class PosterCustomerView extends FrameLayout implements PathConstants
{

	private Context context = null;

	private ScreenUtil screenUtil = null;
	private ImageLoader imageLoader = null;

	private RelativeLayout backgroundLayout = null;
	private CustomerImageView itemImage = null;
	private ImageView typeImage = null;
	private ImageView newImage = null;
	private TextView listenerText = null;

    private int paddingLeft = 0 ; 
    private int paddingTop   = 0 ;
    private int paddingRight =0 ;
    private int paddingRightNone = 0 ; 
    private int paddingBottom = 0 ;
    
    private int marginLeft = 0 ;
    private int marginTop = 0 ;
    private int marginRight = 0 ;
    private int marginBottom = 0;


    
	/**
	 * Converts the padding and margin sizes from dp to px, creates the Volley image loader and
	 * finds the child views. It runs for every construction path.
	 */
	public PosterCustomerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.context = context;
		// The application context is passed here, while the field keeps the caller's context.
		VolleyManager.getInstance( this.context.getApplicationContext()) ;
		imageLoader = VolleyManager.newImageLoader() ;
		
		screenUtil = new ScreenUtil();

        // Converted once here, so the pixel values match the device's density.
        paddingLeft = DensityUtil.dpToPx(context, 1.0f );
		paddingTop = DensityUtil.dpToPx(context, 1.0f);
		paddingRight = DensityUtil.dpToPx(context,9.0f);
		paddingRightNone = DensityUtil.dpToPx(context, 0.0f);
		paddingBottom = DensityUtil.dpToPx(context, 15.0f);
		
		marginLeft = DensityUtil.dpToPx(context,7.0f ) ;
		marginTop = DensityUtil.dpToPx(context, 2.0f);
		marginRight = DensityUtil.dpToPx(context,7.0f);
		marginBottom = DensityUtil.dpToPx(context, 2.0f);
		/**
		 * 加载布局*/
		LayoutInflater.from(getContext()).inflate(
				R.layout.poster_customer_view_layout, this, true);
		/**
		 * 打开R.layout.poster_customer_view_layout布局中的组建*/
		backgroundLayout = (RelativeLayout) findViewById(R.id.poster_background_layout);
		itemImage = (CustomerImageView) findViewById(R.id.item_img);
		typeImage = (ImageView) findViewById(R.id.type_image);
		newImage = (ImageView) findViewById(R.id.new_img);
		listenerText = ( TextView) findViewById( R.id.listener_textview ) ;
	}
	
	/**
	 * constructor of PosterCustomerView
	 * 
	 * @param context
	 * @param attrs
	 */
	public PosterCustomerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * constructor of PosterCustomerView
	 * 
	 * @param context
	 */
	public PosterCustomerView(Context context)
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
		// The null check keeps the setter harmless if the inflated layout lacks item_img.
		if (itemImage != null)
		{
			itemImage.setImageDrawable(drawable);
		}
	}

	/**
	 * 设置封面图片的图片
	 * 
	 * @param drawableID
	 */
	public void setImageDrawable(int drawableID)
	{
		if (itemImage != null)
		{
			itemImage.setImageResource(drawableID);
		}
	}
	
	/**
	 * 网络图片显示
	 * @param imageURL
	 */
	public void setImageSrc(String imageURL )
	{
		if (itemImage != null)
		{	
			// The same default icon is shown while the URL loads and on failure.
			itemImage.setDefaultImageResId( R.mipmap.default_icon );
			itemImage.setErrorImageResId( R.mipmap.default_icon );
			itemImage.setImageUrl(imageURL , imageLoader);
		}
	}

	/**
	 * 设置new标签的显示与隐藏
	 * 
	 * @param b
	 */
	public void setNewImage(boolean b)
	{
		if (newImage != null)
		{
			// GONE also frees the badge's space in the layout; it is not just hidden.
			if (b)
			{
				newImage.setVisibility(View.VISIBLE);
			} else
			{
				newImage.setVisibility(View.GONE);
			}
		}
	}
	
	
	public void setListenerTxt( String listenerTxt )
	{
		if( listenerText != null )
		{
			listenerText.setText( listenerTxt );
		}
	}
}
