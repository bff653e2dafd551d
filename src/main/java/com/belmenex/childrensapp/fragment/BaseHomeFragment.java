/*
 * Provides the shared base for the app's home-screen fragments: it inflates the subclass layout,
 * sets up the image loader, then calls the subclass init hooks in a fixed order. A looping image
 * banner is built from the list given to setProgramList. A Handler and a Runnable auto-advance its
 * ViewPager while the host activity is alive. The open methods turn a tapped category, program,
 * history entry, video or book into an Intent for the matching activity, and bind or unbind the
 * audio service through MainActivity as needed. For a single audio track, a window of up to 30
 * items around the tapped one is written into ChildrenApplication as the play list, and
 * categoryData, filled by cacheCategory or cacheMenuCategory, travels with the intent.
 */
package com.belmenex.childrensapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.BookPlayActivity;
import com.belmenex.childrensapp.activity.CategoryListActivity;
import com.belmenex.childrensapp.activity.PayCompilationActivity;
import com.belmenex.childrensapp.activity.CompilationHistoryActivity;
import com.belmenex.childrensapp.activity.HistoryActivity;
import com.belmenex.childrensapp.activity.ProgramListActivity;
import com.belmenex.childrensapp.activity.VideoPlayActivity;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.Charge;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.uistytle.BaseViewPager;
import com.belmenex.childrensapp.util.ViewFactory;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 主页基础Fragment类
 */
