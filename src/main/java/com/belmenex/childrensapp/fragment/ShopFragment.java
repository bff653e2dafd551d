/*
 * Runs the shopping tab: it fetches the sub-categories of the category passed to
 * initFragmentDatas, pairs them by name with affiliate favorites folders, and shows them as a
 * horizontal menu above a paged product grid and a recommendation banner. Each network step sends
 * a request tagged with a message code, and mCallback handles the reply and starts the next step:
 * categories (5), then folders (47), then folder items (48). The banner runs on its own path:
 * recommendations (12), then a detail lookup on click (50), which opens a page through the Alibaba
 * trade SDK. The product list mTbkFavoritesItemList is shared across pages and only grows; its
 * size sets the next page number. If initFragmentDatas was not called before sendRequest and
 * initAD, no request is sent.
 */
package com.belmenex.childrensapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.ShoppingSecondActivity;
import com.belmenex.childrensapp.adapter.ShopGridViewAdapter;
import com.belmenex.childrensapp.adapter.ShopSortScrollGridViewAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.GlideImageLoader;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.ImageList;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.shopping.ShoppingDetailDatas;
import com.belmenex.childrensapp.datas.shopping.ShoppingMenuDatas;
import com.belmenex.childrensapp.datas.shopping.ShoppingResultObj;
import com.belmenex.childrensapp.datas.shopping.TbkFavorites;
import com.belmenex.childrensapp.datas.shopping.TbkFavoritesItem;
import com.belmenex.childrensapp.datas.shopping.TbkUatmFavoritesDatas;
import com.belmenex.childrensapp.datas.shopping.TbkUatmFavoritesItemDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.JsonConverter;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.CustomerHorizontalScrollView;
import com.belmenex.childrensapp.uistytle.PullToRefreshLayout;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MobclickUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.WeakHandler;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName:      ShopFragment.java
 * @PackageName:    com.belmenex.childrensapp.fragment
 * @Description:    购物Fragment
 */

public class ShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ShopGridViewAdapter.OnTaoBaoClickListener,Constans,PullToRefreshLayout.OnRefreshListener,OnBannerListener {

    // tag 标识
    public static final String TAG = "ShopFragment";
    // 推荐参数
    private static final String RECOMMEND_TAG = "cartoonRecommendTag";
    // 菜单条数
    private static final int MENU_NUMBER = 25;
    // 每页刷新条数
    private static final int PAGE_NUMBER = 20;
    // 推荐请求条数
    private static final int RECOMMEND_NUM = 10;
    // 点击响应时间
    private static final int CLICK_TIME = 400;
    // 商品总数
    private int mTotalNum = 0;
    // 消息处理
    private WeakHandler mHandler = null;
    // volley请求
    private VolleyRequest mVolleyRequest = null;
    // 提示框
    private ChildToast mChildToast = null;
    // 分类信息
    private CategoryDatas mCategoryDatas = null;
    // 分类信息集合
    private List<CategoryDatas> mCategoryDataList = null;
    // 购物菜单详情
    private List<ShoppingMenuDatas> mShoppingMenuDatasList = null;
    // 其他商品
    private ShoppingMenuDatas mMoreShoppingMenuDatas = null;
    // 淘宝客收藏夹
    private TbkUatmFavoritesDatas mTbkUatmFavoritesDatas = null;
    // 淘宝客收藏夹子item
    private List<TbkFavorites> mTbkFavoritesList = null;
    // 淘宝客收藏夹item详情
    private TbkUatmFavoritesItemDatas mTbkUatmFavoritesItemDatas = null;
    // 淘宝客收藏夹
    private List<TbkFavoritesItem> mTbkFavoritesItemList = null;
    // 推荐banner
    private Banner mRecomendBanner = null;
    // 顶部菜单
    private ScrollGridView mScrollGridView = null;
    // 顶部菜单透明点击条
    private CustomerHorizontalScrollView mHorizontalScrollView = null;
    // 更多商品
    private ScrollGridView mGridView = null;
    // 上次点击的时间
    private long mLastClictTime = 0;
    // 屏幕宽度
    private int mScreenWidth = 0;
    // 子item宽度
    private int mItemWidth = 0;
    // 商品适配器
    private ShopGridViewAdapter mShopGridViewAdapter = null;
    // 屏幕工具
    private ScreenUtils mScreenUtils = null;
    // 刷新控件
    private PullToRefreshLayout mPullToRefreshLayout = null;
    // 节目推荐Datas
    private ProgramDatas mRecommendDatas = null;
    /**
     * Show options for the trade SDK, built in initData and passed to both AlibcTrade.show calls
     * (product detail and banner page).
     */
    private AlibcShowParams alibcShowParams = null;
    /**
     * Extra parameters for every trade SDK page opened here; initData fills it with one isv_code
     * entry.
     */
    private Map<String, String> exParams = null;

