/*
 * Audio-album payment sheet that slides up from the bottom, showing an album's name, price and
 * image, and letting the user choose between two pay channels. The constructor inflates the layout
 * and wires the views; updateData must then be called to fill them in before the confirm button
 * has data to pass on. When confirm is pressed with a channel selected, the sheet dismisses itself
 * and hands the album data and a channel code to the registered PayResultListener. With no channel
 * selected, a toast is shown and the sheet stays open.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.CommonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Usage : 音频专辑支付Window
 */

public class CompilationPayWindow extends PopupWindow implements View.OnClickListener, Constans {
    /**
     * Used for inflating the layout, looking up strings and building the toast.
     */
    private Context mContext = null;
    /**
     * The anchor view that showAudioListWindow passes to showAtLocation.
     */
    private View mParentView = null;
    private View view = null;
    /**
     * Stays null until updateData gets non-null data, and is passed as-is to onSurePay.
     */
    private VideoInfoData mVideoInfoData = null;
    /*价格*/
    private TextView mGoodsPriceText = null;
    /*专辑名*/
    private TextView mCompilationNameText = null;
    /*商品图片*/
    private SimpleDraweeView mSimpleDraweeView = null;
    /*支付宝CheckBox*/
    private CheckBox mAliPayCheckBox = null;
    /*微信支付CheckBox*/
    private CheckBox mWeChatPayCheckBox = null;
    /*立即支付*/
    private Button mConfirmPayBtn = null;
    private ChildToast mChildToast = null;
    /*微信支付Layout*/
    private RelativeLayout mWeChatRelative = null;
    /*加载对话框*/
    private Dialog mLoadingDialog = null;
    private PayResultListener mListener = null;

    /**
     * init CompilationPayWindow
     *
     * @param context
     * @param parent
     */
    public CompilationPayWindow(Context context, View parent) {
        // initView has to run before initUI and initEvent, because both of them use the view
        // fields it assigns.
        super();
        mContext = context;
        mParentView = parent;
        view = LayoutInflater.from(mContext).inflate(R.layout.compilation_pay_window, null);
        // 设置外部可点击
        this.setOutsideTouchable(true);

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(view);

        // 设置弹出窗体的宽和高
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体显示时的动画，从底部向上弹出
        this.setAnimationStyle(R.style.enterBottom);
        mChildToast = new ChildToast(mContext);
        initView();
        initUI();
        initEvent();
    }