public abstract class BaseHomeFragment extends Fragment 
        implements ViewPager.OnPageChangeListener, PathConstants{

    /**
     * Programs shown in the banner. Assigned only through setProgramList, and read by initBanner
     * and by the banner click handler, which maps page index to program index.
     */
    protected List<ProgramList> programList = null;

    /**
     * Root view inflated in onCreateView; protected so subclasses can look up their views in it.
     */
    protected View rootView = null;

    /**
     * Category sent to AudioPlayActivity as programListInfoKey when a single track is opened.
     * Stays null until cacheCategory or cacheMenuCategory runs, and keeps its last value between
     * calls.
     */
    private CategoryDatas categoryData = null;

    private long playStartTime = 0;
    
    /**
     * Default touch hook that reports the event as not consumed; subclasses may override it.
     */
    public boolean handleTouch(MotionEvent event){
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false so the container adds the view itself; the layout id comes from
        // the subclass.
        rootView = inflater.inflate(getLayoutId(),container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Images show the recommend_default placeholder while loading, when the URI is empty and
        // on failure, and are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.recommend_default)
                .showImageForEmptyUri(R.mipmap.recommend_default)
                .showImageOnFail(R.mipmap.recommend_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 初始化ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序
                .build();
        // The configuration keeps only one size per image in memory, names disk files by the MD5
        // of the URI, and processes tasks last-in-first-out so the newest requests load first. It
        // is applied to the process-wide ImageLoader singleton.
        ImageLoader.getInstance().init(config);//初始化ImageLoader
        
        // Subclass hooks run in this order, so views exist before the adapter, header and data are
        // set up; viewPager and indicatorLayout must be assigned by then if the subclass later
        // calls initBanner.
        initViews();
        initAdapter();
        initHeader();
        initData();
        initListeners();
        initState();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override  
    public void onHiddenChanged(boolean hidden) {  
        super.onHiddenChanged(hidden);  
        // onHiddenChanged fires when a FragmentTransaction hides or shows this fragment, not on
        // lifecycle pauses, and the subclass decides what to do in each case.
        if (hidden) {  
            onFragmentHidden();
        } else {  
            onFragmentShown();
        }  
    }
    
    /**
     * 设置节目列表.
     */
    protected final void setProgramList(List<ProgramList> data) {
        // Stores the list by reference; initBanner must be called afterwards for the banner to
        // reflect it.
        programList = data;
    }
    
    /**
     * 初始化Banner
     */
    protected final void initBanner() {
        // A null or empty list leaves the banner untouched and starts no auto-play.
        if (programList!= null && programList.size() > 0) {
            List<ImageView> pageList = new ArrayList<ImageView>();
            // Pages are built as a copy of the last program, every program in order, then a copy
            // of the first program, so 3 programs give 5 pages; the two copies let the pager wrap
            // around in both directions.
            String fileurl = null;
            
            // The banner image is the file url of the first image of type 4. When that is null or
            // empty, getImageUrl is used instead. A null view from ViewFactory is not added.
            if (programList.get(programList.size() - 1).getImageList() != null){
                for (int i = 0; i< programList.get(programList.size() - 1).getImageList().size(); i++){
                    if (programList.get(programList.size() - 1).getImageList().get(i).getType() == 4){
                        fileurl = programList.get(programList.size() - 1).getImageList().get(i).getFileurl();
                        break;
                    }
                }
            }
            
            if (fileurl == null || TextUtils.isEmpty(fileurl)){
                fileurl = programList.get(programList.size() - 1).getImageUrl();
            }
            ImageView imageview = ViewFactory.getImageView(getActivity(), fileurl);
            if (imageview != null){
                pageList.add(imageview);
            }
            
            // Real pages, one per program, chosen with the same type-4 image rule as the leading
            // copy; fileurl is reset each time so one program's image never leaks into the next.
            for (int i = 0; i < programList.size(); i++) {
                fileurl = null;
                if (programList.get(i).getImageList() != null){
                    for (int j = 0; j< programList.get(i).getImageList().size(); j++){
                        if (programList.get(i).getImageList().get(j).getType() == 4){
                            fileurl = programList.get(i).getImageList().get(j).getFileurl();
                            break;
                        }
                    }
                }
                
                if (fileurl == null || TextUtils.isEmpty(fileurl)){
                    fileurl = programList.get(i).getImageUrl();
                }
                imageview = ViewFactory.getImageView(getActivity(), fileurl);
                if (imageview != null){
                    pageList.add(imageview);
                }
            }
            
            // Trailing copy of the first program, which onPageSelected maps back to real page 1.
            fileurl = null;
            if (programList.get(0).getImageList() != null){
                for (int i = 0; i< programList.get(0).getImageList().size(); i++){
                    if (programList.get(0).getImageList().get(i).getType() == 4){
                        fileurl = programList.get(0).getImageList().get(i).getFileurl();
                        break;
                    }
                }
            }
            
            if (fileurl == null || TextUtils.isEmpty(fileurl)){
                fileurl = programList.get(0).getImageUrl();;
            }
            imageview = ViewFactory.getImageView(getActivity(), fileurl);
            if (imageview != null){
                pageList.add(imageview);
            }
            
            // cycleOn must be set before setupPages so it reserves two fewer indicator dots and
            // starts on page 1.
            cycleOn = true;
            setupPages(pageList, 0);
            
            autoPlaying = true;
            cycleOn = true;
            // The first tick is posted with the current interval. Each tick then reposts itself
            // through the handler until onDestroyView clears the queue.
            handler.postDelayed(tickRunnable, pageSwitchInterval);
            pageSwitchInterval = 3000;
            // The indicator row is given RelativeLayout parameters anchored bottom centre, so
            // indicatorLayout is expected to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indicatorLayout.setLayoutParams(rlp);
        }
    }
    
    /**
     * 界面跳转接口
     *
     * @param category
     *            分类
     * @param resUrl
     *            父类型
     * @param mHomeIndex
     *            首页菜单
     */
    protected final void openCategory(CategoryDatas category, String resUrl, HomeMenuDatas mHomeIndex) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        // templatecode is trimmed, so it must not be null. childrensAppUiStyle2 opens
        // CategoryListActivity; childrensAppUiStyle1 or any other code opens ProgramListActivity
        // starting at item 0.
        if ("childrensAppUiStyle1".equals(category.getTemplatecode().trim())){
            intent.setClass(getActivity(), ProgramListActivity.class);
            bundle.putInt("programStartNum", 0);
            bundle.putString("parentTypeKey", resUrl);
            bundle.putSerializable("PragramListKey", category);
            bundle.putSerializable("homeIndex", mHomeIndex);
        } else if ("childrensAppUiStyle2".equals(category.getTemplatecode().trim())){
            intent.setClass(getActivity(), CategoryListActivity.class);
            bundle.putString("parentTypeKey", resUrl);
            bundle.putSerializable("CategoryListKey", category);
            bundle.putSerializable("homeIndex", mHomeIndex);
        } else {
            intent.setClass(getActivity(), ProgramListActivity.class);
            bundle.putInt("programStartNum", 0);
            bundle.putString("parentTypeKey", resUrl);
            bundle.putSerializable("PragramListKey", category);
            bundle.putSerializable("homeIndex", mHomeIndex);
        }
        
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected final void cacheCategory(CategoryDatas category){
        // Copies the listed fields into a fresh object instead of keeping the caller's instance.
        // Fields not set here keep the defaults of a new CategoryDatas.
        categoryData = new CategoryDatas();
        categoryData.setId(category.getId());
        categoryData.setName(category.getName());
        categoryData.setType(category.getType());
        categoryData.setPoster(category.getPoster());
        categoryData.setLogo(category.getLogo());
        categoryData.setImgDirection(category.getImgDirection());;
        categoryData.setShowtype(category.getShowtype());
        categoryData.setProgramsum(category.getProgramsum());
        categoryData.setSubCategoryUrl(category.getSubCategoryUrl());
        categoryData.setGetMoreUrl(category.getGetMoreUrl());
        categoryData.setProgramListUrl(category.getProgramListUrl());
        categoryData.setProgramsAnDepisodesUrl(category.getProgramsAnDepisodesUrl());
    }
    
    /**
     * 缓存menu作为category
     */
    protected final void cacheMenuCategory(HomeMenuDatas mHomeIndex){
        // A null menu leaves the previously cached category in place. Otherwise the menu becomes a
        // type "2" category carrying only id, name, logo and program-list URL.
        if (mHomeIndex != null){
            categoryData = new CategoryDatas();
            categoryData.setId(mHomeIndex.getmId());
            categoryData.setName(mHomeIndex.getmName());
            categoryData.setLogo(mHomeIndex.getmLogo());
            categoryData.setType("2");
            categoryData.setProgramListUrl(mHomeIndex.getmProgramListUrl());
        }
    }
    
    /**
     * 打开节目
     * @param contentData 节目列表
     * @param parentName 分类名称
     * @param parentId 分类Id
     * @param contentPos 点击的节目位置
     * @param mProgramTotalNum 总数目
     */
    protected final void openProgram(List<ProgramList> contentData, String parentName, int parentId, int contentPos, int mProgramTotalNum) {
        
        // A null list or a position at or past its end starts nothing.
        if (contentData == null || contentData.size() <= contentPos) {
            return;
        }
        
        // When checkMobileNetSwitch returns false the open is abandoned, so no service is unbound
        // and no activity starts.
        if(!NetworkUtils.checkMobileNetSwitch(getActivity())){
              //网络有问题，或者非wifi播放时提示，
            return;
        }
    
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ProgramList mCurPL = contentData.get(contentPos);
        // mediaType 0 plays through VideoPlayActivity and mediaType 1 is audio. Before video
        // starts, the audio service is unbound if it is running, so the two players don't run
        // together.
        if (mCurPL.getMediaType() == 0) { // 视频/动画(调用视频播放界面)
            
            //播放视频时，关闭audioService
            if (ServiceUtil.isServiceRunning(
                    getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                ((MainActivity) getActivity()).unbindAudioService();
            }
            
            VideoInfoData data = toVideoInfo(mCurPL, parentName, parentId);
            intent.setClass(getActivity(), VideoPlayActivity.class);
            bundle.putSerializable("videoInfoKey", data);
            
        } else if (mCurPL.getMediaType() == 1) {
            
            // A compilation opens PayCompilationActivity, and parentName is also passed separately
            // as initTypeKey.
            if (mCurPL.getType() == 1) { // 合辑列表
                VideoInfoData data = toVideoInfo(mCurPL, parentName, parentId);
                intent.setClass(getActivity(), PayCompilationActivity.class);
                bundle.putSerializable("audioInfoKey", data);
                intent.putExtra("initTypeKey", data.getmParentName());
            } else if (mCurPL.getType() == 2) { // 单曲播放
                // 进行绑定服务前的准备
                if (ServiceUtil.isServiceRunning(getActivity(),
                    "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    // The playing item is read before cacheProgramList replaces the application's
                    // play list, so enterToPley is true only when the tapped track is the one the
                    // running service already plays.
                    VideoInfoData currentData = getCurrentVideoInfo();
                    if (currentData != null && mCurPL.getId() == currentData.getmVideoId()) {
                        bundle.putBoolean("enterToPley", true);
                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }
                } else {
                    // With no service running, the service is bound here (skipped if the host is
                    // null) and enterToPley is false.
                    MainActivity mainAct= ((MainActivity) getActivity());
                    if (mainAct!= null){
                        mainAct.bindAudioService();
                    }
                    bundle.putBoolean("enterToPley", false);
                }
                // Fills ChildrenApplication's play list from the same window whose end index is
                // computed below, and sends the cached category along.
                cacheProgramList(contentData, parentName, parentId, contentPos);
                intent.setClass(getActivity(), AudioPlayActivity.class);
                bundle.putSerializable("programListInfoKey", categoryData);
                
                // startRequestPositionKey is the end index of the cached window, which starts five
                // items before the tap and spans up to 30. For contentPos 12 in a list of 50, pos
                // is 7 and count is 37; for contentPos 3 in a list of 20, pos is 0 and count is
                // 20.
                int pos =0;
                if (contentPos > 5) {
                    pos = contentPos- 5;
                }
                int count =0;
                if (contentData != null && contentData.size() > 0) {
                    count = pos + 30 < contentData.size() ? (pos+ 30)
                        : contentData.size();
                }
                bundle.putInt("startRequestPositionKey", count);
                bundle.putInt("groupTotalNumKey", mProgramTotalNum);
            }
        }

        intent.putExtras(bundle);
        startActivity(intent);

        // Slide-in-from-right transition for the activity just started.
        getActivity().overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
    }
    /**
     * Rebuilds ChildrenApplication's play list from up to 30 converted items, starting up to five
     * before the tapped one. playPosition is the tapped item's index inside the window: a tap at
     * 12 in a list of 50 keeps items 7 to 36 with playPosition 5, and a tap at 3 keeps items 0 to
     * 29 with playPosition 3.
     */
    private static void cacheProgramList(List<ProgramList> recommendData , String parentName, int parentId, int mStartPlayPosition){
        ChildrenApplication application = ChildrenApplication.getInstance();
        int startNum = 0;
        int playPosition=0;
        if(mStartPlayPosition>5){
            playPosition=5;
            startNum= mStartPlayPosition- 5;
        }else{
            playPosition = mStartPlayPosition;
            startNum =0;
        }
        
        int currentPlayPosition = playPosition;
        int currentStartNum = startNum;
        int playListSize = 0;
        if (recommendData != null && recommendData.size() > 0) {
            playListSize = startNum + 30 < recommendData.size() ? (startNum + 30)
                : recommendData.size();
        }
        List<VideoInfoData> playInfos = new ArrayList<VideoInfoData>();
        for (; currentStartNum < playListSize; currentStartNum++) {
            VideoInfoData data = toVideoInfo(recommendData.get(currentStartNum), parentName, parentId);
            if (data != null) {
                playInfos.add(data);
            }
        }
        // An empty window leaves the previous play state untouched. Otherwise groupPosition is set
        // to the same index as playPosition, and playGroups is dropped once it holds more than 100
        // entries.
        if (playInfos.size() > 0) {
            application.playPosition = currentPlayPosition;
            application.groupPosition = currentPlayPosition;
            application.playList = playInfos;
            if (application.getPlayGroups() != null && application.getPlayGroups().size() > 100){
                application.playGroups = null;
            }
        }
    }
    /**
     * Returns the item at the application's playPosition. If that item is a compilation (type 1),
     * it returns the groupPosition entry of its list in playGroups instead. Returns null when the
     * list, the group or either index is missing.
     */
    private static VideoInfoData getCurrentVideoInfo() {
        ChildrenApplication application = ChildrenApplication.getInstance();
        int currentPosition = application.playPosition;
        int currentGroupPosition = application.groupPosition;
        List<VideoInfoData> data = application.getPlayList();
        VideoInfoData videoInfo = null;
        if (data != null && data.size() > currentPosition) {
            if (data.get(currentPosition).getmType() != 1) {
                videoInfo = data.get(currentPosition);
            } else {
                Map<Integer, List<VideoInfoData>> map = application.getPlayGroups();
                if (map != null && map.containsKey(data.get(currentPosition).getmVideoId())) {
                    List<VideoInfoData> groupsData = map.get(data.get(currentPosition).getmVideoId());
                    if (groupsData != null && groupsData.size() > currentGroupPosition) {
                        videoInfo = groupsData.get(currentGroupPosition);
                    }
                }
            }
        }
        return videoInfo;
    }
    /**
     * Same windowing and application updates as cacheProgramList, but the items are already
     * VideoInfoData and are stored as given, with null entries skipped.
     */
    private static void cacheVideoList(List<VideoInfoData> recommendData , int mStartPlayPosition){
        ChildrenApplication application = ChildrenApplication.getInstance();
        int startNum = 0;
        int playPosition=0;
        if(mStartPlayPosition>5){
            playPosition=5;
            startNum= mStartPlayPosition- 5;
        }else{
            playPosition = mStartPlayPosition;
            startNum =0;
        }
        
        int currentPlayPosition = playPosition;
        int currentStartNum = startNum;
        int playListSize = 0;
        if (recommendData != null && recommendData.size() > 0) {
            playListSize = startNum + 30 < recommendData.size() ? (startNum + 30)
                : recommendData.size();
        }
        List<VideoInfoData> playInfos = new ArrayList<VideoInfoData>();
        for (; currentStartNum < playListSize; currentStartNum++) {
            VideoInfoData data = recommendData.get(currentStartNum);
            if (data != null) {
                playInfos.add(data);
            }
        }
        if (playInfos.size() > 0) {
            application.playPosition = currentPlayPosition;
            application.groupPosition = currentPlayPosition;
            application.playList = playInfos;
            if (application.getPlayGroups() != null && application.getPlayGroups().size() > 100){
                application.playGroups = null;
            }
        }
    }
    
    /**
     * Null input yields null. Pricing comes from the first Charge only. A single track (type 2)
     * gets compilation id -1 and an empty name, while any other type counts as its own
     * compilation, so its id and name are reused.
     */
    private static VideoInfoData toVideoInfo(ProgramList recommendData , String parentName, int parentId) {
        VideoInfoData playInfo = null;
        if (recommendData != null) {
            playInfo = new VideoInfoData();
            playInfo.setmParentId(parentId);
            playInfo.setmParentName(parentName);
            playInfo.setmVideoId(recommendData.getId());
            playInfo.setmVideoName(recommendData.getName());
            playInfo.setmType(recommendData.getType());
            playInfo.setmMediaType(recommendData.getMediaType());
            playInfo.setmImageUrl(recommendData.getImageUrl());
            playInfo.setmPlayReserve(recommendData.getPlayReserve());
            playInfo.setmPlayReserverUrl(recommendData.getPlayReserverUrl());
            playInfo.setmProgramListUrl(recommendData.getProgramListUrl());
            playInfo.setmDetailUrl(recommendData.getDetailUrl());
            playInfo.setmTerminalStateUrl(recommendData.getTerminalStateUrl());
            playInfo.setmDuration(recommendData.getDuration());
            playInfo.setmPlayCount(recommendData.getPlaycount());
            if (recommendData.getCharge() != null && recommendData.getCharge().size() > 0){
                playInfo.setmFree(((Charge) recommendData.getCharge().get(0)).getFree());
                playInfo.setmProductid(((Charge) recommendData.getCharge().get(0)).getProductid());
                playInfo.setmProductprice(((Charge) recommendData.getCharge().get(0)).getProductprice());
            }
            if (recommendData.getType() == 2){
                playInfo.setmCompilationId(-1);
                playInfo.setmCompilationName("");
            }else{
                playInfo.setmCompilationId(recommendData.getId());
                playInfo.setmCompilationName(recommendData.getName());
            }
            playInfo.setmCompilationImage(recommendData.getImageUrl());
        }
        
        return playInfo;
    }
    
    /**
     * 历史记录数据库
     * @param typeName
     * @return
     */
    protected final VideoInfoCache getHistoryDatabase(String typeName) {
        // Maps the localized category name to a per-category history store. A name that matches
        // none of the four string resources returns null, so callers must check for it.
        VideoInfoCache mInfoCache = null;
        if (getResources().getString(R.string.song).equals(typeName)) {
            mInfoCache = new VideoInfoCache(getActivity(), "SongHistory");
        } else if (getResources().getString(R.string.story).equals(typeName)) {
            mInfoCache = new VideoInfoCache(getActivity(), "StoryHistory");
        } else if (getResources().getString(R.string.cyclopedia).equals(typeName)) {
            mInfoCache = new VideoInfoCache(getActivity(), "CyclopediaHistory");
        } else if (getResources().getString(R.string.cartoon).equals(typeName)) {
            mInfoCache = new VideoInfoCache(getActivity(), "CartoonHistory");
        }
        return mInfoCache;
    }

    /**
     * 打开历史界面
     * @param mHomeIndex
     */
    protected final void openHistory(HomeMenuDatas mHomeIndex){
        Intent intent = null;
        //初始化类别
        List<HomeMenuDatas> initData = new ArrayList<HomeMenuDatas>();
        // The single menu is wrapped in an ArrayList, which is Serializable, and sent under
        // menuInfoKey.
        initData.add(mHomeIndex);
        intent = new Intent(getActivity(), HistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("menuInfoKey", (Serializable)initData);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * 打开视频
     */
    protected final void openVideo(List<VideoInfoData> contentData, VideoInfoData mVideoInfo, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Compilations (type 1) open their history list without a network check; single items
        // start only when checkMobileNetSwitch passes.
        if(mVideoInfo.getmMediaType() == 0){ //视频类对应界面
            if (mVideoInfo.getmType() == 1) { // 合辑列表(合辑列表)
                intent.setClass(getActivity(), CompilationHistoryActivity.class);
                bundle.putSerializable("programTypeKey", mVideoInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (NetworkUtils.checkMobileNetSwitch(getActivity())) { //单集
                //播放视频时，关闭audioService
                if (ServiceUtil.isServiceRunning(getContext(),
                        "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    ((MainActivity) getActivity()).unbindAudioService();
                }
                
                intent.setClass(getActivity(), VideoPlayActivity.class);
                bundle.putSerializable("videoInfoKey", mVideoInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }else if(mVideoInfo.getmMediaType() == 1){
            if(mVideoInfo.getmType() == 1){ //合辑
                intent.setClass(getActivity(), CompilationHistoryActivity.class);
                bundle.putSerializable("programTypeKey", mVideoInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(mVideoInfo.getmType() == 2 && NetworkUtils.checkMobileNetSwitch(getActivity())){ // 单集
                //历史界面和收藏界面等不用检测断点续传，根据播放onPrepared
                // 进行绑定服务前的准备
                if (ServiceUtil.isServiceRunning(getContext(),
                        "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    // Compared before cacheVideoList overwrites the play list, so enterToPley
                    // marks a tap on the track already playing.
                    VideoInfoData currentData = getCurrentVideoInfo();
                    if (currentData != null && mVideoInfo.getmVideoId() == currentData.getmVideoId()) {
                        bundle.putBoolean("enterToPley", true);
                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }
                } else {
                    bundle.putBoolean("enterToPley", false);
                }
                
                ((MainActivity) getActivity()).bindAudioService();
                // bindAudioService runs whether or not the service was already running; the window
                // is then cached from contentData at the given position.
                cacheVideoList(contentData, position);
                
                intent.setClass(getActivity(), AudioPlayActivity.class);
                // Same end-index calculation as in openProgram; groupTotalNumKey is fixed at 0 on
                // this path.
                int pos =0;
                if (position > 5) {
                    pos = position- 5;
                }
                int count =0;
                if (contentData != null && contentData.size() > 0) {
                    count = pos + 30 < contentData.size() ? (pos+ 30)
                        : contentData.size();
                }
                bundle.putInt("startRequestPositionKey", count);
                bundle.putInt("groupTotalNumKey", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        getActivity().overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
    }
    
    /**
     * 打开绘本
     * @param mHomeIndex 
     * @param mCurGDP 
     */
    protected final void openBook(HomeMenuDatas mHomeIndex, BookPageList mCurGDP) {
        // Returns without starting anything if the network check fails. Otherwise audio is stopped
        // before BookPlayActivity starts with the menu and book data.
        if (!NetworkUtils.checkMobileNetSwitch(getActivity())) {
            return;
        } else {
            // 断开音乐播放服务
            if (ServiceUtil.isServiceRunning(
                getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                ((MainActivity) getActivity()).unbindAudioService();
            }
            Intent mIntent = new Intent();
            mIntent.setClass(getActivity(), BookPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeIndex", mHomeIndex);
            bundle.putSerializable("bookProgramData", mCurGDP);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        }
    }

    /**
     * 子类填写界面
     * @return
     */
    protected abstract int getLayoutId();
    /**
     * Called with the program behind the current banner page when that page is tapped.
     */
    protected abstract void onProgramClick(ProgramList curProgram);
    protected abstract void initViews();
    protected abstract void initData();
    protected abstract void initListeners();
    protected abstract void initState();
    protected abstract void initAdapter();
    protected abstract void initHeader();
    /**
     * This class never calls refreshData itself; the init hooks run from onActivityCreated and the
     * hidden/shown pair from onHiddenChanged.
     */
    protected abstract void refreshData();
    protected abstract void onFragmentHidden();
    protected abstract void onFragmentShown();

    @Override
    public void onDestroyView() {
        // Clearing every callback and message stops the banner loop, so tickRunnable never touches
        // the pager after its view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    
    /**
     * Adapter over pageViews that adds and removes the prebuilt image views directly, creating no
     * new views.
     */
    private final class ImagePagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o)
        {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object)
        {
            view.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position)
        {
            // The click handler reads currentPage at tap time, not position. Page k maps to
            // program k - 1 because page 0 is the wrap copy, so page 1 opens program 0.
            final ImageView imageView = pageViews.get(position);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (programList != null && programList.size() > 0) {
                        onProgramClick(programList.get(currentPage - 1));
                    }
                }
            });
            view.addView(imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
            return POSITION_NONE;
        }
    }
    
    /**
     * One dot per real page; in cycle mode the two wrap copies get no dot.
     */
    private ImageView[] indicator;

    BaseViewPager viewPager = null;
    LinearLayout indicatorLayout = null;
    private List<ImageView> pageViews = new ArrayList<ImageView>();

    private ImagePagerAdapter         pagerAdapter;
    private int                       pageSwitchInterval = 3000;
    /**
     * Index of the selected page; in cycle mode onPageSelected keeps it on a real page.
     */
    int                               currentPage        = 0;
    /**
     * True while the user drags, so an automatic switch leaves the page alone.
     */
    private boolean                   userDragging       = false;
    
    private boolean cycleOn = false;
    private boolean autoPlaying = false;
    
    /**
     * Time of the last automatic switch or finished scroll, compared against the interval by
     * tickRunnable.
     */
    private long lastSwitchTime = 0L;
    /**
     * The message codes 100 and 101 only need to differ from each other.
     */
    private int msgSwitch = 100;
    private int msgTick = 101;
    private Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A switch moves to the next index modulo the page count unless a drag is in progress.
            // With 5 pages it goes from page 3 to page 4, the wrap copy, which the idle snap in
            // onPageScrollStateChanged then replaces with page 1. The time is recorded and the
            // tick reposted for a full interval either way.
            if (msg.what == msgSwitch && pageViews.size() != 0) {
                if (!userDragging)
                {
                    int theLastPage = pageViews.size() + 1;
                    int gotoPage = (currentPage + 1) % pageViews.size();

                    viewPager.setCurrentItem(gotoPage, true);

                    if (gotoPage == theLastPage)
                    {
                        viewPager.setCurrentItem(1, false);
                    }
                }

                lastSwitchTime = System.currentTimeMillis();
                handler.removeCallbacks(tickRunnable);
                handler.postDelayed(tickRunnable, pageSwitchInterval);
            }
            else if (msg.what == msgTick && pageViews.size() != 0)
            {
                // A tick that came too early only reposts itself.
                handler.removeCallbacks(tickRunnable);
                handler.postDelayed(tickRunnable, pageSwitchInterval);
            }
        }

    };
    
    final Runnable tickRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // Nothing is sent when the host activity is gone or finishing or auto-play is off, and
            // since nothing reposts the runnable, the loop ends there.
            if (getActivity() != null && !getActivity().isFinishing())
            {
                if (autoPlaying)
                {
                    // The 500 ms margin lets a slightly early tick still switch: with the 3000 ms
                    // interval, any tick more than 2500 ms after the last switch advances the
                    // page.
                    if (System.currentTimeMillis() - lastSwitchTime > pageSwitchInterval - 500)
                    {
                        handler.sendEmptyMessage(msgSwitch);
                    }
                    else
                    {
                        handler.sendEmptyMessage(msgTick);
                    }
                }
            }
        }
    };
    
    private void setupPages(List<ImageView> pageList, final int startPosition)
    {
        // Replaces any previous pages. An empty list clears pageViews but leaves the pager and
        // indicators as they were.
        pageViews.clear();
        if (pageList.size() != 0)
        {
            for (ImageView item : pageList)
            {
                pageViews.add(item);
            }

            // In cycle mode the two wrap copies are excluded, so 5 pages get 3 dots.
            indicator = new ImageView[pageList.size()];
            if (cycleOn) {
                indicator = new ImageView[pageList.size() - 2];
            }

            indicatorLayout.removeAllViews();
            for (int i = 0; i < indicator.length; i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
                indicator[i] = (ImageView)v.findViewById(R.id.image_indicator);
                indicatorLayout.addView(v);
            }

            pagerAdapter = new ImagePagerAdapter();
            
            // Dot 0 is highlighted before the adapter is attached.
            updateIndicator(0);
            
            // Keeping three pages off screen on each side holds every page of a small banner in
            // memory.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setOnPageChangeListener(this);
            viewPager.setAdapter(pagerAdapter);

            int initialPosition = 0;

            if (pageList.size() > 0)
            {
                initialPosition = startPosition;
            }
            
            // Cycle mode always starts on page 1, the first real program, whatever startPosition
            // says.
            if (cycleOn) {
                initialPosition = 1;
            }

            viewPager.setCurrentItem(initialPosition);
        }
    }
    
    
    
    /**
     * Every dot gets icon_page2, then the dot at index gets icon_page; an index past the end
     * leaves none highlighted.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < indicator.length; i++) {
            indicator[i].setBackgroundResource(R.mipmap.icon_page2);
        }
        if (indicator.length > index) {
            indicator[index].setBackgroundResource(R.mipmap.icon_page);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            userDragging = true;
        } else {
            // State 0 is idle. The time is reset so the next automatic switch waits a full
            // interval, and the pager jumps without animation to currentPage, which turns a
            // landing on a wrap copy into the matching real page.
            if (state == 0) {
            	lastSwitchTime = System.currentTimeMillis();
                viewPager.setCurrentItem(currentPage, false);
            }
            userDragging = false;
        }
    }
    

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position) {
        // Example with 3 programs and 5 pages: landing on page 4, the copy of the first program,
        // sets currentPage to 1 and dot 0; landing on page 0, the copy of the last, sets
        // currentPage to 3 and dot 2. Pages 1 to 3 map to dots 0 to 2.
        int theLastPage = pageViews.size() - 1;
        currentPage = position;
        
        // 循环模式下首尾为占位页，映射到真实页
        if (cycleOn) {
            if (position == 0) {
                currentPage = theLastPage - 1;
            } else if (position == theLastPage) {
                currentPage = 1;
            }
            position = currentPage - 1;
        }
        
        updateIndicator(position);
    }


}
