/*
 * Lists the user's albums, each backed by one of eight fixed table names, and lets the user add,
 * delete and open them. onCreate loads the albums from the album cache, or creates and saves a
 * default album on the first table name when none exist, and takes each cover from the first video
 * in that album's collection table. Adding needs a network connection and a loginWay preference
 * other than 1; it rejects empty and duplicate names and picks a table name before saving.
 * Deleting also clears the album's video table, and returning from an album's screen with result 2
 * reloads names, counts and covers.
 */
package com.belmenex.childrensapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.AlbumAdapter;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.AlbumInfoCache;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.EditCustomDialog;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseStatusBarActivity implements View.OnClickListener, AlbumAdapter.AlbumActionListener {

    private static final String TAG = MyAlbumActivity.class.getSimpleName();
    /**
     * Fixed pool of per-album table names; its length of eight caps the number of albums, which is
     * checked in the add handler and in updateAddButton.
     */
    final static String[] albumTableNames = {"AlbumOne", "AlbumTwo", "AlbumThree", "AlbumFour", "AlbumFive", "AlbumSix",
            "AlbumSeven", "AlbumEight"};
    private ListView albumListView = null;
    private ImageView backButton = null;
    private ImageView deleteButton = null;
    private ImageView addButton = null;
    AlbumAdapter albumAdapter = null;
    /**
     * The same list object is handed to the adapter, so additions and removals show after
     * notifyDataSetChanged.
     */
    List<AlbumInfoDatas> albums = null;
    ChildToast toast = null;
    private AlbumInfoDatas currentAlbum = null;
    EditCustomDialog albumNameDialog = null;
    EditText albumNameInput = null;
    AlbumInfoCache albumDao = null;
    /**
     * Reassigned for each album whose collection table is read or cleared.
     */
    private CollectionDb videoTable = null;

    /**
     * Mirrors the adapter's editMode; the delete button toggles both.
     */
    private boolean deleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_album_activity);

        toast = new ChildToast(this);
        //初始化数据库默认变量
        if (albumDao == null) {
            albumDao = new AlbumInfoCache(this, "Album");
            albums = albumDao.getAllAlbums();
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    videoTable = new CollectionDb(MyAlbumActivity.this, albums.get(i).getTableName());
                    // The cover comes from the first stored video; empty albums keep the image
                    // held by the cache.
                    if (videoTable.getTotalCount() > 0) {
                        albums.get(i).setAlbumImage(videoTable.getAllData().get(0).getmImageUrl());
                    }
                }
            } else {
                // A null or an empty result both lead to the default album being created.
                if (albums == null) {
                    albums = new ArrayList<>();
                }
                currentAlbum = new AlbumInfoDatas();
                currentAlbum.setAlbumName(getResources().getString(R.string.default_album));
                currentAlbum.setAlbumImage(null);
                currentAlbum.setAlbumNumber(0);
                // The default album takes the first table name, AlbumOne.
                currentAlbum.setTableName(albumTableNames[0]);
                albumDao.saveAlbum(currentAlbum);
                albums.add(currentAlbum);
            }
        }

        backButton = (ImageView) findViewById(R.id.iv_album_back);
        deleteButton = (ImageView) findViewById(R.id.iv_album_delete);
        addButton = (ImageView) findViewById(R.id.iv_album_add);
        albumListView = (ListView) findViewById(R.id.lv_my_album_list);
        albumAdapter = new AlbumAdapter(getApplicationContext(), albums);
        albumListView.setAdapter(albumAdapter);

        int height = ScreenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, height, 0, 0);
        backButton.setLayoutParams(params);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        albumAdapter.listener = this;

        updateAddButton();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_album_add:
                boolean isLogin = true;
                if (NetworkUtils.isNetworkConnected(this)) {
                    // loginWay 1, which is also the default when unset, sends the user to login
                    // instead of opening the dialog.
                    if (PreferenceUtil.getInt(MyAlbumActivity.this, "loginWay", 1) == 1) {
                        CommonUtils.navigateToLogin(this, this);
                        isLogin = false;
                    }
                } else {
                    toast.showToast(getResources().getString(R.string.network_invalid));
                    isLogin = false;
                }

                if (isLogin) {
                    // For example, with 8 albums the size equals the pool length, so the limit
                    // toast is shown instead of the dialog.
                    if (albums.size() < albumTableNames.length) {
                        albumNameDialog = new EditCustomDialog(this);
                        albumNameInput = (EditText) albumNameDialog.editView;
                        albumNameInput.setVisibility(View.VISIBLE);
                        albumNameDialog.getWindow().setSoftInputMode(4);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(albumNameInput, 0);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        albumNameDialog.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Provisional table name taken from the list position; with 3
                                // albums it starts as AlbumFour, and the loop below may replace
                                // it.
                                int index = albums.size();
                                AlbumInfoDatas albumData = new AlbumInfoDatas();
                                albumData.setAlbumName(albumNameInput.getText().toString());
                                albumData.setAlbumImage(null);
                                albumData.setAlbumNumber(0);
                                albumData.setTableName(albumTableNames[index]);
                                if (albumData.getAlbumName() == null || TextUtils.isEmpty(albumData.getAlbumName())) {
                                    toast.showToast(getResources().getString(R.string.put_content_empty));
                                } else {
                                    // Names are compared exactly and case-sensitively; on a match
                                    // the method returns and leaves the dialog open.
                                    for (int i = 0; i < albums.size(); i++) {
                                        if (albums.get(i).getAlbumName().equals(albumData.getAlbumName())) {
                                            toast.showToast(getResources().getString(R.string.album_exits));
                                            return;
                                        }
                                    }

                                    // The scan does not stop early, so the last name whose table
                                    // the cache reports as absent wins; if AlbumTwo and AlbumSix
                                    // are both free, AlbumSix is used. If none is absent, the
                                    // position-based name stays.
                                    for (int i = 0; i < albumTableNames.length; i++) {
                                        if (!albumDao.hasAlbumTable(albumTableNames[i])) {
                                            albumData.setTableName(albumTableNames[i]);
                                        }
                                    }

                                    // The album is saved to the cache before being added to the
                                    // list and the adapter refreshed.
                                    albumDao.saveAlbum(albumData);
                                    albums.add(albumData);
                                    albumAdapter.albums = albums;
                                    albumAdapter.notifyDataSetChanged();

                                    updateAddButton();

                                    // Dismissed only on success, so an empty or duplicate name
                                    // keeps the dialog open for another try.
                                    albumNameDialog.dismiss();
                                }
                            }
                        });
                        albumNameDialog.setNegativeListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                albumNameDialog.dismiss();
                            }
                        });
                        albumNameDialog.show();
                    } else {
                        toast.showToast(getResources().getString(R.string.max_album));
                    }
                }
                break;

            case R.id.iv_album_delete:
                // The icon switches between the delete and complete images to show the current
                // mode.
                if (deleteMode) {
                    deleteMode = false;
                    deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
                    albumAdapter.editMode = false;
                    albumAdapter.notifyDataSetChanged();
                } else {
                    deleteMode = true;
                    deleteButton.setImageResource(R.mipmap.nav_button_complete2);
                    albumAdapter.editMode = true;
                    albumAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.iv_album_back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Hides the add button once the album count reaches the number of table names; it is called
     * after creation, each add and each delete.
     */
    final void updateAddButton() {
        if (albums.size() < albumTableNames.length) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the album screen started in onItemClick; result 2 triggers a full reload
        // from the cache.
        if (requestCode == 1 && resultCode == 2) {
            albums = albumDao.getAllAlbums();
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    videoTable = new CollectionDb(MyAlbumActivity.this, albums.get(i).getTableName());
                    if (videoTable.getTotalCount() > 0) {
                        albums.get(i).setAlbumImage(videoTable.getAllData().get(0).getmImageUrl());
                    }
                    // The name and the video count are re-read by table name, so changes made on
                    // the album screen appear here.
                    currentAlbum = albumDao.getAlbumByTableName(albums.get(i).getTableName());
                    albums.get(i).setAlbumName(currentAlbum.getAlbumName());
                    albums.get(i).setAlbumNumber(currentAlbum.getAlbumNumber());
                    // The adapter is given the new list and refreshed on each pass of the loop.
                    albumAdapter.albums = albums;
                    albumAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onItemClick(View view, int position, AlbumInfoDatas data) {
        // Passes the whole album object under "initAlbumListData" and expects a result for request
        // 1.
        Intent intent = new Intent(MyAlbumActivity.this, DefaultAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("initAlbumListData", albums.get(position));
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onDeleteClick(int position) {
        // Recreates the cache handle if needed before deleting.
        if(albumDao == null ){
            albumDao = new AlbumInfoCache(this, "Album");
        }
        // The album record is deleted, then its video table is cleared, then it is removed from
        // the shared list and the adapter is refreshed.
        albumDao.deleteAlbum(albums.get(position).getTableName());
        videoTable = new CollectionDb(this, albums.get(position).getTableName());
        videoTable.clearAllData();
        albums.remove(position);
        albumAdapter.notifyDataSetChanged();

        // Removing an album at the limit shows the add button again.
        updateAddButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking for analytics use the class name as the page name.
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