    // 索引数据库
    private IndexDB mIndexDB = null;

    /*
  消息处理回调
   */
    private Handler.Callback mCallback = new Handler.Callback() {
        // Routes each Volley reply by its message code to the next step of the loading chain.
        // Every case returns false.
        @Override
        public boolean handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so replies that arrive after the fragment is
            // destroyed are dropped here and never touch released views.
            if (null == mHandler) {
                return false;
            }

            switch (msg.what) {
                // Sub-category reply. It moves on to the favorites request only when the status is
                // "request_success" and at least one category was parsed, because
                // initShoppingMenuData matches folders against this list.
                case 5: {
                    // 分类请求
                    RequestParamater requestParamater = (RequestParamater) msg.obj;
                    if ("request_success".equals(requestParamater.getmRequestStatus())) {
                        String categoryJson = requestParamater.getmRequestResult();
                        mCategoryDataList = JsonConverter.getCategoryDatas(categoryJson);
                        // An empty or unparseable list stops the chain here: no menu and no
                        // products are loaded.
                        if (mCategoryDataList != null && mCategoryDataList.size() > 0) {
                            getShoppingUatmFavorites();
                        }
                    }
                }
                break;
                // Recommendation reply. The banner is filled only when the parsed list has at
                // least one entry, so a failed request leaves the banner as it was.
                case 12: {
                    // 推荐条目
                    RequestParamater requestParamater = (RequestParamater) msg.obj;
                    if ("request_success".equals(requestParamater.getmRequestStatus())) {
                        String programJson = requestParamater.getmRequestResult();
                        mRecommendDatas = JsonConverter.getProgramData(programJson);
                        if (mRecommendDatas != null && mRecommendDatas.getList() != null && mRecommendDatas.getList().size() > 0) {
                            showRecommendBanner();
                        }
                    }
                }
                break;
                // Favorites folder reply. The result is parsed in two stages: the outer result
                // object, then the folder data inside it. Building the menu needs total_results
                // above zero and a non-null folder list.
                case 47: {
                    // 购物请求
                    RequestParamater requestParamater = (RequestParamater) msg.obj;
                    ShoppingResultObj shoppingResultObj = JsonConverter.getShoppingResultObj(requestParamater.getmRequestResult());
                    if (shoppingResultObj != null && shoppingResultObj.getResultObj() != null) {
                        mTbkUatmFavoritesDatas = JsonConverter.getTbkUatmFavoritesDatas(shoppingResultObj.getResultObj());
                        if (mTbkUatmFavoritesDatas != null && mTbkUatmFavoritesDatas.getTotal_results() > 0 && mTbkUatmFavoritesDatas.getResults() != null && mTbkUatmFavoritesDatas.getResults().getTbk_favorites() != null) {
                            mTbkFavoritesList = mTbkUatmFavoritesDatas.getResults().getTbk_favorites();
                            if (mTbkFavoritesList.size() > 0) {
                                // 获取item列表数据
                                initShoppingMenuData();
                                // Product loading starts only when at least one folder besides the
                                // "more shopping" one matched a category. initShoppingMenuData
                                // also sets mMoreShoppingMenuDatas, which
                                // getShoppingUatmFavoritesItem needs.
                                if (mShoppingMenuDatasList != null && mShoppingMenuDatasList.size() > 0) {
                                    // 加载分类列表显示
                                    initHorizontalScrollView();
                                    getShoppingUatmFavoritesItem();
                                }
                            }
                        }
                    }
                }
                break;
                case 48: {
                    // Ends the pull-up loading state first, so the indicator stops even when this
                    // page fails to parse.
                    mPullToRefreshLayout.loadMoreFinish(0);
                    // 获取淘宝客收藏夹item列表
                    RequestParamater requestParamater = (RequestParamater) msg.obj;
                    ShoppingResultObj shoppingResultObj = JsonConverter.getShoppingResultObj(requestParamater.getmRequestResult());
                    if (shoppingResultObj != null && shoppingResultObj.getResultObj() != null) {
                        mTbkUatmFavoritesItemDatas = JsonConverter.getTbkUatmFavoritesItemDatas(shoppingResultObj.getResultObj());
                        if (mTbkUatmFavoritesItemDatas != null && mTbkUatmFavoritesItemDatas.getTotal_results() > 0 && mTbkUatmFavoritesItemDatas.getResults() != null && mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item() != null) {
                            // The total is taken again from each page. onLoadMore compares it with
                            // the size of the local list to decide whether more pages remain.
                            mTotalNum = mTbkUatmFavoritesItemDatas.getTotal_results();
                            List<TbkFavoritesItem> tbkFavoritesItems = mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item();
                            if (tbkFavoritesItems != null && tbkFavoritesItems.size() > 0) {
                                // Pages are appended, never replaced. For example, two 20-item
                                // pages leave 40 items, and getShoppingUatmFavoritesItem then asks
                                // for page 3.
                                mTbkFavoritesItemList.addAll(tbkFavoritesItems);
                            }
                            if (mTbkFavoritesItemList != null && mTbkFavoritesItemList.size() > 0) {
                                // 刷新列表
                                refreshGridView();
                            }
                        }
                    }
                }
                break;
                // Banner detail reply from getBannerDetail. showUrl accepts a null result and then
                // does nothing.
                case 50: {
                    ShoppingDetailDatas shoppingDetailDatas =
                            JsonConverter.getShoppingDetailDatas(((RequestParamater) msg.obj).getmRequestResult());
                    showUrl(shoppingDetailDatas);
                }
                break;
                // Sent with a 1 s delay by onLoadMore when every product is already loaded. It
                // closes the loading indicator with a different status code than case 48.
                case 25:
                    if (mPullToRefreshLayout != null) {
                        mPullToRefreshLayout.loadMoreFinish(6);
                    }
                    break;
                default:
                    break;
            }

            // Returning false lets the handler's own handleMessage run as well.
            return false;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler wraps mCallback, so every request below reports to that callback. Volley
        // gets the application context so it does not keep a reference to the activity.
        mHandler = new WeakHandler(mCallback);
        mChildToast = new ChildToast(getActivity());
        mVolleyRequest = new VolleyRequest(getActivity().getApplicationContext());
        mIndexDB = new IndexDB(getActivity());
    }


