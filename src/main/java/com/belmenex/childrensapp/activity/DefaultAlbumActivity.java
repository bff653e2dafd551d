/*
 * Shows and edits the programs saved in one user album. The album arrives as the
 * "initAlbumListData" extra and names its own table, which CollectionDb reads into the list; the
 * album's name and program count are written through AlbumInfoCache on the "Album" table. The edit
 * button opens a rename dialog. The delete button switches the adapter into a mode whose callback,
 * onEditClick, removes rows. The add button opens AudioDownloadActivity with request 3, and a
 * result of 4 reloads the table. Tapping a program outside both modes opens PayCompilationActivity
 * for a compilation, or caches a play window of up to 100 entries and opens AudioPlayActivity for
 * a single audio.
 */
package com.belmenex.childrensapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.VideoListAdapter;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.AlbumInfoCache;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.EditCustomDialog;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Description: 默认专辑界面
 * </p>
 * 
 */
public class DefaultAlbumActivity extends BaseStatusBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, VideoListAdapter.OnEditClickListener {

    private static final String TAG = DefaultAlbumActivity.class
            .getSimpleName();

    /** 记录界面的返回按钮 */
    private ImageView backButton = null;

    /** 记录界面的专辑中节目总数 */
    private TextView programCountText = null;

    /** 记录界面的专辑名名称 */
    TextView albumNameText = null;

    /** 记录界面的添加组件 */
    private ImageView addButton = null;

    /** 记录界面的编辑组件 */
    ImageView editButton = null;

    /** 记录界面的删除组件 */
    private ImageView deleteButton = null;

    /** 记录界面的节目列表 */
    private ListView programListView = null;

    /** 记录界面的节目列表适配 */
    private VideoListAdapter programAdapter = null;

    /** 记录界面的节目数据对象 */
    private List<VideoInfoData> programs = null;

    /** 记录界面的从之前页面传递过来的专辑信息 */
    AlbumInfoDatas albumInfo = null;

    /** 记录界面专辑节目操作数据库对象 */
    private CollectionDb albumVideoDb = null;

    /** 记录界面专辑操作数据库对象 */
    AlbumInfoCache albumRecordDb = null;
    
    private List<VideoInfoData> filteredList = null;

    /**
     * Tag of the row whose edit control was last used, taken in onEditClick.
     */
    private VideoListAdapter.ViewHolder viewHolder = null;

    private ChildrenApplication app = null;

    ChildToast toast = null;

    private PopupWindow popupWindow = null;

    /**
     * True while the rename dialog is up; the dialog's dismiss listener clears it, and item taps
     * are ignored while it is set.
     */
    boolean editMode = false;

    /**
     * True while the adapter's editMode is on for removing programs; item taps are ignored while
     * it is set.
     */
    private boolean deleteMode = false;

    /**
     * Placeholder shown instead of the list when the album has no programs.
     */
    private LinearLayout noResultLayout = null;
    
