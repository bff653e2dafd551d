/*
 * Asks whether to use mobile data. The positive button records "mobileNetSwitchOnece" as false and
 * opens SetActivity; the negative one records it as true and calls the static listener, so the
 * screen that opened the dialog can continue. Touching outside closes the dialog without writing
 * anything.
 */
package com.belmenex.childrensapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.PreferenceUtil;

public class DialogNetSetActivity extends Activity implements View.OnClickListener {

    /**
     * 允许本次使用移动网络后继续原来的操作
     */
    public interface AllowOneceListener {
        void onAllowClick(View v);
    }

    /**
     * 打开本对话框的界面，由 NetworkUtil.isAllowAccess(context, listener) 设置
     */
    public static AllowOneceListener allowOneceListener = null;

    private Button positiveButton = null;

    private Button negativeButton = null;

    /**
     * Mirrors the choice last written to preferences.
     */
    private boolean allowOnce = false;

    private TextView titleText = null;

    private TextView messageText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nomal_layout);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);

        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);

        positiveButton.setText(R.string.set_net);
        negativeButton.setText(R.string.allow_onece);

        titleText.setText(R.string.check_net);
        messageText.setText(R.string.open_net_switch);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        setFinishOnTouchOutside(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static listener is cleared so it is not held once the dialog is gone.
        allowOneceListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.positiveButton:
            finish();
            allowOnce = false;
            PreferenceUtil.putBoolean(DialogNetSetActivity.this,
                    "mobileNetSwitchOnece", allowOnce);

            startActivity(new Intent(this, SetActivity.class));
            break;
        case R.id.negativeButton:
            allowOnce = true;
            PreferenceUtil.putBoolean(DialogNetSetActivity.this,
                    "mobileNetSwitchOnece", allowOnce);

            finish();
            // finish() only schedules the close, so onDestroy has not yet cleared the listener
            // when it is called here.
            if (allowOneceListener != null) {
                allowOneceListener.onAllowClick(view);
            }
            break;
        default:
            break;
        }
    }

}
