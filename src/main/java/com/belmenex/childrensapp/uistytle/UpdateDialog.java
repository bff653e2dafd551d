/*
 * Dialog that offers an APK update, downloads it on a background thread and then launches the
 * system installer. onActivityCreated fills the views from the ApkInfo passed through newInstance
 * and, in forced mode, starts downloading at once; otherwise the update button does.
 * DownloadThread writes a file under downloadDir and reports to the handler through the shared
 * progress and message fields: message 1 moves the progress bar, 2 dismisses and installs, 3 shows
 * the failure view. Dismissing, cancelling or a network change sets cancelled or replaces
 * downloadThread, which makes a running thread stop at its next chunk.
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
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDialog extends DialogFragment implements View.OnClickListener, NetworkType.NetworkChangeListener {
  public static final String TAG = UpdateDialog.class.getSimpleName();

  /**
   * Computed once when the class loads; DownloadThread writes, deleteDownloadFile removes and the
   * handler installs the same file, downloadDir plus apkInfo.getName(), so all three must keep
   * building the path the same way.
   */
  private static final String downloadDir =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/childrenDownload";
  /**
   * Percentage written by DownloadThread just before each message 1 and read by the handler when
   * that message arrives.
   */
  private int progress;

  private ChildToast toast = null;

  private ApkInfo apkInfo = null;
  private View rootView = null;
  private RelativeLayout selectLayout = null;
  private RelativeLayout progressLayout = null;
  private Button updateButton = null;
  private Button cancelButton = null;
  private Button cancelUpdateButton = null;
  private TextView appNameView = null;
  private TextView versionView = null;
  private TextView sizeView = null;
  private TextView updateTimeView = null;
  private ProgressBar progressBar = null;
  /**
   * Raised by both dismiss variants and by onNetworkChanged, cleared by startDownload; volatile so
   * the download thread sees a change at its next loop check.
   */
  private volatile boolean cancelled = false;
  private RelativeLayout detailLayout = null;
  private TextView detailText = null;
  /**
   * Failure text set by DownloadThread before it sends message 3, which puts it into detailText.
   */
  private String message = null;
  private Button exitButton = null;
  private NetworkImageView logoView = null;
  private ImageLoader imageLoader = null;
  /**
   * Raised by the cancel-download button and by onNetworkChanged; while it is true, DownloadThread
   * reports no failure for its errors.
   */
  private boolean userCancelled = false;
  private NetworkType networkType = null;
  /**
   * Starts true, so the first onNetworkChanged call after creation does nothing except clear it.
   */
  private boolean ignoreNextError = true;
  /** The download that may write the file; an older thread stops at its next read. */
  private volatile Thread downloadThread = null;

  /**
   * onCreate reads the ApkInfo back from the "info" argument, so a dialog built without this
   * factory has no arguments to read.
   */
  public static UpdateDialog newInstance(ApkInfo apkInfo) {
    UpdateDialog instance = new UpdateDialog();
    Bundle args = new Bundle();
    args.putSerializable("info", apkInfo);
    instance.setArguments(args);
    return instance;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    apkInfo = (ApkInfo) getArguments().getSerializable("info");

    // 设置Dialog样式
    int style = DialogFragment.STYLE_NO_FRAME;
    int theme = R.style.Theme_Frame;
    setStyle(style, theme);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without a parent; the window size is set later in onStart.
    rootView = inflater.inflate(R.layout.check_update_dialog, null);

    selectLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_select_layout);
    progressLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_progress_layout);
    updateButton = (Button) rootView.findViewById(R.id.btn_update);
    cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    appNameView = (TextView) rootView.findViewById(R.id.app_name);
    versionView = (TextView) rootView.findViewById(R.id.app_version);
    sizeView = (TextView) rootView.findViewById(R.id.app_size);
    updateTimeView = (TextView) rootView.findViewById(R.id.update_time);
    progressBar = (ProgressBar) rootView.findViewById(R.id.update_progress);
    cancelUpdateButton = (Button) rootView.findViewById(R.id.cancel_update_btn);
    detailLayout = (RelativeLayout) rootView.findViewById(R.id.detail_layout);
    detailText = (TextView) rootView.findViewById(R.id.detail_textview);
    exitButton = (Button) rootView.findViewById(R.id.exit_download_btn);
    logoView = (NetworkImageView) rootView.findViewById(R.id.check_update_logo);

    return rootView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    toast = new ChildToast(getActivity());
    VolleyManager.getInstance(getActivity().getApplicationContext());
    imageLoader = VolleyManager.newImageLoader();

    // The bundled logo resource shows while loading and on failure; a network logo is requested
    // only when ApkInfo has an image URL.
    logoView.setDefaultImageResId(apkInfo.getImageLogo());
    logoView.setErrorImageResId(apkInfo.getImageLogo());

    if (apkInfo.getImage() != null) {
      logoView.setImageUrl(apkInfo.getImage(), imageLoader);
    }

    // Forced mode hides the choice and cancel-download buttons and goes straight to the progress
    // view. The download starts only when NetworkUtils.checkMobileNetSwitch returns true, after
    // any earlier file with the same name is deleted.
    if (apkInfo.getUpdateMode().equals("1")) {
      // 触发强制更新
      selectLayout.setVisibility(View.GONE);
      progressLayout.setVisibility(View.VISIBLE);
      cancelUpdateButton.setVisibility(View.GONE);
      detailLayout.setVisibility(View.GONE);
      // 下载apk文件
      if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
        deleteDownloadFile();
        startDownload();
      }
    }

    appNameView.setText(apkInfo.getName());
    versionView.setText(apkInfo.getVersionName());
    // Integer division rounds down to whole megabytes: 15,728,640 bytes gives 15, shown as "15M",
    // and anything under 1,048,576 bytes shows "0M".
    long size = apkInfo.getLength() / 1024 / 1024;
    sizeView.setText(size + "M");
    updateTimeView.setText(apkInfo.getUpdateTime());

    // Focus starts on the update button so key navigation can reach it.
    updateButton.requestFocus();
    updateButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    cancelUpdateButton.setOnClickListener(this);
    exitButton.setOnClickListener(this);

    // Network changes are routed to onNetworkChanged; onDestroy calls unregister on this same
    // object.
    networkType = new NetworkType(getActivity().getApplicationContext());
    networkType.listener = this;
  }

  @Override public void onStart() {
    super.onStart();

    // 调整Dialog的尺寸
    if (getDialog() != null) {
      // Not cancelable, so the back key and touches outside do not close the dialog.
      setCancelable(false);

      Window window = getDialog().getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // Fixed window of 270 by 200 dp, converted to pixels for the device density.
      layoutParams.width = DensityUtil.dpToPx(getActivity(), 270.0F);
      layoutParams.height = DensityUtil.dpToPx(getActivity(), 200.0F);
      window.setAttributes(layoutParams);
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      // Focus moves to the cancel-download button so it can be reached by keys while the progress
      // view shows.
      case R.id.btn_update:
        // 点击确定开始下载apk
        selectLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        cancelUpdateButton.setFocusable(true);
        cancelUpdateButton.requestFocus();
        if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
          deleteDownloadFile();
          startDownload();
        }

        break;
      case R.id.btn_cancel:
        dismissAllowingStateLoss();
        break;
      // userCancelled is raised before dismissing so a failure the running thread reports
      // afterwards shows no failure view.
      case R.id.cancel_update_btn:
        // 点击取消下载
        userCancelled = true;
        dismissAllowingStateLoss();
        cancelled = true;
        break;
      case R.id.exit_download_btn:
        // 点击退出再次下载
        deleteDownloadFile();
        dismissAllowingStateLoss();
        break;
      default:
        break;
    }
  }

  /**
   * Deletes the file only if it exists; the result of delete() is ignored.
   */
  private void deleteDownloadFile() {
    String localPath = downloadDir + "/" + apkInfo.getName();
    File file = new File(localPath);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Both dismiss variants raise cancelled, so DownloadThread stops after the chunk it is writing
   * and then deletes its file.
   */
  @Override public void dismiss() {
    super.dismiss();
    // 触发Dialog不显示，则取消下载
    cancelled = true;
  }

  @Override public void dismissAllowingStateLoss() {
    super.dismissAllowingStateLoss();
    // 触发Dialog不显示，则取消下载
    cancelled = true;
  }

  /**
   * The flags must be cleared before the new thread runs, or it would stop after its first chunk;
   * assigning downloadThread first makes any older thread find itself superseded.
   */
  private void startDownload() {
    cancelled = false;
    userCancelled = false;
    downloadThread = new DownloadThread();
    downloadThread.start();
  }

  /**
   * networkType is only set once onActivityCreated has run, hence the null check.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (networkType != null) {
      networkType.unregister();
    }
  }

  /**
   * Later calls act only once a download has been started. With param 1, or param 0 when
   * NetworkUtils.checkMobileNetSwitch allows it, the flags are raised, a failure toast is shown,
   * the file is deleted and a fresh DownloadThread takes over; other values do nothing.
   */
  @Override public final void onNetworkChanged(int param) {
    // Only a download that was started is restarted.
    if (!ignoreNextError && downloadThread != null) {
      ignoreNextError = false;
      if (param == 1) {
        cancelled = true;
        userCancelled = true;
        toast.showToast(R.string.download_fail);
        deleteDownloadFile();
        startDownload();
      } else if (param == 0) {
        if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
          cancelled = true;
          userCancelled = true;
          toast.showToast(R.string.download_fail);
          deleteDownloadFile();
          startDownload();
        }
      }
    } else {
      ignoreNextError = false;
    }
  }

  /**
   * One download attempt off the UI thread; view changes go through handler messages.
   */
  private final class DownloadThread extends Thread {
    @Override public final void run() {
      try {
        // Without mounted external storage nothing is requested and the storage_invalid text is
        // shown through message 3.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          URL url = new URL(apkInfo.getDownloadLink());
          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
          // Asking for the identity encoding keeps getContentLength referring to the same bytes
          // the loop counts.
          connection.setRequestProperty("Accept-Encoding", "identity");
          connection.setRequestMethod("GET");
          connection.setConnectTimeout(5000);

          // Any status other than 200 is reported as connect_server_fail.
          if (connection.getResponseCode() == 200) {
            int length = connection.getContentLength();// 获取文件大小

            InputStream is = connection.getInputStream();
            FileOutputStream fos = null;
            try {
              File fileDir = new File(downloadDir);
              if (!fileDir.exists()) {
                fileDir.mkdir();
              }

              File file = new File(downloadDir, apkInfo.getName());

              // Opening the stream truncates an existing file, so each attempt writes from the
              // start.
              fos = new FileOutputStream(file);
              int count = 0;
              byte[] buffer = new byte[1024];

              // Reads 1 KB chunks and recomputes the percentage after each read: with a
              // 2,048,000-byte body, 1,024,000 bytes read gives 50. A read of 0 or less sends
              // message 2 and ends; otherwise the chunk is written and the loop stops early once
              // cancelled is set or a newer thread has replaced this one.
              while (true) {
                int numread = is.read(buffer);
                count += numread;
                progress = (int) (((float) count / length) * 100);
                // 更新进度条
                handler.sendEmptyMessage(1);
                if (numread <= 0) {
                  //给一个标志,提示下载完成
                  handler.sendEmptyMessage(2);
                  break;
                }

                fos.write(buffer, 0, numread);
                if (cancelled || downloadThread != this) {
                  break;
                }
              }
            } finally {
              // The nested finally closes the file, then the input stream and connection, even
              // when a read or write throws.
              try {
                if (fos != null) {
                  fos.close();
                }
              } finally {
                is.close();
                connection.disconnect();
              }
            }

            // A cancelled attempt deletes its partial file and dismisses the dialog.
            if (cancelled) {
              deleteDownloadFile();
              dismissAllowingStateLoss();
            }
          } else {
            message = rootView.getResources().getString(R.string.connect_server_fail);
            handler.sendEmptyMessage(3);
          }
        } else {
          message = rootView.getResources().getString(R.string.storage_invalid);
          handler.sendEmptyMessage(3);
        }
      } catch (MalformedURLException e) {
        // Errors are reported only by the current thread and only when userCancelled is false, so
        // an attempt replaced by startDownload fails without showing anything.
        if (!userCancelled && downloadThread == this) {
          message = rootView.getResources().getString(R.string.download_fail);
          handler.sendEmptyMessage(3);
          e.printStackTrace();
        }
      } catch (IOException e) {
        if (!userCancelled && downloadThread == this) {
          message = rootView.getResources().getString(R.string.download_fail);
          handler.sendEmptyMessage(3);
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The no-argument constructor binds it to the Looper of the thread that creates the dialog,
   * which is where DownloadThread's messages change the views.
   */
  private Handler handler = new Handler() {
    @Override public final void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          progressBar.setProgress(progress);
          break;
        case 2:
          // Dismisses first, then installs only if the downloaded file exists.
          dismissAllowingStateLoss();
          File file = new File(downloadDir, apkInfo.getName());
          if (!file.exists()) {
            return;
          }
          installApkFile(file);
          break;
        case 3://下载失败
          //将按钮的获得焦点
          exitButton.setFocusable(true);
          exitButton.requestFocus();
          //隐藏初始化界面
          progressLayout.setVisibility(View.GONE);
          //显示退出&重试操作的界面
          detailLayout.setVisibility(View.VISIBLE);
          detailText.setText(message);
          break;
        default:
          return;
      }
    }
  };

  //下载成功安装提示
  private void installApkFile(File file) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { // 判断版本是否在7.0以上

      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri contentUri = FileProvider.getUriForFile(getContext(), "com.belmenex"
          + ".childrensapp.fileProvider", file); //与清单文件中的authorities名称一致
      intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
    } else {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.parse("file://" + file.toString()),
          "application/vnd.android.package-archive");
    }
    // The installer is started only if some activity resolves the intent, and the app then kills
    // its own process; if nothing resolves, the dialog is already dismissed and nothing more
    // happens.
    if (getActivity() != null
        && getActivity().getPackageManager() != null
        && getActivity().getPackageManager().queryIntentActivities(intent, 0) != null
        && getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
      getActivity().startActivity(intent);
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }
}
