/*
 * Builds a custom Toast that shows a title and a line of text over an image that rotates
 * continuously. The constructor sizes the content box from the screen's dimensions and makes the
 * light image larger than it. It then uses reflection to widen the Toast's window to fill the
 * screen, and starts the rotation. startRotation and currentRotation are shared between the
 * animator listeners. When the view is detached, the angle is saved, and re-attaching resumes from
 * it. show fills in the texts and shows the toast, and cancel hides it and stops the rotation.
 */
package com.belmenex.childrensapp.uistytle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.lang.reflect.Field;

public class IntegralToast
{

	private Toast toast = null ;
	
	private Context context = null ;
	private TextView titleText = null;
	private TextView subText = null; 
	private View rootView  = null ;
	private LinearLayout contentLayout = null; 
	
	private float startRotation = 0 ;
	private float currentRotation = 0 ;
	private ObjectAnimator rotateAnimator = null ;
	private ImageView lightImage = null ;
	
	public IntegralToast( Context context )
	{
		this.context = context ;
		rootView = LayoutInflater.from(context).inflate(R.layout.integral_toast_layout, null ) ;
		titleText = (TextView)rootView.findViewById(R.id.toast_textView);
		subText = (TextView) rootView.findViewById(R.id.text2_integral);
		
		lightImage = (ImageView)rootView.findViewById( R.id.light_bg ) ;
		contentLayout = (LinearLayout) rootView.findViewById( R.id.integral_layout );
		
		
		// Fallback box of 260 x 281 dp, used only when either screen dimension is reported as 0.
		int defaultWidth = 260 ;
		int defaultHeight = 281 ; 
		
		int screenWidth = ScreenUtil.getScreenWidth( context ) ;
		int screenHeight = ScreenUtil.getScreenHeight( context ) ;
		
		int width = DensityUtil.dpToPx(context, defaultWidth) ;
		int height = DensityUtil.dpToPx(context, defaultHeight) ;
		
		int tempWidth = 0 ;
		int tempHeight = 0 ;
		
		if( screenWidth != 0 && screenHeight != 0 )
		{
			// In landscape, the box is three quarters of the screen height, with width = height /
			// 1.08. For example, 1920x1080 gives a height of 810 and a width of (int)(810/1.08) =
			// 750. In portrait, 1080x1920 gives a width of 810 and a height of (int)(874.8) = 874.
			if( screenWidth > screenHeight )
			{
				//以高度为基准
				tempHeight = screenHeight * 3 / 4 ;
				tempWidth = ( int )( tempHeight/1.08 );
			}
			else
			{
				tempWidth = screenWidth * 3 / 4 ;
				tempHeight = ( int )( tempWidth * 1.08 );
			}
			
			width = tempWidth ;
			height = tempHeight ;
		}
	
		// The cast requires contentLayout's parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams viewLayoutParmas = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams() ;
		viewLayoutParmas.width = width ;
		viewLayoutParmas.height = height ; 
		
		contentLayout.setLayoutParams( viewLayoutParmas ) ;
		
		
		RelativeLayout.LayoutParams lightParams = ( RelativeLayout.LayoutParams)lightImage.getLayoutParams();
		// The light image is 100 dp wider and 150 dp taller than the content, so its rotating
		// edges reach past the box.
		lightParams.width = width + DensityUtil.dpToPx(context, 100 );
		lightParams.height = height + DensityUtil.dpToPx( context , 150 );
		
		
		lightImage.setLayoutParams( lightParams ) ;
		
		
		// 获取Toast对象  
        toast = new Toast(context) ;
        
		// 通过反射让Toast窗口铺满屏幕
		Field mTN;
		try {
			// Reaches Toast's private mTN and its mParams by reflection. If either field is
			// absent, the exception is printed and the toast keeps its normal window size.
			mTN = toast.getClass().getDeclaredField("mTN");
			mTN.setAccessible(true);
			Object tn = mTN.get(toast);
			Field mParams = tn.getClass().getDeclaredField("mParams");
			mParams.setAccessible(true);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams
					.get(tn);
			params.width  = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Rotation starts here, before show, stops when the view leaves the window and restarts when it is attached again.
        rotateAnimatior( lightImage , startRotation ).start() ;
        // Restarts the rotation from startRotation each time the toast view is attached, which is
        // the angle saved by onAnimationCancel when it was last detached.
        rootView.addOnAttachStateChangeListener( new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow( View v ) {
				rotateAnimatior( lightImage , startRotation ).start() ;
			}

			@Override
			public void onViewDetachedFromWindow( View v ) {
				if( rotateAnimator != null )
				{
					rotateAnimator.cancel() ;
				}
			}
		});
    
		toast.setView(rootView ) ; 
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0 , 0 ) ;
		toast.setDuration( Toast.LENGTH_SHORT ); 

		// 布局全屏显示
		toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ) ;  
	}
	
	
	/**
	 * Any previous animator is cancelled first, which fires its onAnimationCancel and saves its
	 * angle. The start value was passed in before that, so the saved angle only affects later
	 * calls.
	 */
	private ObjectAnimator rotateAnimatior(View view , float start )
	{
		if( rotateAnimator != null )
		{   
			rotateAnimator.cancel() ;
			rotateAnimator = null ; 
		}
		// Turns 359 degrees every 5000 ms, linearly and repeating forever. For example, a start of
		// 120 animates 120 to 479.
		rotateAnimator = ObjectAnimator.ofFloat(view , "rotation", start , start + 359 ) ;
		rotateAnimator.setDuration( 5000 ) ;
		rotateAnimator.setRepeatCount( ValueAnimator.INFINITE );
		rotateAnimator.setInterpolator( new LinearInterpolator() ) ;
		rotateAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate( ValueAnimator animation ) {
				// Records the latest angle so that a cancel can save where the rotation stopped.
				currentRotation = (Float)animation.getAnimatedValue() ;
			}
		});
		rotateAnimator.addListener( new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart( Animator animation ) {
				
			}
			
			@Override
			public void onAnimationRepeat( Animator animation )    {
				
			}
			
			@Override
			public void onAnimationEnd( Animator animation ) {
				
			}
			
			
			@Override
			public void onAnimationCancel( Animator animation ) {
				// Saves the stopped angle as the start for the next animator.
				startRotation = currentRotation ;
			}
		});
		return rotateAnimator ;
	}
	
	
	
	
	
	/**
	 * The texts are set before show so the toast appears already filled.
	 */
	public final void show(String title , String text )
	{
		subText.setText( text ) ;
		titleText.setText( title ) ; 
		toast.show() ; 
	}
	
	/**
	 * Stops the rotation as well as hiding the toast, in case the detach callback has not run.
	 */
	public final void cancel()
	{
		toast.cancel ();
		if( rotateAnimator != null )
		{   
			rotateAnimator.cancel() ;
		}
	}
	
}
