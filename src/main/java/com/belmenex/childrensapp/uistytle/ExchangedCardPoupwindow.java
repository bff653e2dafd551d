/*
 * A centered, focusable popup that shows a card image loaded through Fresco over a rotating light
 * background and dims the host activity while open. The constructor inflates the layout and
 * configures the window, setData loads a card's picture, and showPopupWindow toggles the popup.
 * Showing starts the rotation from the last saved angle and sets the activity window alpha to 0.4.
 * Every dismissal goes through onDismiss, which cancels the rotation, saving its angle, and
 * restores full alpha.
 */
package com.belmenex.childrensapp.uistytle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CardPageList;
import com.belmenex.childrensapp.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExchangedCardPoupwindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private View contentView = null;
    private SimpleDraweeView mCardView = null;
    private Activity mContext = null;
    private onClickListener listener = null;
    private ImageView mLightBg = null;
    private ObjectAnimator objectAnimator = null;
    private CardPageList mListCard = null;
    /**
     * mCurrentRotation holds the latest rotation angle and mStartRotation is where the next
     * rotation starts, so reopening continues from where it stopped.
     */
    private float mStartRotation = 0, mCurrentRotation = 0;


    public ExchangedCardPoupwindow(Activity context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.exchanged_card_poup_layout, null);
        mLightBg = (ImageView) contentView.findViewById(R.id.light_bg);
        mCardView = (SimpleDraweeView) contentView.findViewById(R.id.id_card_img);
        setWindowConfig();
        setOnDismissListener(this);
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(CardPageList list) {
        // The card must be non-null. Its picture URL is normalized before loading: a null or empty
        // URL is replaced by a fixed fallback address, Chinese characters are encoded, and spaces
        // are converted through CommonUtil.
        mListCard = list;
        String url = mListCard.getCardPictureUrl();
        if (url == null || TextUtils.isEmpty(url)) {
            url = "http://test/test.jpg";
        }
        if (CommonUtil.isContainChinese(url)) {
            url = CommonUtil.charEncodeToUtf_8(url);
        }
        if (url.contains(" ")) {
            url = CommonUtil.spaceToUtf8(url);
        }
        // Passing the old controller lets Fresco reuse it for the new request; tap-to-retry is
        // off, so a failed load stays as it is.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setTapToRetryEnabled(false).setOldController(mCardView.getController()).build();
        mCardView.setController(draweeController);
    }

    private void setWindowConfig() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimation1);
        update();
    }

    /**
     * 显示或关闭弹窗
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: a call while the popup is visible dismisses it, which runs onDismiss.
        if (!isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            roateAnimation(mLightBg, mStartRotation);
            backgroundAlpha(0.4f);
        } else {
            this.dismiss();
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Lowering alpha makes the whole activity window translucent behind the popup; it is 0.4
        // while shown and 1 after dismissal.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 旋转动画
     *
     * @param view
     * @param a          每次由mStartRotation 开始转
     */
    private void roateAnimation(View view, float a) {
        // Cancels any earlier animator so only one drives the view.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        // Each cycle turns 359 degrees from the start angle in 6 seconds at constant speed and
        // repeats until cancelled. For example, if it is cancelled at 120 degrees, the next show
        // runs from 120 to 479. The start angle is never wrapped back below 360.
        objectAnimator = ObjectAnimator.ofFloat(view, "rotation", a, a + 359f);
        objectAnimator.setDuration(6 * 1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        objectAnimator.setInterpolator(lin);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentRotation = (Float) animation.getAnimatedValue();
            }
        });
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancellation, whether from dismissal or a restart, stores the angle reached as
                // the next start.
                mStartRotation = mCurrentRotation;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public interface onClickListener {
        void onClick(View v);
    }

    @Override
    public void onDismiss() {
        // Runs for every dismissal, including outside taps and the toggle in showPopupWindow.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        backgroundAlpha(1f);
    }
}