    /**
     * update pay info
     *
     * @param videoInfoData
     */
    public void updateData(VideoInfoData videoInfoData) {
        // Null input is ignored, so the previous album and its texts stay in place.
        if (videoInfoData != null) {
            this.mVideoInfoData = videoInfoData;
            mCompilationNameText.setText(mVideoInfoData.getmVideoName());
            // The same converted price appears twice: in the label with a ¥ prefix, and in the
            // button between the confirm text and the currency string.
            mGoodsPriceText.setText("¥" + CommonUtil.getRealPrice(mVideoInfoData.getmProductprice()));
            mConfirmPayBtn.setText(mContext.getString(R.string.confirm_the_payment) + CommonUtil.getRealPrice(mVideoInfoData.getmProductprice()) + mContext.getString(R.string.money));
            String imageUrl = mVideoInfoData.getmImageUrl();
            if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
                // A null or empty URL is replaced by a fixed URL, so Uri.parse always gets a
                // non-empty string.
                imageUrl = "http://test/test.jpg";
            }
            //判断当前url是否出现中文
            if (CommonUtil.isContainChinese(imageUrl)) {
                imageUrl = CommonUtil.charEncodeToUtf_8(imageUrl);
            }
            //判断当前url是否出现空格
            if (imageUrl.contains(" ")) {
                imageUrl = CommonUtil.spaceToUtf8(imageUrl);
            }
            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imageUrl))
                    .setTapToRetryEnabled(false)
                    .setOldController(mSimpleDraweeView.getController())
                    .build();
            mSimpleDraweeView.setController(mDraweeController);
            // An aspect ratio of 1 makes the drawee as tall as it is wide.
            mSimpleDraweeView.setAspectRatio(1f);
        }

    }

    /**
     * init view
     */
    private void initView() {
        mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.goods_icon);
        mWeChatRelative = (RelativeLayout) view.findViewById(R.id.wechat_relative);
        mCompilationNameText = (TextView) view.findViewById(R.id.compilation_name);
        mGoodsPriceText = (TextView) view.findViewById(R.id.goods_price_text);
        mAliPayCheckBox = (CheckBox) view.findViewById(R.id.alipay_checkbox);
        mWeChatPayCheckBox = (CheckBox) view.findViewById(R.id.wechat_checkbox);
        mConfirmPayBtn = (Button) view.findViewById(R.id.confirm_pay_btn);
        // Alipay starts out selected, so confirm gives channel 2 unless the user changes the
        // selection.
        mAliPayCheckBox.setChecked(true);

    }

    /**
     * init ui
     */
    private void initUI() {
        mWeChatRelative.setVisibility(View.VISIBLE);
    }

    /**
     * set on click listener
     */
    private void initEvent() {
        mAliPayCheckBox.setOnClickListener(this);
        mWeChatPayCheckBox.setOnClickListener(this);

        mConfirmPayBtn.setOnClickListener(this);
    }

    /**
     * 显示数据显示
     */
    public void showAudioListWindow() {
        // 显示窗口
        if (!this.isShowing()) {
            this.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
    }

    @Override
    public void onClick(View v) {
        // Checking one box clears the other, but tapping a box that is already checked unchecks it
        // and leaves neither checked, which leads confirm to the toast branch.
        switch (v.getId()) {
            case R.id.alipay_checkbox:
                mWeChatPayCheckBox.setChecked(false);
                break;
            case R.id.wechat_checkbox:
                mAliPayCheckBox.setChecked(false);
                break;
            case R.id.confirm_pay_btn:
                if (mListener != null) {
                    // getPayChannel is called twice. When it returns -1, the toast is shown once
                    // and the sheet stays open. Otherwise the second call returns the same code
                    // and shows no toast, and the sheet is dismissed before the listener runs.
                    if (getPayChannel() != -1) {
                        dismiss();
                        mListener.onSurePay(mVideoInfoData, getPayChannel());
                    }
                }
                break;
        }
    }

    /**
     * get pay channel id
     *
     * @return
     */
    private int getPayChannel() {
        // Returns 2 for Alipay, 1 for WeChat or -1 for none, and Alipay takes precedence if both
        // boxes are somehow checked.
        int payChannel;
        if (mAliPayCheckBox.isChecked()) {
            payChannel = 2;//支付宝
        } else if (mWeChatPayCheckBox.isChecked()) {
            payChannel = 1;//微信
        } else {
            mChildToast.ShowToast(mContext.getString(R.string.select_pay_method));
            payChannel = -1;
        }
        return payChannel;
    }

    /**
     * Pay Action
     */
    private void pay() {
    }

    /**
     * Get 15-character outTradeNo
     *
     * @return 15-character outTradeNo
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key =format.format(date);
        Random r = new Random();
        key += r.nextInt();
        return key.substring(0,15);
    }

    /**
     * show load dialog
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mContext, R.style.Dialog);
            mLoadingDialog.setContentView(R.layout.loading_dialog);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * hide load dialog
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /*--------------------Listener-------------------------*/
    public interface PayResultListener {

        void onSurePay(VideoInfoData videoInfoData, int channel);

    }

    /**
     * While no listener is set, the confirm button neither dismisses the sheet nor reports
     * anything.
     */
    public void setOnPayResultListener(PayResultListener listener) {
        this.mListener = listener;
    }
}
