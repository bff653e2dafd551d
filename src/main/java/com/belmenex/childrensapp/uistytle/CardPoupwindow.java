/*
 * Shows a full-screen popup for one card: its image, a text made of the card name, score and unit,
 * and a button that reports clicks to a registered listener. setPopUi loads a card and resets the
 * window to its not-yet-exchanged look. setExchanged then switches it to the exchanged look: it
 * shows the light background and success icon, starts their animations and changes the button
 * text. The close image cancels any running animation before dismissing. A window can be reused
 * across cards, because setPopUi clears the visible exchanged state each time it is given a
 * non-null card.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CardPageList;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class CardPoupwindow extends PopupWindow implements View.OnClickListener {

    private View contentView = null;
    private SimpleDraweeView mCardView = null;
    private Activity mContext = null;
    private TextView mTextIntegral = null;//积分
    private TextView mRemainIntegral = null;//剩余积分

    private Button mOkButton = null;
    /**
     * Gets the exchange-button click together with the current card; while it is null, that click
     * is ignored.
     */
    private onCardClickListener listener = null;
    private ImageView mDismissImg = null;
    private ImageView mLightBg = null;
    private ImageView mExchanged = null;
    private CardPageList mListCard = null;
    /**
     * Kept, along with animSet, so that the close handler can cancel animations that are still
     * running.
     */
    private RotateAnimation rotate = null;
    private AnimationSet animSet = null;

    public CardPoupwindow(Activity context) {

        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.card_poup_layout, null);
        mLightBg = (ImageView) contentView.findViewById(R.id.light_bg);
        mExchanged = (ImageView) contentView.findViewById(R.id.icon_success);
        // The success icon starts hidden and only setExchanged makes it visible.
        mExchanged.setVisibility(View.INVISIBLE);
        mCardView = (SimpleDraweeView) contentView.findViewById(R.id.id_card_img);
        mTextIntegral = (TextView) contentView.findViewById(R.id.id_integral_text);
        mRemainIntegral = (TextView) contentView.findViewById(R.id.id_remain_text);
        mDismissImg = (ImageView) contentView.findViewById(R.id.dissmiss_img);
        mOkButton = (Button) contentView.findViewById(R.id.id_change_button);
        mOkButton.setText(mContext.getResources().getString(R.string.integral_exchange));
        mOkButton.setOnClickListener(this);
        mDismissImg.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        // A background drawable is set together with outside touch, so that taps outside the
        // window can reach the popup's own dismissal handling.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimation1);
        update();

        //Activity沉浸
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * The card is stored even when it is null, so a later exchange click passes null to the
     * listener, while the views keep showing the previous card.
     */
    public void setPopUi(CardPageList mListCard){

        this.mListCard = mListCard;

       if(mListCard!=null){
           //重置按钮文本
           mOkButton.setText(mContext.getResources().getString(R.string.integral_exchange));
           // Clearing the animations before hiding the views keeps a rotation started by an
           // earlier setExchanged from continuing on a hidden view.
           mLightBg.clearAnimation();
           mExchanged.clearAnimation();
           mLightBg.setVisibility(View.INVISIBLE);
           mExchanged.setVisibility(View.INVISIBLE);
           String imageUrl = this.mListCard.getCardPictureUrl();
           if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
               // A null or empty URL is replaced by a fixed URL, so Uri.parse always gets a
               // non-empty string.
               imageUrl = "http://test/test.pmg";
           }
           //判断当前url是否出现中文
           if (CommonUtil.isContainChinese(imageUrl)) {
               imageUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
           }
           // Passing the view's current controller as the old one lets Fresco reuse it when the
           // image changes.
           AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                   .setUri(Uri.parse(imageUrl))
                   .setTapToRetryEnabled(false)
                   .setOldController(mCardView.getController())
                   .build();
           mCardView.setController(mDraweeController);
           // The name, score and unit string are joined with no separator; for example, a card
           // named A with 50 as its score gives "A50" followed by the unit string.
           mTextIntegral.setText(mListCard.getCardName()+mListCard.getScores()+mContext.getResources().getString(R.string.integral));
       }
    }

    /**
     * After this call, getButtonText returns the exchanged string until the next non-null setPopUi
     * restores the exchange text.
     */
    public void setExchanged(){
        mLightBg.setVisibility(View.VISIBLE);
        mExchanged.setVisibility(View.VISIBLE);
        //默认旋转
        beginRotateAnimation(mLightBg);
        showExchangeAnimation(mExchanged);
        mOkButton.setText(R.string.exchanged);
    }
    //获取button文字
    public String getButtonText() {
        if (mOkButton != null) {
            return mOkButton.getText().toString();
        }
        return null;
    }
    //设置剩余积分
    public void setRemainIntegralText(String text){
        mRemainIntegral.setVisibility(View.VISIBLE);
        mRemainIntegral.setText(mContext.getResources().getString(R.string.remain_text)+text+mContext.getResources().getString(R.string.integral));
    }

    /**
     * Works as a toggle: it shows the window centered on the anchor, or dismisses it if it is
     * already showing.
     */
    public void showPopupWindow(final View layoutView) {
        if (!this.isShowing()) {
            this.showAtLocation(layoutView, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
    //dissmiss时
    public void dissmissPopupWindow() {
        if (isShowing()) {
            this.dismiss();
            mExchanged.setVisibility(View.INVISIBLE);

        }
    }

    private void beginRotateAnimation(View view) {
        // Turns 720 degrees about the view's center over 7000 ms, which is about 103 degrees per
        // second, and then stops.
        rotate = new RotateAnimation(0f, 360f * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(7000);
        view.startAnimation(rotate);

    }
    public void showExchangeAnimation(View view){

        // The shared-interpolator set runs both effects together: the scale shrinks from 2x to 1x
        // over 1000 ms while the alpha fades in over 500 ms, so the icon is fully opaque halfway
        // through the shrink.
        animSet = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation.setDuration(500);
        animSet.addAnimation(scale);
        animSet.addAnimation(alphaAnimation);
        view.startAnimation(animSet);
    }
    private void initPopup() {
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.width = DensityUtil.dp2px(mContext,350);
        params.height = DensityUtil.dp2px(mContext,470);
        mContext.getWindow().setAttributes(params);
    }

    public interface onCardClickListener {
        void onCardClick(View view,CardPageList data);
    }

    public void setOnClickListener(onCardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // The close path cancels the animations before dismissing, and it hides the success icon
        // after dismissing.
        switch (v.getId()){
            case R.id.id_change_button://点击兑换
                if (listener != null) {
                    listener.onCardClick(v,mListCard);
                }
                break;
            case R.id.dissmiss_img://取消关闭
                if(rotate!=null){
                    rotate.cancel();
                }
                if(animSet!=null){
                    animSet.cancel();
                }
                dismiss();
                mExchanged.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
