package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 描述：多种布局公用适配器
 * */
public final class VideoGridAdapter extends BaseDataAdapter implements PathConstants{
   private ScreenUtil displayHelper = null;//屏幕管理类
   private Context context = null;//上下文
   private ImageLoader imageLoader = null;//图片加载器
   private int screenWidth = 0;// 屏幕尺寸
   /**
    * Package-private and possibly null. Edit clicks are ignored while it is unset.
    */
   VideoClickListener listener = null;//回调响应接口
   public boolean editable = false;
   private int padLeft = 0;
   private int padTop = 0;
   private int padRightSmall = 0;
   private int padRightNone = 0;
   private int padRightWide = 0;
   private int padBottomMedium = 0;
   private int padBottomSmall = 0;
   private int padBottomWide = 0;
   private int padBottomTiny = 0;
   private int imageWidthRatio =312;
   private int imageHeightRatio = 300;
   private int layoutStyle;


   /**
    * 描述：编辑按钮点击回调接口
    * */
   public interface VideoClickListener {

	  void onEditClick(int position, VideoInfoData data);
   }

   public VideoGridAdapter(Context context, List<VideoInfoData> infos, int layoutStyle) {
      super(context, infos, R.layout.collection_grid_item);
      this.context = context;
      this.editable = false;
      this.layoutStyle = layoutStyle;
      VolleyManager.getInstance(context);
      imageLoader = VolleyManager.newImageLoader();
      displayHelper = new ScreenUtil();
      screenWidth = ScreenUtil.getScreenWidth(context);
	  // Paddings are converted from dp to pixels once per adapter instead of on every bind.
	  padLeft = DensityUtil.dip2px(context, 1);
      padTop = DensityUtil.dip2px(context, 1);
      padRightSmall = DensityUtil.dip2px(context, 6);
      padRightNone = DensityUtil.dip2px(context, 0);
      padRightWide = DensityUtil.dip2px(context, 13);
      padBottomMedium = DensityUtil.dip2px(context, 7);
      padBottomSmall = DensityUtil.dip2px(context, 2);
      padBottomWide = DensityUtil.dip2px(context, 7);
      padBottomTiny = DensityUtil.dip2px(context, 2);
   }