    /**
     * 初始化商品分类信息
     *
     * @param mCategoryDatas
     */
    public void initFragmentDatas(CategoryDatas mCategoryDatas) {
        // Has to run before sendRequest and initAD. Both request methods check mCategoryDatas and
        // send nothing while it is null.
        this.mCategoryDatas = mCategoryDatas;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.shopfragment_layout;
    }

    @Override
    protected final void initView() {
        mScreenUtils = new ScreenUtils();
        // Stored once the view is created. This field is not read anywhere else here;
        // initHorizontalScrollView measures the display again.
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        mPullToRefreshLayout = (PullToRefreshLayout) mParentView.findViewById(R.id.pulltorefreshlayout);
        mRecomendBanner = (Banner) mParentView.findViewById(R.id.recommend_banner);
        mScrollGridView = (ScrollGridView) mParentView.findViewById(R.id.shop_sort_scroll_gridView);
        mHorizontalScrollView = (CustomerHorizontalScrollView) mParentView.findViewById(R.id.horizontal_scrollview);
        mGridView = (ScrollGridView) mParentView.findViewById(R.id.more_gridview);
    }

    @Override
    protected final void initData() {
        // The product list is created here and kept for the fragment's lifetime. Case 48 and
        // onItemClick expect it to be non-null.
        mTbkFavoritesItemList = new ArrayList<TbkFavoritesItem>();

        exParams = new HashMap<String, String>();
        exParams.put("isv_code", "appisvcode");
        // Native open type. The same object is reused for every page the trade SDK opens.
        alibcShowParams = new AlibcShowParams(OpenType.Native, false);
    }

