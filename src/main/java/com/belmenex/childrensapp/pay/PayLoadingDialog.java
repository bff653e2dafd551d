package com.belmenex.childrensapp.pay;

import android.app.Dialog;
import android.content.Context;

import com.belmenex.childrensapp.R;

/**
 * @ClassName: PayLoadingDialog
 * @Description: 下单支付时的加载对话框
 */

public class PayLoadingDialog {

    private Dialog mLoadingDialog = null;

    public PayLoadingDialog(Context context) {
        mLoadingDialog = new Dialog(context, R.style.Dialog);
        mLoadingDialog.setContentView(R.layout.loading_dialog);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setCancelable(false);
    }

    public void showPayLoadingDialog() {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
