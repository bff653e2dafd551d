/*
 * Rest prompt that sets "isRest" to true in preferences as soon as it opens. The positive button
 * opens AuthCodeActivity. The negative one either schedules a restart time or clears the rest
 * flag, then starts MainActivity with "exit" set to true.
 */
package com.belmenex.childrensapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.PreferenceUtil;

public class DialogActivity extends Activity implements View.OnClickListener {
    private Button positiveButton = null;

    private Button negativeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        PreferenceUtil.putBoolean(DialogActivity.this,
        		"isRest", true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.positiveButton:
            finish();
            startActivity(new Intent(getApplicationContext(),
                    AuthCodeActivity.class));
            break;
        case R.id.negativeButton:
            // With the rest timer on, "reStartApkTime" becomes now plus the stored rest length,
            // which defaults to 15 * 60 * 1000 = 900000 ms; with the timer off the rest flag is
            // cleared.
            if (PreferenceUtil.getBoolean(this, "restTimeSwitch",
                    false)) {
            	PreferenceUtil.putBoolean(this, "isRest", true);
                PreferenceUtil.putLong(
                        this,
                        "reStartApkTime",
                        PreferenceUtil.getLong(
                                this, "settingRestTime", 15 * 60 * 1000L) + System.currentTimeMillis());
            } else {
            	PreferenceUtil.putBoolean(this, "isRest", false);
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("exit", true);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only onPause is called, so the back key does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPause();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