    @Override
    protected final void initEvent() {
        mPullToRefreshLayout.setOnRefreshListener(this);
        mRecomendBanner.setOnBannerListener(this);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Starts only the category → folders → items chain. The banner data is loaded separately
     * through initAD.
     */
    @Override
    protected final void sendRequest() {
        // 判断网络
        if (!NetworkUtil.checkNetState(getActivity())) {
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
        } else {
            // 获取主分类
            getCategoryFromService();
        }
    }

    /**
     * 获取推荐数据
     */
    private void getRecommendData() {
        if (mCategoryDatas != null) {
            String recommendUrl = mCategoryDatas.getProgramListUrl();
            if (recommendUrl != null) {
                StringBuilder recommendStringBuilder = new StringBuilder();
                String recommendParamaterString =
                        "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile";
                // Literal '%' signs in the server URL are doubled so that String.format does not
                // read them as format specifiers; the format call turns them back into single '%'.
                String recommendPaString = CommonUtil.getBaseFormatUrl(recommendUrl.replace("%", "%%"), recommendParamaterString);
                // Passing "%s" as the first argument keeps a literal %s in the usertoken slot.
                // With start 0 and total RECOMMEND_NUM, the query becomes
                // usertoken=%s&start=0&total=10&isGetImgList=1&type=AndroidMobile.
                recommendStringBuilder.append(String.format(recommendPaString, "%s", 0, RECOMMEND_NUM));
                // Uses RECOMMEND_TAG rather than TAG, so onDestroy cancels this request separately
                // from the category and product requests.
                mVolleyRequest.setRequestParams(mHandler, 12,
                        recommendStringBuilder.toString(), RECOMMEND_TAG, null);
                mVolleyRequest.sendVolleyRequest();
            }
        }
    }

    @Override
    protected final void loadADView() {
    }

    @Override
    protected final void initAD() {
        // The banner is filled from this hook rather than from sendRequest.
        getRecommendData();
    }

    /**
     * Fills the banner with one image per recommended item: its type 4 image, else its imageUrl.
     */
    private void showRecommendBanner() {
        if (mRecommendDatas != null) {
            List<String> images = new ArrayList<String>();
            for (ProgramList program : mRecommendDatas.getList()) {
                String imageUrl = program.getImageUrl();
                if (program.getImageList() != null) {
                    for (ImageList image : program.getImageList()) {
                        // The first image of type 4 wins. A program without one keeps its
                        // imageUrl.
                        if (image.getType() == 4) {
                            imageUrl = image.getFileurl();
                            break;
                        }
                    }
                }
                // Exactly one entry is added per program, even when it is null. This keeps banner
                // positions equal to list indices, which OnBannerClick and getBannerDetail rely
                // on.
                images.add(imageUrl);
            }
            mRecomendBanner.setImageLoader(new GlideImageLoader()).setImages(images).start();
        }
    }

    @Override
    protected final void onRecommendClick(ProgramList programList, int position) {
    }

    @Override
    protected final void updateAD() {
    }

    @Override
    protected final void setScrollerListener() {
    }

    @Override
    protected final void hideFragment() {
    }

    @Override
    protected final void showFragment() {
    }

    protected final void onRetry() {
        // Restarts the chain from the category request; it does not check the network first as
        // sendRequest does.
        getCategoryFromService();

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetworkUtil.checkNetState(getActivity())) {
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
        } else {
            long nowClickTime = System.currentTimeMillis();
            // Debounces taps. Only a tap more than 400 ms after the last accepted one counts. For
            // example, with a last accepted tap at 1000 ms, a tap at 1300 is ignored and one at
            // 1401 is handled. Ignored taps do not move the timestamp.
            if ((nowClickTime - mLastClictTime) > CLICK_TIME) {
                mLastClictTime = nowClickTime;
                // This one listener serves two grids: the product grid (registered in initEvent)
                // and the menu grid (registered in initHorizontalScrollView). The view id tells
                // them apart.
                switch (parent.getId()) {
                    case R.id.shop_sort_scroll_gridView:
                        // 进入二级分类
                        enterToSecondActivity(position);
                        break;
                    case R.id.more_gridview:
                        // 展示商品详情
                        showShopDetail(mTbkFavoritesItemList.get(position));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void enterToSecondActivity(int position) {
        if (mShoppingMenuDatasList != null && mShoppingMenuDatasList.size() > position) {
            String templateCode = mShoppingMenuDatasList.get(position).getTemplatecode();
            // Shows "no more resource" only when the template code is exactly
            // "childrensAppUiStyle2". Any other code, including null, opens the second-level
            // screen.
            if (!"childrensAppUiStyle1".equals(templateCode) && "childrensAppUiStyle2".equals(templateCode)) {
                // 该模板没有更多资源
                if (mChildToast != null) {
                    mChildToast.ShowToast(R.string.no_more_resource);
                }
            } else {
                enterShoppingSecondActivity(mShoppingMenuDatasList.get(position));
            }
        }
    }

    private void enterShoppingSecondActivity(ShoppingMenuDatas shoppingMenuData) {
        // Logs an analytics event with the menu name before leaving the screen.
        MobclickUtil.addMobclick(getActivity(), "shop_sort_event_id",
                getResources().getString(R.string.sliding_shop), shoppingMenuData.getName());
        // 商品二级分类
        Intent intentShopping = new Intent(getActivity(),ShoppingSecondActivity.class);
        Bundle bundleData = new Bundle();
        // The whole menu entry is passed as a Serializable under the key "shoppingMenuData", which
        // the second-level activity reads.
        bundleData.putSerializable("shoppingMenuData",shoppingMenuData);
        intentShopping.putExtras(bundleData);
        startActivity(intentShopping);
    }

    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore() {
        // Another page is requested only while fewer items are held than the server total.
        // mTotalNum starts at 0, so before the first page arrives this takes the "no more" branch.
        if (mTbkFavoritesItemList != null && mTbkFavoritesItemList.size() < mTotalNum) {
            // 刷新商品列表
            getShoppingUatmFavoritesItem();
        } else {
            // Without a handler (after onDestroy) the loading indicator is left as it is.
            if (mHandler != null) {
                // 没有更多资源
                mHandler.sendEmptyMessageDelayed(25, 1000);
            }
        }
    }

    /**
     * 获取详情
     */
    private void getBannerDetail(int position) {
        // The position is the banner index, which matches the recommendation list index because
        // showRecommendBanner adds one image per program.
        if ((mRecommendDatas != null && mRecommendDatas.getList() != null &&
                mRecommendDatas.getList().size() > position)) {
            String detailUrl = mRecommendDatas.getList().get(position).getDetailUrl();
            if (detailUrl != null) {
                StringBuilder detailSBuilder = new StringBuilder();
                String detailString = "usertoken=%1$s&type=AndroidMobile";
                String detailPaString = CommonUtil.getBaseFormatUrl(detailUrl.replace("%", "%%"), detailString);
                // Same escaping and %s placeholder scheme as getRecommendData. The resulting query
                // has only usertoken=%s and type.
                detailSBuilder.append(String.format(detailPaString, "%s"));
                mVolleyRequest.setRequestParams(mHandler, 50,
                        detailSBuilder.toString(), TAG, null);
                mVolleyRequest.sendVolleyRequest();
            }
        }
    }


    @Override
    public void OnBannerClick(int position) {
        // 判断网络
        if (!NetworkUtil.checkNetState(getActivity())) {
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
        } else {
            getBannerDetail(position);
        }
    }

    /**
     * 获取分类信息
     */
    private void getCategoryFromService() {
        if (mCategoryDatas != null && mCategoryDatas.getSubCategoryUrl() != null) {
            StringBuilder requstSBuilder = new StringBuilder();
            String requstUrlString = "usertoken=%1$s&type=AndroidMobile";
            // Builds the sub-category URL with the same '%' escaping and keeps the usertoken slot
            // as a literal %s.
            String requsetPaString = CommonUtil.getBaseFormatUrl(mCategoryDatas.getSubCategoryUrl().replace("%", "%%"), requstUrlString);
            requstSBuilder.append(String.format(requsetPaString, "%s"));
            mVolleyRequest.setRequestParams(mHandler, 5, requstSBuilder.toString(), TAG, null);
            mVolleyRequest.sendVolleyRequest();
        }

    }

    /**
     * 初始化二级分类水平菜单
     */
    private void initHorizontalScrollView() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Each menu cell is 2/10 of the screen width in dp, after removing 20 dp. For example, a
        // 360 dp screen gives (360 − 20) × 2 / 10 = 68 dp per cell, and 5 entries give a 340 dp
        // row.
        int itemWidth = (DensityUtil.px2dip(getActivity(), display.getWidth()) - 20) * 2 / 10;
        int columWidthSize = mShoppingMenuDatasList.size() * itemWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getActivity(), columWidthSize), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mScrollGridView.setLayoutParams(params);
        mScrollGridView.setColumnWidth(columWidthSize);
        ShopSortScrollGridViewAdapter shopSortScrollGridViewAdapter = new ShopSortScrollGridViewAdapter(getActivity().getApplicationContext(), mShoppingMenuDatasList, R.layout.shop_sort_item);
        // One column per entry puts every menu item on a single row; the surrounding horizontal
        // scroll view scrolls that row.
        mScrollGridView.setNumColumns(mShoppingMenuDatasList.size());

        // Cell height is set to the cell width in pixels.
        shopSortScrollGridViewAdapter.setHeight(DensityUtil.dp2px(getActivity(), itemWidth));
        mScrollGridView.setAdapter(shopSortScrollGridViewAdapter);
        mScrollGridView.setOnItemClickListener(this);
        // Resets the scroll to the start so a rebuilt menu is not shown scrolled.
        mHorizontalScrollView.smoothScrollTo(0, 0);
    }

    /**
     * 刷新商品显示列表
     */
    private void refreshGridView() {
        // The adapter is created on the first page only. Later pages pass the same list, now
        // longer, to the existing adapter.
        if (mShopGridViewAdapter == null) {
            mShopGridViewAdapter = new ShopGridViewAdapter(getActivity(),
                    mTbkFavoritesItemList, R.layout.shop_grid_item);
            mGridView.setAdapter(mShopGridViewAdapter);
        } else {
            mShopGridViewAdapter.notifyNewData(mTbkFavoritesItemList);
        }
        mShopGridViewAdapter.setOnTaoBaoClickListener(this);
        // The grid height is recalculated after each page so every loaded row is shown inside the
        // outer pull-to-refresh layout.
        mScreenUtils.setGridViewHeightBasedOnChildren(getActivity(), mGridView);
    }

    /**
     * 获取收藏夹信息
     */
    private void getShoppingUatmFavorites() {
        if (mIndexDB == null ) {
            mIndexDB = new IndexDB(getActivity());
        }
        String nuatm = mIndexDB.getValue("TbkUatmFavoritesUrl");
        // The favorites URL comes from the local index database. When it is missing, empty or the
        // text "null", the chain stops quietly.
        if (nuatm == null || "null".equals(nuatm) || TextUtils.isEmpty(nuatm)) {
            return;
        }
        StringBuilder uatmFavoritesSBuilder = new StringBuilder();
        String uatmFavoritesSub = "pageno=%1$d&pagesize=%2$d&type=%3$d&fields=%4$s&appid=%5$s&usertoken=%6$s";
        String uatmFavoritesUrl = CommonUtil.getBaseFormatUrl(nuatm.replace("%", "%%"), uatmFavoritesSub);
        // Requests page 1 with up to MENU_NUMBER (25) folders, type -1 and only the title, id and
        // type fields. Folders beyond the first 25 are never matched to categories.
        uatmFavoritesSBuilder.append(String.format(uatmFavoritesUrl, 1, MENU_NUMBER, -1, "favorites_title,favorites_id,type", "YOUR_APP_ID", "%s"));
        mVolleyRequest.setRequestParams(mHandler, 47, uatmFavoritesSBuilder.toString(), TAG, null);
        mVolleyRequest.sendVolleyRequest();
    }

    /**
     * 获取收藏夹商品列表
     */
    private void getShoppingUatmFavoritesItem() {
        if (mMoreShoppingMenuDatas != null) {
            if (mIndexDB == null ) {
                mIndexDB = new IndexDB(getActivity());
            }
            String nuatm = mIndexDB.getValue("TbkUatmFavoritesItemUrl");
            if (nuatm == null || "null".equals(nuatm) || TextUtils.isEmpty(nuatm)) {
                return;
            }
            StringBuilder requestSBuilder = new StringBuilder();
            String requestItemString = "pageno=%1$d&pagesize=%2$d&adzone_id=%3$s&favorites_id=%4$d&fields=%5$s&appid=%6$s&usertoken=%7$s";
            String requestUrlString = CommonUtil.getBaseFormatUrl(nuatm.replace("%", "%%"), requestItemString);
            String[] splitStrings = null;
            String adzoneId = null;
            // The pid comes from the labels of the "more shopping" entry. Only a pid that splits
            // on '_' into exactly four parts is used, and its fourth part is the adzone id; for
            // example, p1_p2_p3_p4 gives p4.
            String pid = CommonUtil.getPid(mMoreShoppingMenuDatas.getLabels());
            if (pid != null && !TextUtils.isEmpty(pid)) {
                splitStrings = pid.split("_");
            }
            // A pid without four parts sends no request, so the product grid stays empty.
            if (splitStrings != null && splitStrings.length == 4) {
                adzoneId = splitStrings[3];
                int currentPage = 1;
                if (mTbkFavoritesItemList != null && mTbkFavoritesItemList.size() != 0) {
                    // Page numbers start at 1 and follow from the loaded count: 0 items gives page
                    // 1, 40 gives 3, and 35 gives 35/20 + 1 = 2.
                    currentPage = mTbkFavoritesItemList.size() / PAGE_NUMBER + 1;
                }
                requestSBuilder.append(String.format(requestUrlString, currentPage, PAGE_NUMBER, adzoneId, mMoreShoppingMenuDatas.getFavorites_id(), "num_iid,title,pict_url,small_images,reserve_price,zk_final_price,user_type,provcity,item_url,seller_id,volume,nick,shop_title,zk_final_price_wap,event_start_time,event_end_time,tk_rate,status,type", "YOUR_APP_ID", "%s"));
                mVolleyRequest.setRequestParams(mHandler, 48, requestSBuilder.toString(), TAG, null);
                mVolleyRequest.sendVolleyRequest();
            }
        }
    }

    /**
     * 初始化子项
     */
    private void initShoppingMenuData() {
        // The menu list is rebuilt on each call. mMoreShoppingMenuDatas is only overwritten, so an
        // earlier value stays when no folder matches the "more shopping" name.
        if (mCategoryDataList != null && mCategoryDataList.size() > 0 && mTbkFavoritesList != null && mTbkFavoritesList.size() > 0) {
            mShoppingMenuDatasList = new ArrayList<ShoppingMenuDatas>();
            for (int i = 0; i < mTbkFavoritesList.size(); i++) {
                for (int j = 0; j < mCategoryDataList.size(); j++) {
                    // Folders and categories are paired by exact, case-sensitive title. The break
                    // keeps only the first matching category, and folders with no match are
                    // dropped. Menu order follows folder order.
                    if (mTbkFavoritesList.get(i).getFavorites_title().equals(mCategoryDataList.get(j).getName())) {
                        // 组合实体类
                        if (mTbkFavoritesList.get(i).getFavorites_title().equals(getResources().getString(R.string.more_shopping))) {
                            // The folder whose title equals the "more shopping" string is kept out
                            // of the menu. Its favorites id and labels drive the product grid and
                            // the pid for trade pages.
                            mMoreShoppingMenuDatas = getShoppingMenuDatas(mCategoryDataList.get(j), mTbkFavoritesList.get(i));
                            // 给mMoreShoppingMenuDatas 赋值

                        } else {
                            mShoppingMenuDatasList.add(getShoppingMenuDatas(mCategoryDataList.get(j), mTbkFavoritesList.get(i)));
                        }
                        break;
                    }
                }
            }
        }
    }



    /**
     * 由分类信息和收藏夹信息组合购物菜单
     * @param categoryDatas
     * @param tbkFavorites
     * @return
     */
    private ShoppingMenuDatas getShoppingMenuDatas(CategoryDatas categoryDatas, TbkFavorites tbkFavorites) {
        // Copies every category field into a new menu entry, then adds the two folder fields it
        // needs for item requests.
        ShoppingMenuDatas shoppingMenuDatas = new ShoppingMenuDatas();
        shoppingMenuDatas.setId(categoryDatas.getId());
        shoppingMenuDatas.setName(categoryDatas.getName());
        shoppingMenuDatas.setPoster(categoryDatas.getPoster());
        shoppingMenuDatas.setLogo(categoryDatas.getLogo());
        shoppingMenuDatas.setImgDirection(categoryDatas.getImgDirection());
        shoppingMenuDatas.setListplay(categoryDatas.getListplay());
        shoppingMenuDatas.setShowtype(categoryDatas.getShowtype());
        shoppingMenuDatas.setUitemplate(categoryDatas.getUitemplate());
        shoppingMenuDatas.setDefaultflag(categoryDatas.getDefaultflag());
        shoppingMenuDatas.setCode(categoryDatas.getCode());
        shoppingMenuDatas.setProgramsum(categoryDatas.getProgramsum());
        shoppingMenuDatas.setHpbcUrl(categoryDatas.getHpbcUrl());
        shoppingMenuDatas.setSubCategoryUrl(categoryDatas.getSubCategoryUrl());
        shoppingMenuDatas.setProgramListUrl(categoryDatas.getProgramListUrl());
        shoppingMenuDatas.setGetMoreUrl(categoryDatas.getGetMoreUrl());
        shoppingMenuDatas.setProgramsAnDepisodesUrl(categoryDatas.getProgramsAnDepisodesUrl());
        shoppingMenuDatas.setType(categoryDatas.getType());
        shoppingMenuDatas.setCategoryType(categoryDatas.getCategoryType());
        shoppingMenuDatas.setTemplatecode(categoryDatas.getTemplatecode());
        shoppingMenuDatas.setLabels(categoryDatas.getLabels());

        // The folder's type goes into shopType, separate from the category's own type field set
        // above.
        shoppingMenuDatas.setShopType(tbkFavorites.getType());
        shoppingMenuDatas.setFavorites_id(tbkFavorites.getFavorites_id());
        return shoppingMenuDatas;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVolleyRequest != null) {
            // Both tags are cancelled, because recommendations use their own tag.
            mVolleyRequest.cancelVolleyRequest(TAG);
            mVolleyRequest.cancelVolleyRequest(RECOMMEND_TAG);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Setting the handler to null makes mCallback and onLoadMore ignore anything still in
            // flight.
            mHandler = null;
        }
        // Shuts down the trade SDK when this fragment is destroyed.
        AlibcTradeSDK.destory();
    }

    @Override
    public void TaoBaoClick(TbkFavoritesItem tbkFavoritesItem) {
        // Called by the grid adapter. It takes the same path as a tap on a grid item, but without
        // the network check or the 400 ms debounce.
        showShopDetail(tbkFavoritesItem);
    }

    /**
     * 展示商品详情
     * @param tbkFavoritesItem
     */
    public void showShopDetail(TbkFavoritesItem tbkFavoritesItem) {
        if (tbkFavoritesItem != null) {
            // Opens the detail page by the item's numeric id turned into a string.
            AlibcDetailPage alibcBasePage = new AlibcDetailPage("" + tbkFavoritesItem.getNum_iid());
            AlibcTaokeParams taoKeParams = new AlibcTaokeParams();
            //配置
            String pidString = CommonUtil.getPid(mMoreShoppingMenuDatas.getLabels());
            // The adzone stays an empty string when the pid does not split into four parts, so the
            // affiliate parameters below are still filled whenever a pid exists.
            String adzoneString = "";
            String[] splitStrings = null;
            if (pidString != null && !TextUtils.isEmpty(pidString)) {
                splitStrings = pidString.split("_");
            }
            if (splitStrings != null && splitStrings.length == 4) {
                adzoneString = splitStrings[3];
            }
            // Without a pid, null affiliate parameters are passed and the page opens without them.
            if (pidString != null && adzoneString != null) {
                taoKeParams.adzoneid = adzoneString;
                taoKeParams.pid = pidString;
                taoKeParams.subPid = pidString;
                taoKeParams.extraParams = new HashMap<String, String>();
                taoKeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");
            } else {
                taoKeParams = null;
            }
            // Success and failure callbacks take no action, so the fragment is not notified of
            // cart or payment results.
            AlibcTrade.show(getActivity(), alibcBasePage, alibcShowParams, taoKeParams, exParams, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    //成功
                    if (tradeResult.resultType.equals(AlibcResultType.TYPECART)){
                    }else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)){
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }

    /**
     * 展示淘宝联盟页面
     * @param shoppingDetailDatas
     */
    private void showUrl(ShoppingDetailDatas shoppingDetailDatas) {

        if (shoppingDetailDatas != null && shoppingDetailDatas.getFileurls() != null && shoppingDetailDatas.getFileurls().size() > 0) {
            // Only display format 3 is handled, using the first file URL. Other formats, or an
            // empty URL list, do nothing.
            if (3 == shoppingDetailDatas.getDisplayFormat()) {
                String uri = shoppingDetailDatas.getFileurls().get(0);
                AlibcTaokeParams taoKeParams = new AlibcTaokeParams();
                //配置
                String pidString = mMoreShoppingMenuDatas != null
                        ? CommonUtil.getPid(mMoreShoppingMenuDatas.getLabels()) : null;
                // Unlike showShopDetail, the adzone starts as null, so the pid is used only when
                // it splits into exactly four parts.
                String adzoneString = null;
                String[] splitStrings = null;
                if (pidString != null && !TextUtils.isEmpty(pidString)) {
                    splitStrings = pidString.split("_");
                }
                if (splitStrings != null && splitStrings.length == 4) {
                    adzoneString = splitStrings[3];
                }
                // Both values must be present, or null affiliate parameters are passed.
                if (pidString != null && adzoneString != null) {
                    taoKeParams.adzoneid = adzoneString;
                    taoKeParams.pid = pidString;
                    taoKeParams.subPid = pidString;
                    taoKeParams.extraParams = new HashMap<String, String>();
                    taoKeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");
                } else {
                    taoKeParams = null;
                }
                // Opens the URL as a generic trade page with the shared show options and extra
                // parameters.
                AlibcTrade.show(getActivity(), new AlibcPage(uri), alibcShowParams, taoKeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        //成功
                        if (tradeResult.resultType.equals(AlibcResultType.TYPECART)){
                        }else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)){
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
            }
        }
    }

}