    /**
     * Rename dialog and its text field, rebuilt each time edit mode is entered; the button
     * listeners read the field when pressed.
     */
    EditCustomDialog renameDialog = null;
    EditText nameEdit = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_album_activity);
        toast = new ChildToast(this);
        app = ChildrenApplication.getInstance();

        // The caller must pass the album, since its table name is used right away to open the
        // program table.
        albumInfo = (AlbumInfoDatas) getIntent().getSerializableExtra(
                "initAlbumListData");
        
        albumVideoDb = new CollectionDb(this, albumInfo.getTableName());
        programs = albumVideoDb.getAllData();

        noResultLayout = (LinearLayout) findViewById(R.id.layout_noresult);
        noResultLayout.setVisibility(View.GONE);

        backButton = (ImageView) findViewById(R.id.iv_default_album_back);
        albumNameText = (TextView) findViewById(R.id.tv_album_name);
        programCountText = (TextView) findViewById(R.id.tv_program_number);
        addButton = (ImageView) findViewById(R.id.iv_album_add);
        editButton = (ImageView) findViewById(R.id.iv_album_edit);
        deleteButton = (ImageView) findViewById(R.id.iv_album_delete);
        programListView = (ListView) findViewById(R.id.lv_program_list);

        if (programs != null && programs.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
        }

        // The back button is placed below the status bar by using the bar's height as its top
        // margin, with 30 pixels on the left.
        int top = ScreenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, top, 0, 0);
        backButton.setLayoutParams(params);

        programAdapter = new VideoListAdapter(getApplicationContext(),
                programs);
        programListView.setAdapter(programAdapter);

        albumNameText.setText(albumInfo.getAlbumName());

        // The count is read from programs without a null check, so this relies on getAllData
        // returning a list.
        programCountText.setText(programs.size()
                + getResources().getString(R.string.number_program));

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        programListView.setOnItemClickListener(this);
        // The adapter calls back into onEditClick through this listener.
        programAdapter.editListener = this;
        
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                editButton.setImageResource(R.mipmap.nav_button_complete2);
            } else {
                editButton.setImageResource(R.mipmap.nav_icon_edit2);
            }
        }
        // Result code 2 is set at once, so the caller gets it however this screen is closed.
        setResult(2, new Intent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.iv_default_album_back:
            finish();
            break;
        // Request code 3 pairs with the check in onActivityResult, which reloads the table when
        // AudioDownloadActivity returns 4.
        case R.id.iv_album_add:
            Intent intent = new Intent(this, AudioDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("initAlbumListData", albumInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
            break;
        case R.id.iv_album_edit:

            if (editMode) {
                if (popupWindow != null) {
                    programAdapter.editMode = false;
                    programAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
                editButton.setImageResource(R.mipmap.nav_icon_edit2);
                editMode = false;
            } else {
                // Entering edit mode builds a fresh rename dialog and asks for the soft keyboard
                // so the name can be typed straight away.
                editButton.setImageResource(R.mipmap.nav_button_complete2);
                editMode = true;
                
                renameDialog = new EditCustomDialog(DefaultAlbumActivity.this);
                nameEdit = (EditText) renameDialog.editView;
                nameEdit.setVisibility(View.VISIBLE);
                renameDialog.getWindow().setSoftInputMode(
	                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                renameDialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		                // The album table helper is created lazily, here or in onEditClick,
		                // whichever needs it first.
		                if(albumRecordDb == null){
		                	albumRecordDb = new AlbumInfoCache(DefaultAlbumActivity.this,"Album");
		                }
		                // A name that hasAlbumName finds is refused with a toast and the dialog
		                // then closes; this duplicate check runs before the empty check.
		                if(albumRecordDb.hasAlbumName(nameEdit.getText() + "")){
		                	toast.show(getResources().getString(R.string.exit_rename_album));
		                }else{
		                	// An empty name shows a toast and returns before dismiss, so the
		                	// dialog stays open for another try.
		                	if(nameEdit.getText() == null || TextUtils.isEmpty(nameEdit.getText())){
		                		toast.show(getResources().getString(R.string.put_content_empty));
		                		return;
		                	}
		                	// On success the label and the in-memory album take the new name, and
		                	// updateAlbumName stores it with the album's table name.
		                	albumNameText.setText(nameEdit.getText());
		                	albumInfo.setAlbumName(nameEdit.getText() + "");
		                	albumRecordDb.updateAlbumName(albumInfo.getAlbumName(), albumInfo.getTableName());
		                }
		                renameDialog.dismiss();
					}
				});

                renameDialog.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						renameDialog.dismiss();
					}
				});

                // Whichever way the dialog is dismissed, edit mode ends and the edit icon is
                // restored.
                renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DefaultAlbumActivity.this.editButton.setImageResource(R.mipmap.nav_icon_edit2);
                        editMode = false;
                    }
                });

                renameDialog.show();
            }
            break;
        case R.id.iv_album_delete:
            // The delete button toggles deleteMode together with the adapter's editMode and
            // redraws the list; its icon shows complete while the mode is on.
            if (deleteMode) {
                deleteMode = false;
                deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
                programAdapter.editMode = false;
                programAdapter.notifyDataSetChanged();
            } else {
                deleteMode = true;
                deleteButton.setImageResource(R.mipmap.nav_button_complete2);
                programAdapter.editMode = true;
                programAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        // Nothing happens when the mobile-network check fails.
        if(!NetworkUtils.checkMobileNetSwitch(this)){
			return;
		}
        
        if (programs != null && programs.size() > 0) {
            VideoInfoData item = programs.get(position);
            // Taps are ignored while renaming or deleting.
            if (!editMode && !deleteMode) {
                List<VideoInfoData> programList = programs;
                VideoInfoData historyInfo = item;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // Only audio items are handled: type 1 is a compilation opened in
                // PayCompilationActivity, and type 2 is a single entry sent to the player.
                if (historyInfo.getmMediaType() == 1) {
                    // 音频
                    if (historyInfo.getmType() == 1) {
                        // 合辑
                        intent.setClass(this, PayCompilationActivity.class);
                        bundle.putSerializable("audioInfoKey", historyInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (historyInfo.getmType() == 2) {
                        // 专辑
                        if (ServiceUtil
                                .isServiceRunning(this,
                                        "com.belmenex.childrensapp.service.AudioPlayerService")) {
                            ChildrenApplication app = ChildrenApplication
                                    .getInstance();
                            int playPosition = app.playPosition;
                            int groupPosition = app.groupPosition;
                            List<VideoInfoData> playData = app.getPlayList();

                            VideoInfoData playInfo = null;

                            // When the service runs, the current item is either the list entry at
                            // playPosition or, if that entry has type 1, its child at
                            // groupPosition in the play groups. "enterToPley" is true only when
                            // that item's id matches the tapped one.
                            if (playData != null
                                    && playData.size() > playPosition) {
                                if (playData.get(playPosition).getmType() != 1) {
                                    // 列表
                                    playInfo = playData.get(playPosition);
                                } else {
                                    // 合辑
                                    Map<Integer, List<VideoInfoData>> playGroups = app
                                            .getPlayGroups();
                                    if (playGroups != null
                                            && playGroups
                                                    .containsKey(playData
                                                            .get(playPosition)
                                                            .getmVideoId())) {
                                        List<VideoInfoData> childrenList = playGroups
                                                .get(playData
                                                        .get(playPosition)
                                                        .getmVideoId());
                                        if (childrenList != null
                                                && childrenList.size() > groupPosition) {
                                            playInfo = childrenList
                                                    .get(groupPosition);
                                        }
                                    }
                                }
                            }

                            if (playInfo != null
                                    && historyInfo.getmVideoId() == playInfo
                                            .getmVideoId()) {
                                bundle.putBoolean("enterToPley", true);
                            } else {
                                bundle.putBoolean("enterToPley", false);
                            }

                        } else {
                            bundle.putBoolean("enterToPley", false);
                        }

                        // 开启播放器服务
                        EventBus.getDefault().post(new TextHolder(
                                "startAudioPlayerService"));

                        // 缓存点击音频的界面数据
                        cacheHistoryWindow(programList, position);

                        intent.setClass(this, AudioPlayActivity.class);

                        // Same window as cacheHistoryWindow but up to 100 entries. Position 60 in
                        // a list of 150 gives start 57 and end 150; position 2 gives start 0 and
                        // end 100.
                        int start = 0;
                        int end = 0;
                        if (position > 3) {
                            start = position - 3;
                        } else {
                            start = 0;
                        }

                        if (programList != null && programList.size() > 0) {
                            if ((programList.size()) > 100 + start) {
                                end = 100 + start;
                            } else {
                                end = programList.size();
                            }
                        } else {
                            end = 0;
                        }

                        bundle.putInt("startRequestPositionKey", end);
                        // Read after cacheHistoryWindow, which has replaced app.playList whenever
                        // it copied any entries.
                        bundle.putInt("groupTotalNumKey", app.getPlayList()
                                .size());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                overridePendingTransition(R.anim.translate_in_right,
                        R.anim.translate_out_left);
            }
        }
    }

    /**
     * Copies up to 100 non-null programs, beginning three before position, into app.playList. It
     * sets playPosition and groupPosition to min(position, 3), which is where the tapped item
     * lands if no nulls precede it; position 60 copies from index 57 and sets both to 3. An empty
     * list, or one holding only nulls, leaves the application state unchanged.
     */
    private static void cacheHistoryWindow(List<VideoInfoData> items, int position) {
        int groupIndex = 0;
        int indexPosition = 0;

        if (position > 3) {
            groupIndex = 3;
        } else {
            groupIndex = position;
        }

        if (position > 3) {
            indexPosition = position - 3;
        } else {
            indexPosition = 0;
        }

        if (items != null && items.size() > 0) {
            int len = 0;
            if (items.size() > 100 + indexPosition) {
                len = 100 + indexPosition;
            } else {
                len = items.size();
            }

            List<VideoInfoData> data = new ArrayList<VideoInfoData>();
            for (int i = indexPosition; i < len; i++) {
                VideoInfoData item = items.get(i);
                if (item != null) {
                    data.add(item);
                }
            }

            if (data.size() > 0) {
                ChildrenApplication app = ChildrenApplication
                        .getInstance();
                app.playPosition = groupIndex;
                app.groupPosition = groupIndex;
                app.playList = data;
                // The cached group map is discarded once it holds more than 100 entries.
                if (app.getPlayGroups() != null
                        && app.getPlayGroups().size() > 100) {
                    app.playGroups = null;
                }

            }
        }
    }

    @Override
    public final void onEditClick(View view,final int position,final VideoInfoData item) {
        
        viewHolder = (VideoListAdapter.ViewHolder) view.getTag();
        
        if(item != null){
        	// The list is reread from the table before deleting, so position refers to the stored
        	// order. The row is removed by video id, then the album's count is updated to the new
        	// size.
        	programs  = albumVideoDb.getAllData();
        	if(albumRecordDb == null){
            	albumRecordDb = new AlbumInfoCache(DefaultAlbumActivity.this,"Album");
            }
        	
        	if(programs != null && programs.size() > 0){
        		albumVideoDb.deleteDataById(programs.get(position).getmVideoId());
        		programs.remove(position);
        		albumRecordDb.updateAlbumNumber(programs.size(), albumInfo.getTableName());
            	   // The adapter is given the reread list and redrawn, and the count text and the
            	   // empty placeholder follow the new size.
            	   programAdapter.videos = programs;
                   programAdapter.notifyDataSetChanged();
                   programCountText.setText(programs.size() + getResources().getString(R.string.number_story));
                   if (programs != null && programs.size() > 0) {
                       noResultLayout.setVisibility(View.GONE);
                   } else {
                       noResultLayout.setVisibility(View.VISIBLE);
                   }
        	}
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add screen's result 4 matters here: the table is reread, both modes end and the
        // delete icon is reset, so the new list shows in normal mode.
        if(requestCode == 3 && resultCode == 4){
            programs = albumVideoDb.getAllData();            
            programAdapter.videos = programs;
            programAdapter.editMode = false;
            editMode = false;
            deleteMode = false;
            deleteButton.setImageResource(R.mipmap.nav_icon_delete2);
            programAdapter.notifyDataSetChanged();
            programCountText.setText(programs.size() + getResources().getString(R.string.number_story));
            if (programs != null && programs.size() > 0) {
                noResultLayout.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics tracks this page under the class name between onResume and onPause.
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
