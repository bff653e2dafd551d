/*
 * Lets the user put a video, or a list of videos from a compilation, into one of their stored
 * albums, and create new albums up to the number of album table names. onCreate reads the incoming
 * video data and loads albums from the "Album" cache. It sets each album's cover from the first
 * row of that album's own CollectionDb table, and creates a default album when none are stored.
 * onClick closes the page or, when online and the login preference is not 1, opens a name dialog
 * whose confirm handler checks and saves a new album. onItemClick writes the video(s) into the
 * chosen album's table, updates its count and cover, then closes the page. albumList is shared by
 * the adapter, the dialog handler and updateAddButtonVisibility, so its size drives both the
 * table-name limit and the add button.
 */
package com.belmenex.childrensapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.AlbumAdapter;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.AlbumInfoCache;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.EditCustomDialog;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 添加专辑页
 */
public class AddAlbumActivity extends BaseStatusBarActivity implements View.OnClickListener,
        AlbumAdapter.AlbumActionListener {

    /**
     * Used as the page name in the paired analytics start and end calls in onResume and onPause.
     */
    private static final String TAG = AddAlbumActivity.class.getSimpleName();

    // 专辑表名
    static final String[] albumTableNames = new String[] {
            "AlbumONe", "AlbumTwo", "AlbumThree", "AlbumFour", "AlbumFive", "AlbumSix", "AlbumSeven", "AlbumEight"
    };

    // 取消按钮
    private TextView cancelButton = null;

    // 添加按钮
    private ImageView addButton = null;

    // 添加专辑对话框
    EditCustomDialog addDialog = null;

    // 文本框
    EditText dialogInput = null;

    // 我的专辑列表展示
    private ListView albumListView = null;

    // 专辑列表适配器
    AlbumAdapter albumAdapter = null;

    // 专辑列表
    List<AlbumInfoDatas> albumList = null;

    /**
     * Holds the default album built on first use, when the cache returns no albums.
     */
    private AlbumInfoDatas newAlbum = null;

    // 提示 Toast
    ChildToast toast = null;

    // 信息对象
    private CollectionDb albumVideoTable = null;

    // Album数据库管理对象
    AlbumInfoCache albumDao = null;

    /**
     * The single video passed in when the page is not opened from a compilation; the background
     * insert loop in onItemClick also reassigns it to each element of videoList.
     */
    private VideoInfoData video = null;

    private DownloadDb database = null;

    // 默认专辑图片
    String[] defaultImageUrls = new String[] {
            "http://img.my.csdn.net/uploads/201403/03/1393854094_4652.jpg"
    };

    // 从合辑跳转过来的数据
    private List<VideoInfoData> videoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);

        // The "fromCompilation" flag decides how the "audioInfoKey" extra is cast, so only one of
        // videoList and video is set here, and onItemClick picks its branch from that.
        boolean isCompilation = getIntent().getBooleanExtra("fromCompilation", false);
        if (isCompilation) {
            videoList = (List<VideoInfoData>) getIntent().getSerializableExtra("audioInfoKey");
        } else {
            video = (VideoInfoData) getIntent().getSerializableExtra("audioInfoKey");
        }

        toast = new ChildToast(this);

        // 初始化专辑数据库
        if (albumDao == null) {
            // albumDao starts null on every new instance, so this block runs on each creation and
            // reloads albums from storage.
            albumDao = new AlbumInfoCache(this, "Album");
            albumList = albumDao.getAllAlbums();
            if (albumList != null && albumList.size() > 0) {// 获取专辑封面图片

                for (int i = 0; i < albumList.size(); i++) {
                    // Each album keeps its videos in a table named by getTableName; the cover
                    // becomes the image URL of that table's first row, so an empty album keeps the
                    // image stored in the cache.
                    albumVideoTable = new CollectionDb(this, albumList.get(i).getTableName());
                    // 专辑不为空时获取第一个视频的图片为专辑图片
                    if (albumVideoTable.getAllData().size() > 0) {
                        albumList.get(i).setAlbumImage(
                                albumVideoTable.getAllData().get(0).getmImageUrl());
                    }
                }

            } else {// 第一次创建专辑

                // With no stored albums, a default one is built with the resource name, the
                // default cover, a count of zero and the first table name, then saved and added so
                // the list shows it.
                newAlbum = new AlbumInfoDatas();
                newAlbum.setAlbumName(getResources().getString(R.string.default_album));
                newAlbum.setAlbumImage(defaultImageUrls[0]);
                newAlbum.setAlbumNumber(0);
                newAlbum.setTableName(albumTableNames[0]);
                albumDao.saveAlbum(newAlbum);
                albumList.add(newAlbum);
            }
        }

        // 获取view
        cancelButton = (TextView) findViewById(R.id.iv_album_cancel);
        addButton = (ImageView) findViewById(R.id.iv_album_add);
        albumListView = (ListView) findViewById(R.id.lv_my_album_list);

        // album增加适配器
        albumAdapter = new AlbumAdapter(getApplicationContext(), albumList);
        // The adapter is given the same list instance that the dialog handler adds to, so
        // notifyDataSetChanged is enough to show a new album.
        albumListView.setAdapter(albumAdapter);

        // 添加按钮监听事件
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // 列表条目监听时间设置
        albumAdapter.listener = this;

        // 根据专辑表数量判断“+”可见性
        updateAddButtonVisibility();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.iv_album_cancel:// close

            finish();
            break;

        case R.id.iv_album_add:// 添加专辑

            // 判断网络 和是否yi登录
            boolean canAdd;
            // Adding needs both a network connection and a "loginWay" value other than 1, which is
            // also the value used when unset; with 1 the user is sent to login, and offline a
            // toast is shown, and in both cases canAdd stays false.
            if (NetworkUtils.isNetworkConnected(this)) {
                if (PreferenceUtil.getInt(this, "loginWay", 1) != 1) {
                    canAdd = true;
                } else {
                    CommonUtils.navigateToLogin(this, this);
                    canAdd = false;
                }
            } else {
                toast.show(getResources().getString(R.string.network_invalid));
                canAdd = false;
            }

            // 不联网不能加入视频
            if (canAdd) {

                // 判断是否已经达到最大数
                if (albumList.size() < albumTableNames.length) {

                    // 对话框初始化
                    addDialog = new EditCustomDialog(this);
                    dialogInput = (EditText) addDialog.editView;
                    dialogInput.setVisibility(View.VISIBLE);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window use the soft keyboard,
                    // and SOFT_INPUT_STATE_VISIBLE asks for the keyboard to appear with the dialog
                    // so the focused field can be typed into at once.
                    addDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialogInput.setFocusableInTouchMode(true);
                    dialogInput.requestFocus();
                    addDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(dialogInput, 0);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // 通过单击确定创建专辑

                    addDialog.setPositiveListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {

                            // The outer check kept the size below the number of table names when
                            // the dialog opened, so num indexes albumTableNames; e.g. with 3
                            // albums the first table name set is "AlbumFour".
                            int num = albumList.size();
                            AlbumInfoDatas album = new AlbumInfoDatas();
                            // Concatenating with "" turns the Editable into a String, so an empty
                            // field yields "" and is caught by the isEmpty check below.
                            album.setAlbumName("" + dialogInput.getText());
                            album.setAlbumImage(defaultImageUrls[0]);
                            album.setAlbumNumber(0);
                            album.setTableName(albumTableNames[num]);
                            // 专辑名不为空不能重名

                            if (album.getAlbumName() == null
                                    || TextUtils.isEmpty(album.getAlbumName())) {
                                toast.show(getResources().getString(R.string.put_content_empty));
                                return;
                            }

                            // Names are compared with equals, so the match is exact and
                            // case-sensitive; on a duplicate the dialog stays open.
                            for (int i = 0; i < albumList.size(); i++) {
                                if (albumList.get(i).getAlbumName().equals(album.getAlbumName())) {
                                    toast.show(getResources()
                                            .getString(
                                                    R.string.album_exits));
                                    return;
                                }
                            }

                            // 选取未使用的专辑表名
                            for (int i = 0; i < albumTableNames.length; i++) {

                                // The loop does not stop at the first free name, so the name kept
                                // is the last one hasAlbumTable reports as unused; e.g. with
                                // "AlbumONe" and "AlbumTwo" in use it ends on "AlbumEight". If
                                // every name is in use, the value set from num stays.
                                if (!albumDao.hasAlbumTable(albumTableNames[i])) {
                                    album.setTableName(albumTableNames[i]);
                                }
                            }

                            // The album is saved and then appended, and the larger list size is
                            // what updateAddButtonVisibility checks next.
                            albumDao.saveAlbum(album);
                            albumList.add(album);

                            // 刷新列表
                            albumAdapter.albums = albumList;
                            albumAdapter.notifyDataSetChanged();

                            // 更新添加按钮可见性
                            updateAddButtonVisibility();

                            // The dialog is dismissed only after a successful save; the early
                            // returns for empty or duplicate names leave it open for another try.
                            addDialog.dismiss();
                        }
                    });

                    addDialog.setNegativeListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            addDialog.dismiss();
                        }
                    });
                    addDialog.show();
                } else { // 已经达到最大数目专辑
                    toast.show(getResources().getString(R.string.max_album));
                    return;
                }
                break;
            }// canAdd
            break;
        default:
            break;
        }
    }

    /**
     * 更新添加按钮可见性
     */
    final void updateAddButtonVisibility() {

        // 专辑数小于8个
        if (albumList.size() < albumTableNames.length) {
            // Runs from onCreate and after each new album; e.g. 7 albums against 8 table names
            // keeps "+" visible, and 8 hides it.
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Work happens only when the tapped row's displayed name equals the album's name; finish is
     * called afterwards whatever the outcome.
     */
    @Override
    public final void onItemClick(View view, int position, final AlbumInfoDatas albumInfo) {

        // 根据已经点击的专辑名，获取数据库表中指定的名称
        TextView alName = (TextView) view.findViewById(R.id.album_type_name);
        if (albumInfo.getAlbumName().equals(alName.getText())) {

            // 判断专辑内节目数量是否已达到上限
            albumVideoTable = new CollectionDb(this, albumInfo.getTableName());
            // The count is read once before inserting; up to 300 programs the add goes ahead, and
            // the batch loop below does not check the limit again for each video.
            if (albumVideoTable.getTotalCount() <= 300) {

                // 添加专辑时,先检查是否存在
                if (videoList != null && videoList.size() > 0) {

                    // 把视频信息存入数据库专辑表
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            // Runs on a background thread; videos whose id is already in the table
                            // are skipped, and after each insert the fresh row count is written to
                            // the cache and to albumInfo, and the cover becomes that video's
                            // image, so the last inserted video sets the cover.
                            for (int i = 0; i < videoList.size(); i++) {
                                video = videoList.get(i);
                                if (!albumVideoTable.isExistById(video.getmVideoId())) {

                                    albumVideoTable.insertDatas(video);
                                    // 修正专辑个数

                                    int videoNumber = albumVideoTable.getTotalCount();
                                    albumInfo.setAlbumNumber(videoNumber);

                                    albumInfo.setAlbumImage(video.getmImageUrl());
                                    albumDao.updateAlbumNumber(videoNumber,
                                            albumInfo.getTableName());

                                }
                            }
                        }
                    }).start();

                    // This toast is shown as soon as the thread starts, before its inserts
                    // complete, and finish follows immediately.
                    toast.show(getResources().getString(R.string.add_success));
                } else {
                    // 节目存在
                    if (albumVideoTable.isExistById(video.getmVideoId())) {
                        toast.show(getResources().getString(R.string.program_exits));

                    } else {// 把视频信息存入数据库专辑表
                        // Same steps as the batch path, run on the calling thread: insert, re-read
                        // the count, and store the count and new cover.
                        albumVideoTable.insertDatas(video);
                        int videoNumber = albumVideoTable.getTotalCount();
                        albumInfo.setAlbumNumber(videoNumber);
                        albumInfo.setAlbumImage(video.getmImageUrl());
                        albumDao.updateAlbumNumber(videoNumber, albumInfo.getTableName());
                        toast.show(getResources().getString(R.string.add_success));

                    }
                }
            } else {
                toast.show(getResources().getString(R.string.max_program_number));
            }
        }
        finish();
    }

    @Override
    public final void onDeleteClick(int position) {
    }

    /**
     * Starts the analytics page and session timing; onPause ends both with the same TAG so each
     * start has a matching end.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
