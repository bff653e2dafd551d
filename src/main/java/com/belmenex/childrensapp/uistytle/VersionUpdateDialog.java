/*
 * Offers an app update described by an ApkInfo, downloads the package on a background thread into
 * a fixed folder on external storage, and opens the system installer when the download ends.
 * onActivityCreated fills the views and, in update mode "1", starts the download at once;
 * otherwise the update button starts it. The download thread shares progress, mDetailStr and the
 * cancel flags with the UI side and posts DOWNLOAD, DOWNLOAD_FINISH and UPDATE_UI messages to
 * mHandler, which makes the view changes. Network change callbacks can restart the download, and
 * mDownloadThread records which thread still owns the file.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.NetworkType;
import com.belmenex.childrensapp.datas.ApkInfo;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionUpdateDialog extends DialogFragment implements View.OnClickListener,
        NetworkType.NetworkChangeListener {
    public static final String TAG = VersionUpdateDialog.class.getSimpleName();

    private ChildToast mChildToast = null;
    /**
     * Bundle key under which newInstance stores the ApkInfo and onCreate reads it back.
     */
    private static final String ARG_PARAM_INFO = "info";
    private ApkInfo mApkInfo = null;

    private View parent = null;
    private RelativeLayout mSelectLayout = null;
    private RelativeLayout mUpdatingLayout = null;
    private Button mUpdateBtn = null;
    private Button mCancelBtn = null;
    private Button mCancelUpdateBtn = null;

    private TextView mName = null;
    private TextView mVersion = null;
    private TextView mSize = null;
    private TextView mUpdateTime = null;
    private ProgressBar mUpdateProgress = null;

    /**
     * Percentage written by the download thread after each read and read by mHandler on DOWNLOAD.
     */
    private int progress;
    /**
     * Message codes for mHandler: progress tick, successful end of stream, and an error or status
     * text in mDetailStr.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    private static final int UPDATE_UI = 3;
    /**
     * Volatile because the UI thread sets it (dismiss overrides, cancel button, network restarts)
     * while the download loop reads it; downloadApk resets it to false.
     */
    private volatile boolean mCancelUpdate = false;

    private RelativeLayout mDetailLayout = null;
    private TextView mDetailTextView = null;
    /**
     * Error text chosen by the download thread just before it posts UPDATE_UI, shown in the detail
     * layout.
     */
    private String mDetailStr = null;
    private Button mExitButton = null;

    /**
     * Download folder under the external storage root; getApkFile resolves the package name inside
     * it.
     */
    private static final String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/childrenDownload";

    private NetworkImageView mLogoImage = null;
    private ImageLoader mImageLoader = null;
    /**
     * Tells a download thread that fails after a cancel or restart to log only, instead of showing
     * a failure.
     */
    private boolean mIsCancel = false;
    private NetworkType networkType = null;
    /**
     * The first onNetworkChanged call only clears this flag, so that call never restarts a
     * download.
     */
    private boolean mIsFisrtNetwork = true;
    /** The download that may write the file; an older thread stops at its next read. */
    private volatile Thread mDownloadThread = null;

    /**
     * Keeping the ApkInfo in the arguments bundle lets onCreate recover it when the framework
     * recreates the fragment.
     */
    public static VersionUpdateDialog newInstance(ApkInfo apkInfo) {
        VersionUpdateDialog fragment = new VersionUpdateDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_INFO, apkInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApkInfo = (ApkInfo) getArguments().getSerializable(ARG_PARAM_INFO);

        setStyle(STYLE_NO_FRAME, R.style.Theme_Frame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parent = inflater.inflate(R.layout.check_update_dialog, null);

        mSelectLayout = (RelativeLayout) parent.findViewById(R.id.check_update_select_layout);
        mUpdatingLayout = (RelativeLayout) parent.findViewById(R.id.check_update_progress_layout);
        mUpdateBtn = (Button) parent.findViewById(R.id.btn_update);
        mCancelBtn = (Button) parent.findViewById(R.id.btn_cancel);
        
        mName = (TextView) parent.findViewById(R.id.app_name);
        mVersion = (TextView) parent.findViewById(R.id.app_version);
        mSize = (TextView) parent.findViewById(R.id.app_size);
        mUpdateTime = (TextView) parent.findViewById(R.id.update_time);
        mUpdateProgress = (ProgressBar) parent.findViewById(R.id.update_progress);
        mCancelUpdateBtn = (Button) parent.findViewById(R.id.cancel_update_btn);

        mDetailLayout = (RelativeLayout) parent.findViewById(R.id.detail_layout);
        mDetailTextView = (TextView) parent.findViewById(R.id.detail_textview);
        mExitButton = (Button) parent.findViewById(R.id.exit_download_btn);

        mLogoImage = (NetworkImageView) parent.findViewById(R.id.check_update_logo);

        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before the network listener is set, and in forced mode it may already
        // start the download.
        initView();

        networkType = new NetworkType(getActivity().getApplicationContext());
        // The listener is removed again in onDestroy through unregister.
        networkType.listener = this;

    }

    private void initView() {
        mChildToast = new ChildToast(getActivity());
        mImageLoader = VolleyManager.getInstance(getActivity().getApplicationContext()).getmImageLoaer();
        // The bundled logo resource is shown while the remote image loads or if it fails; the URL
        // is only loaded when one is present.
        mLogoImage.setDefaultImageResId(mApkInfo.getImageLogo());
        mLogoImage.setErrorImageResId(mApkInfo.getImageLogo());
        if (mApkInfo.getImage() != null) {
            mLogoImage.setImageUrl(mApkInfo.getImage(), mImageLoader);
        }

        // Mode "1" is a forced update: the choice layout and cancel button are hidden and the
        // download starts right away if NetworkUtil allows access.
        if (mApkInfo.getUpdateMode().equals("1")) {
            mSelectLayout.setVisibility(View.GONE);
            mUpdatingLayout.setVisibility(View.VISIBLE);
            mCancelUpdateBtn.setVisibility(View.GONE);
            mDetailLayout.setVisibility(View.GONE);
            if (NetworkUtil.isAllowAccess(getActivity())) {
                // Any earlier file of the same name is deleted first, so a partial download is
                // never appended to or installed.
                removeDownloadFile();
                downloadApk();
            }
        }

        mName.setText(mApkInfo.getName());
        mVersion.setText(mApkInfo.getVersionName());
        // Integer division from bytes to whole megabytes, e.g. 5767168 bytes gives 5632 KB and
        // then 5, shown as "5M"; anything under 1 MB shows "0M".
        long size = (mApkInfo.getLength() / 1024) / 1024;
        mSize.setText(size + "M");
        mUpdateTime.setText(mApkInfo.getUpdateTime());
        
        mUpdateBtn.requestFocus();
        mUpdateBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCancelUpdateBtn.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // 设置Dialog尺寸
            this.setCancelable(false);
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams mp = dialogWindow.getAttributes();
            mp.width = DensityUtil.dp2px(getActivity(), 270f);
            mp.height = DensityUtil.dp2px(getActivity(), 200f);
            dialogWindow.setAttributes(mp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            dismissAllowingStateLoss();
            break;
        case R.id.btn_update:
            mSelectLayout.setVisibility(View.GONE);
            mUpdatingLayout.setVisibility(View.VISIBLE);
            mCancelUpdateBtn.setFocusable(true);
            mCancelUpdateBtn.requestFocus();
            if (NetworkUtil.isAllowAccess(getActivity())) {
                removeDownloadFile();
                downloadApk();
            }
            break;
        case R.id.cancel_update_btn:
            // mIsCancel is set before dismissing so the download thread treats any exception from
            // now on as a cancel; the dismiss override also sets mCancelUpdate.
            mIsCancel = true;
            dismissAllowingStateLoss();
            mCancelUpdate = true;
            break;
        case R.id.exit_download_btn:
            // The exit button only shows after an error, so any partial file is deleted on the way
            // out.
            removeDownloadFile();
            dismissAllowingStateLoss();
            break;
        default:
            break;
        }
    }

    private void removeDownloadFile() {
        Log.e(TAG, mFilePath);
        File apkFile = getApkFile();
        if(apkFile != null && apkFile.exists()) {
            apkFile.delete();
        }
    }

    /**
     * Canonicalizes the folder and the file and returns the file only when its parent is exactly
     * the folder, e.g. name "app.apk" gives .../childrenDownload/app.apk, but "../x.apk" resolves
     * to the storage root and yields null. An IOException also yields null, which callers treat as
     * failure or nothing to do.
     */
    private File getApkFile() {
        try {
            File baseDir = new File(mFilePath).getCanonicalFile();
            File apkFile = new File(baseDir, mApkInfo.getName()).getCanonicalFile();
            if (baseDir.equals(apkFile.getParentFile())) {
                return apkFile;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
        return null;
    }

    @Override
    public void dismiss() {
        // Both dismiss paths set the cancel flag, so a running download stops after its current
        // read.
        super.dismiss();
        mCancelUpdate = true;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        mCancelUpdate = true;
    }

    private void downloadApk() {
        // Flags are reset and the new thread is stored before it starts; an older thread then sees
        // it is no longer mDownloadThread, leaves its loop, and logs any error as a cancel.
        mCancelUpdate = false;
        mIsCancel = false;
        mDownloadThread = new downloadApkThread();
        mDownloadThread.start();
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // Downloads only while external storage is mounted; otherwise the storage_invalid
                // text is shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File apkFile = getApkFile();
                    if (apkFile == null) {
                        mDetailStr = parent.getResources().getString(R.string.download_fail);
                        mHandler.sendEmptyMessage(UPDATE_UI);
                        return;
                    }
                    String downloadUrl = mApkInfo.getDownloadLink();
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // Asks for an uncompressed body so the Content-Length matches the bytes read
                    // and the percentage stays meaningful.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    // Only status 200 proceeds; every other code shows connect_server_fail.
                    if (conn.getResponseCode() == 200) {

                        int length = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File file = new File(mFilePath);
                        // mkdir creates only the last level of the path.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        try {
                            byte[] buf = new byte[1024];

                            int count = 0;
                            // Reads 1 KB chunks, posting DOWNLOAD after every read; a read of 0 or
                            // less ends the stream and posts DOWNLOAD_FINISH. The loop also ends,
                            // without a finish message, once cancelled or replaced by a newer
                            // thread.
                            do {
                                int numread = is.read(buf);
                                count += numread;
                                // Float division keeps fractions, e.g. 1024 of 2048 bytes gives
                                // 0.5 times 100, so 50.
                                progress = (int) (((float) count / length) * 100);
                                mHandler.sendEmptyMessage(DOWNLOAD);
                                if (numread <= 0) {
                                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                    break;
                                }
                                fos.write(buf, 0, numread);

                            } while (!mCancelUpdate && mDownloadThread == this);
                        } finally {
                            fos.close();
                            is.close();
                            conn.disconnect();
                        }

                        // A cancelled download deletes its partial file and closes the dialog
                        // instead of installing.
                        if (mCancelUpdate) {
                            removeDownloadFile();
                            dismissAllowingStateLoss();
                        }

                    } else {
                        mDetailStr = parent.getResources().getString(R.string.connect_server_fail);
                        mHandler.sendEmptyMessage(UPDATE_UI);
                    }

                } else {
                    mDetailStr = parent.getResources().getString(R.string.storage_invalid);
                    mHandler.sendEmptyMessage(UPDATE_UI);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException");
                // Failures that follow a user cancel or a restart are only logged, so no error
                // text replaces the new state.
                if (mIsCancel || mDownloadThread != this) {
                    Log.e(TAG, "cancel");
                } else {
                    mDetailStr = parent.getResources().getString(R.string.download_fail);
                    mHandler.sendEmptyMessage(UPDATE_UI);
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e(TAG, "IOException");
                if (mIsCancel || mDownloadThread != this) {
                    Log.e(TAG, "cancel");
                } else {
                    mDetailStr = parent.getResources().getString(R.string.download_fail);
                    mHandler.sendEmptyMessage(UPDATE_UI);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that created the fragment, and all view changes
     * from the download thread pass through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD:
                mUpdateProgress.setProgress(progress);
                break;
            case DOWNLOAD_FINISH:
                // On a finished download the dialog closes and the installer is launched.
                dismissAllowingStateLoss();
                installApk();
                break;
            // Mode "0" swaps to the detail layout with the error text and exit button; any other
            // mode, or no ApkInfo, keeps the progress layout without a cancel button, so a forced
            // update offers no way out.
            case UPDATE_UI:
                mExitButton.setFocusable(true);
                mExitButton.requestFocus();
                if (mApkInfo != null) {
                    if (mApkInfo.getUpdateMode().equals("0")) {
                        mUpdatingLayout.setVisibility(View.GONE);
                        mDetailLayout.setVisibility(View.VISIBLE);
                        mDetailTextView.setText(mDetailStr);
                    } else {
                        mUpdatingLayout.setVisibility(View.VISIBLE);
                        mCancelUpdateBtn.setVisibility(View.GONE);
                        mDetailLayout.setVisibility(View.GONE);
                    }
                } else {
                    mUpdatingLayout.setVisibility(View.VISIBLE);
                    mCancelUpdateBtn.setVisibility(View.GONE);
                    mDetailLayout.setVisibility(View.GONE);
                }
                break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener set in onActivityCreated.
        if (networkType != null) {
            networkType.unregister();
        }
    }

    @Override
    public void onNetworkChanged(int networkType) {
        // Only a download that was started is restarted.
        if (!mIsFisrtNetwork && mDownloadThread != null) {
            mIsFisrtNetwork = false;
            if (networkType == 1) {
                // The old run is marked cancelled and its file deleted; downloadApk then clears
                // the flags for the new thread and replaces mDownloadThread, so the old thread
                // stops through the identity check.
                mCancelUpdate = true;
                mIsCancel = true;
                mChildToast.ShowToast(R.string.download_fail);
                removeDownloadFile();
                downloadApk();
            } else if (networkType == 0) {
                if (NetworkUtil.isAllowAccess(getActivity())) {
                    mCancelUpdate = true;
                    mIsCancel = true;
                    mChildToast.ShowToast(R.string.download_fail);
                    removeDownloadFile();
                    downloadApk();
                }
            }
        } else {
            mIsFisrtNetwork = false;
        }

    }

    /**
     * Does nothing unless the file resolves inside the download folder and exists.
     */
    private void installApk() {
        File apkFile = getApkFile();
        Log.e(TAG, mFilePath);
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(this.getContext(), "com.belmenex.childrensapp.fileProvider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        else {//小于7.0
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
        }

        // Launches only if some activity can handle the intent, then ends this app's own process
        // right after starting the installer.
        if(getActivity().getPackageManager().queryIntentActivities(intent, 0).size()>0){
            getActivity().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
