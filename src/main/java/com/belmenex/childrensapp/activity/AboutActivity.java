/*
 * Shows the installed app's version and, when the version info passed in the launch intent has a
 * higher version code than the installed one, that version's name and its list of changes. Tapping
 * the version row opens the update dialog. On API 23 and later a permission request with code 8
 * comes first, and the dialog appears only when PermissionUtil reports that code back through
 * permissionCallback. The activity sets result code 1 in onCreate and brackets its time in the
 * foreground with paired analytics page start and end calls.
 */
package com.belmenex.childrensapp.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.ApkInfo;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.FocusTextView;
import com.belmenex.childrensapp.uistytle.UpdateDialog;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.VersionUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 */
public class AboutActivity extends BaseStatusBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * Passed to both onPageStart and onPageEnd, so the two calls name the same page.
     */
    private static final String TAG = AboutActivity.class.getSimpleName(); // 日志TAG

    private RelativeLayout topTitleLayout = null; // 返回按钮栏

    private ImageView backImageView = null; // 返回按钮
    private ImageView logoImageView = null; // app logo
    private TextView currentVersionTextView = null; // 当前版本名称
    private TextView newVersionTextView = null; // 最新版本文字
    private TextView checkUpdateTextView = null; // 检查更新

    private FocusTextView versionNameTextView = null; // 版本号

    /**
     * Read from the launch intent in loadVersionInfo; when it is null, a tap on the version row
     * does nothing.
     */
    private ApkInfo apkInfo = null; // 版本信息
    private String channelName = null; // 渠道名称
    private ChildToast toast = null; // 用于提示

    private TextView descriptionTextView = null; // 更新描述
    private RelativeLayout descriptionLayout = null; // 更新容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toast = new ChildToast(this);
        // 返回按钮栏
        topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
        // 返回按钮
        backImageView = (ImageView) findViewById(R.id.back_imageView);

        // 应用logo
        logoImageView = (ImageView) findViewById(R.id.app_imageView);
        logoImageView.setImageResource(R.mipmap.setting_logo);

        // 当前版本
        currentVersionTextView = (TextView) findViewById(R.id.current_version_text_view);
        // 检查更新
        checkUpdateTextView = (TextView) findViewById(R.id.check_update);
        // 最新版本
        newVersionTextView = (TextView) findViewById(R.id.new_version);

        channelName = VersionUtil.getChannelName(AboutActivity.this);
        String version = VersionUtil.getVersionName(this);
        // The label is the resource string followed directly by the version name, with no
        // separator added here.
        currentVersionTextView.setText(getResources().getString(R.string.current_version)+version);

        // 最新版本号
        versionNameTextView =  (FocusTextView) findViewById(R.id.version_name);

        // 更新描述
        descriptionTextView = (TextView)findViewById(R.id.description_text);
        descriptionLayout = (RelativeLayout)findViewById(R.id.description_layout);

        // 返回按钮布局设置上边距
        int marginTop = ScreenUtil.getStatusBarHeight(AboutActivity.this);
        // These new params replace the ones inflated from the layout, so the button keeps only a
        // wrap-content size plus these margins. setMargins takes pixels, so the left 30 is not
        // scaled by density, while the top margin equals the status bar height and keeps the
        // button below it.
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams.setMargins(30,marginTop,0,0);
        backImageView.setLayoutParams(backLayoutParams);

        // 显示版本信息
        loadVersionInfo();

        // 初始化事件
        backImageView.setOnClickListener(this);
        newVersionTextView.setOnClickListener(this);

        // Set before any user action, so the caller receives result code 1 however the screen
        // closes, whether by the back button here or the system back key.
        setResult(1, new Intent());
    }

    // 读取传入的版本信息
    private void loadVersionInfo(){
        // Reads the ApkInfo serialized under the key appVersionInfo in the launch intent's extras.
        apkInfo =  (ApkInfo) this.getIntent().getExtras().getSerializable("appVersionInfo");
        // An update counts only when the passed version code is strictly greater than the
        // installed one. With 12 passed and 11 installed the new-version branch runs; with 11 and
        // 11 the latest-version branch runs.
        if(apkInfo != null && apkInfo.getVersionCode() > VersionUtil.getVersionCode(this)){
            newVersionTextView.setText(getResources().getString(R.string.new_version));
            versionNameTextView.setText(apkInfo.getVersionName());
            versionNameTextView.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);

            // 有更新则显示更新的功能描述
            if(apkInfo.getDescription() != null && !TextUtils.isEmpty(apkInfo.getDescription())){
                // The description separates lines with '|', and split takes a regex, hence the
                // escape. For example "Fix A|Add B" becomes "Fix A\nAdd B\n", with each piece
                // followed by a newline.
                String[] descriptionStrings = apkInfo.getDescription().split("\\|");
                if(descriptionStrings != null && descriptionStrings.length > 0){
                    String descriptionText = "";
                    for(int i=0;i<descriptionStrings.length;i++){
                        descriptionText+= descriptionStrings[i] +"\n";
                    }
                    descriptionTextView.setText(descriptionText);
                }
            }else{
                // An update with no description still shows its version name but hides the
                // description block.
                descriptionLayout.setVisibility(View.GONE);
            }
        }else{
            newVersionTextView.setText(getResources().getString(R.string.latest_version));
            versionNameTextView.setText(VersionUtil.getVersionName(this));
            versionNameTextView.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 返回按钮
            case R.id.back_imageView:
                finish();
                break;

            // 更新版本
            case R.id.new_version:

                // A null apkInfo makes this tap do nothing, with no toast, and the version code is
                // compared again against the installed one at tap time.
                if(apkInfo != null){
                    // 如果新版本大于当前版本
                    if(apkInfo.getVersionCode() > VersionUtil.getVersionCode(this)){

                        // From API 23 (M) permissions are granted at runtime, so the dialog waits
                        // for the permission callback; below that it is shown at once.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 先请求权限，授权后显示更新对话框
                            PermissionUtil.requestPermission(this, 8, permissionCallback);
                        } else {
                            FragmentManager fragmentManager = getFragmentManager();
                            UpdateDialog updateDialog = UpdateDialog.newInstance(apkInfo);
                            updateDialog.show(fragmentManager.beginTransaction(), UpdateDialog.TAG);
                        }
                    }else{
                        toast.show(getResources().getString(R.string.latest_version));
                    }
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionCallback is passed so that a grant for request 8 can reach
        // onPermissionResult.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

    /**
     * Created when the activity instance is built, before onCreate runs. As an inner class it
     * reads apkInfo and the fragment manager at call time, so the dialog gets the info loaded in
     * onCreate. Only request code 8 shows the dialog; any other code is ignored.
     */
    private PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public final void onPermissionResult(int requestCode) {
            switch (requestCode) {
                case 8:
                    FragmentManager fragmentManager = getFragmentManager();
                    UpdateDialog updateDialog = UpdateDialog.newInstance(apkInfo);
                    updateDialog.show(fragmentManager.beginTransaction(), UpdateDialog.TAG);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and session resume here are matched by the page end and session pause in
        // onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