   @Override
   public final void bindView(ViewHolder holder, Object item, final int position) {
      final VideoInfoData data = (VideoInfoData) item;
      RelativeLayout contentLayout = (RelativeLayout) holder.findView(R.id.content_layout);											   
	  // Three cells share the screen width: each gets a third of it less 6.7dp. The height keeps
	  // the 300:312 ratio, e.g. a width of 350 px gives floor(350*300/312) = 336.
	  RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
	  if(layoutStyle==3)
	  {
		 // Style 3 subtracts the 13dp right padding before scaling, so the height follows the
		 // image area. E.g. width 350 with padRightWide 39 px gives floor(311*300/312) = 299.
		 param.width  = (int)(screenWidth/3-DensityUtil.dip2px(context, 6.7f));
         param.height = (int)Math.floor((param.width-padRightWide)*1.0f*imageHeightRatio/imageWidthRatio);
	  
	  }
	  else
	  {
		 param.width  = (int)(screenWidth/3-DensityUtil.dip2px(context, 6.7f));
         param.height = (int)Math.floor(param.width*1.0f*imageHeightRatio/imageWidthRatio);

	  }
	 
	 contentLayout.setLayoutParams(param);
	 // Styles 1, 2, 4 and 5 use a right padding of 6dp for type 1 and 0 otherwise. All other
	 // styles use 13dp. In both groups type 1 gets a 7dp bottom padding and the rest get 2dp.
	 if((layoutStyle==2||layoutStyle==4||layoutStyle==1||layoutStyle==5)&&data.getmType()==1)
	 {
		contentLayout.setPadding(padLeft,padTop,padRightSmall,padBottomMedium); 
	 }
	 else if((layoutStyle==2||layoutStyle==4||layoutStyle==1||layoutStyle==5)&&data.getmType()!=1)
	 {
        contentLayout.setPadding(padLeft,padTop,padRightNone,padBottomSmall); 
   
	 }
	 else if(data.getmType()==1)
	 {
		contentLayout.setPadding(padLeft,padTop,padRightWide,padBottomWide); 
 	 }
	 else
	 {
	    contentLayout.setPadding(padLeft,padTop,padRightWide,padBottomTiny); 
	 }
      TextView playTimesView = (TextView) holder.findView(R.id.listener_textview);//播放量
      int times = data.getmPlayCount();
      // Counts above 99999 are shown in units of ten thousand with two decimals plus the
      // play_count suffix, e.g. 123456 gives "12.35". Lower counts are shown as the plain number.
      // String.format uses the default locale, so the decimal mark follows it.
      playTimesView.setText(times > 99999 ? (String.format("%.2f", times / 10000.0) + "" + context.getResources().getString( R.string.play_count)) : String.valueOf(times));
      TextView txtVideoname = (TextView) holder.findView(R.id.item_name);//视频名称
      txtVideoname.setText(data.getmVideoName());
      SimpleDraweeView image = (SimpleDraweeView) holder.findView(R.id.item_img);//视频封面
      // A cover is loaded only when a URL exists. Convertible URLs are first rewritten by
      // CommonUtils.
      if(data != null && data.getmImageUrl() != null) {
          String imageUri = data.getmImageUrl();
          if(CommonUtils.containsChinese(imageUri)){
              imageUri = CommonUtils.encodeUrl(imageUri);
          }
          DraweeController controller = Fresco.newDraweeControllerBuilder()
                  .setUri(Uri.parse(imageUri))
                  .setTapToRetryEnabled(false)
                  .setOldController(image.getController())
                  .build();
          image.setController(controller);
      } else {
          image.setController(null);
      }
      VolumeView img_playing = (VolumeView) holder.findView(R.id.img_playing);//播放的动画
      // The playing animation shows only when the stored "programId" equals this video's id and
      // the media type is 1. The default of -1 applies when nothing is stored.
      if (PreferenceUtil.getInt(context, "programId", -1) == data.getmVideoId() && data.getmMediaType()==1) {
         img_playing.setVisibility(View.VISIBLE);
      } else {
         img_playing.setVisibility(View.INVISIBLE);
      }
      ImageView type_img = (ImageView) holder.findView(R.id.type_imageView);//类型标识
	  // Styles 1/5 and 2/4 each use their own series badge for type 1 and hide the badge for other
	  // types.
	  if(layoutStyle==1||layoutStyle==5)
	  { 
		  if(data.getmType()==1)
		  {
			 type_img.setVisibility(View.VISIBLE);
			 type_img.setImageResource(R.mipmap.baike_serise_bg);
		  }
		  else
		  {
			 type_img.setVisibility(View.INVISIBLE);
			 type_img.setImageResource(R.mipmap.common_movie_bg);//普通电影
		  } 
	  }
	  else if(layoutStyle==2||layoutStyle==4)
	  {
		  if(data.getmType()==1)
		  {
			 type_img.setVisibility(View.VISIBLE);
			 type_img.setImageResource(R.mipmap.cartoon_story_series_bg);
		  }
		  else
		  {
			 type_img.setVisibility(View.INVISIBLE);
			 type_img.setImageResource(R.mipmap.common_movie_bg);//普通电影
		  }
	  }
	  else if(layoutStyle==3)
	  {
		  if(data.getmType()==1)
		  {
             type_img.setVisibility(View.VISIBLE);
			 type_img.setImageResource(R.mipmap.song_sefies_bg);
		  }
		  else
		  {
			 type_img.setImageResource(R.mipmap.song_movie_bg);
		  }
	  }
	 
      //编辑按钮
      final ImageView ll_edit = (ImageView) holder.findView(R.id.edit_imageview);//编辑按钮
      // GONE rather than INVISIBLE, so the button takes no space outside edit mode.
      if (editable) {
         ll_edit.setVisibility(View.VISIBLE);
	 } else {
		ll_edit.setVisibility(View.GONE);
	 }

      /**
       * 描述：编辑按钮
       * */
      ll_edit.setOnClickListener(new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			if (listener != null)//已设置回调时才响应
			{
              listener.onEditClick(position, data);
			}
		 }
	  });
    }
}
