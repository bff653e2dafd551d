/*
 * Shows a paged grid of goods for one shopping menu entry and opens a chosen item through the
 * Alibaba Baichuan trade SDK. onCreate wires the views, reads the ShoppingMenuDatas extra and
 * fires the first request. The request URL is built from a template stored in IndexDB plus a PID
 * taken from the menu labels. The Volley response comes back on a WeakHandler, whose callback
 * appends items to mTbkFavoritesItemList and refreshes the adapter. Pull-to-refresh asks for the
 * next page until the list holds mTotalNum items, and onDestroy drops pending messages and cancels
 * requests tagged with TAG.
 */
package com.belmenex.childrensapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.GoodsInfoAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.shopping.ShoppingMenuDatas;
import com.belmenex.childrensapp.datas.shopping.ShoppingResultObj;
import com.belmenex.childrensapp.datas.shopping.TbkFavoritesItem;
import com.belmenex.childrensapp.datas.shopping.TbkUatmFavoritesItemDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.JsonConverter;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.WeakHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingSecondActivity extends BaseStatusBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GoodsInfoAdapter.OnTaoBaoClickListener, Constans, PullToRefreshBase.OnRefreshListener {

    public static final String SHOPPING_MENU_DATA_INTENT = "shoppingMenuData";

    private static final String TAG = ShoppingSecondActivity.class.getSimpleName();
    /**
     * Page size sent as pagesize and also used to work out the next page number from the list
     * length.
     */
    private static final int PAGE_NUMBER = 20;

    /**
     * Total reported by the server; it stays 0 until the first successful response, so onRefresh
     * loads nothing more before then.
     */
    private int mTotalNum = 0;

    /**
     * Delivers request results to mCallback; it is set to null in onDestroy, which makes the
     * callback ignore late messages.
     */
    private WeakHandler mHandler = null;
    /**
     * 网络请求类
     */
    private VolleyRequest mVolleyRequest = null;
    /**
     * 自定义Toast
     */
    private ChildToast mChildToast = null;

    /*控件*/
    private ImageView mShopSecondBackImage = null;                  //返回第一个栏目类目按钮
    private TextView mShopSecondTitleText = null;                   //商品标题
    private PullToRefreshGridView mShopSecondGridView = null;       //商品展示表格控件
    private GoodsInfoAdapter mGoodsInfoAdapter = null;//商品数据适配器
    private List<TbkFavoritesItem> mTbkFavoritesItemList = null;//商品数据集合

    /**
     * 淘宝高佣转链接口数据字段Bean
     */
    private TbkUatmFavoritesItemDatas mTbkUatmFavoritesItemDatas = null;
    /**
     * 栏目和类目
     */
    private ShoppingMenuDatas mShoppingMenuDatas = null;

    /**
     * 百川商业联盟配置参数
     */
    private AlibcShowParams alibcShowParams = null;
    /**
     * 附加参数
     */
    private Map<String, String> exParams = null;

    private IndexDB mIndexDB = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_second);
        // initView must run before initData, because initData writes the title into
        // mShopSecondTitleText and sets the adapter on the grid, both of which are found in
        // initView.
        initView();
        initData();
        initEvent();
        getShoppingUatmFavoritesItem();
    }

    private void initView(){
        mHandler = new WeakHandler(mCallback);
        mChildToast = new ChildToast(ShoppingSecondActivity.this);
        mVolleyRequest = new VolleyRequest(getApplicationContext());
        mIndexDB = new IndexDB(ShoppingSecondActivity.this);

        mShopSecondBackImage = (ImageView) findViewById(R.id.shop_second_back);
        mShopSecondTitleText = (TextView) findViewById(R.id.shop_title_text);
        mShopSecondGridView = (PullToRefreshGridView) findViewById(R.id.shop_second_refresh_gridView);

        int statusHeight = ScreenUtils.getBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, statusHeight, 0, 0);
        mShopSecondBackImage.setLayoutParams(layoutParams);
    }

    private void initData(){
        exParams = new HashMap<String, String>();
        exParams.put("isv_code", "appisvcode");

        // Display options shared by every AlibcTrade.show call on this screen.
        alibcShowParams = new AlibcShowParams(OpenType.Native, false);

        // When the extra is missing, the title is left unchanged and getShoppingUatmFavoritesItem
        // sends no request.
        mShoppingMenuDatas = (ShoppingMenuDatas)getIntent().getSerializableExtra(SHOPPING_MENU_DATA_INTENT);
        if(mShoppingMenuDatas != null){
            mShopSecondTitleText.setText(mShoppingMenuDatas.getName());
        }

        mTbkFavoritesItemList = new ArrayList<TbkFavoritesItem>();
        mGoodsInfoAdapter = new GoodsInfoAdapter(ShoppingSecondActivity.this, mTbkFavoritesItemList,
                R.layout.goods_detail_item);

        mShopSecondGridView.setAdapter(mGoodsInfoAdapter);
    }

    private void initEvent(){
        mShopSecondBackImage.setOnClickListener(this);
        mShopSecondGridView.setOnItemClickListener(this);
        mShopSecondGridView.setOnRefreshListener(this);
        mGoodsInfoAdapter.setOnTaoBaoClickListener(this);
    }

    private void getShoppingUatmFavoritesItem(){
        if(mShoppingMenuDatas != null){
            if(mIndexDB == null){
                mIndexDB = new IndexDB(ShoppingSecondActivity.this);
            }
            // The base request URL is read from the local IndexDB store; if it is missing, empty
            // or the literal text "null", no request is made.
            String favoritesRequestUrl = mIndexDB.getValue("TbkUatmFavoritesItemUrl");

            if(favoritesRequestUrl == null || "null".equals(favoritesRequestUrl) || TextUtils.isEmpty(favoritesRequestUrl)){
                return;
            }

            // Each percent sign in the stored URL is doubled so that, once it becomes part of the
            // format string, String.format reads it as a literal percent sign rather than as a
            // format specifier.
            String baseFormatUrl = CommonUtil.
                    getBaseFormatUrl(favoritesRequestUrl.replace("%", "%%"),
                            "pageno=%1$d&pagesize=%2$d&adzone_id=%3$s&favorites_id=%4$d&fields=%5$s&appid=%6$s&usertoken=%7$s");

            String requestUrl = null;
            // The PID must split on underscores into exactly four parts; the fourth part becomes
            // adzone_id. For example, "a_b_c_d" gives "d". Any other shape sends no request.
            String pid = CommonUtil.getPid(mShoppingMenuDatas.getLabels());
            String[] pidString = null;

            if(pid == null || TextUtils.isEmpty(pid)){
                //Nothing
            }else {
                pidString = pid.split("_");
            }

            if(pidString != null && pidString.length == 4){
                int currentPage = 1;

                if(mTbkFavoritesItemList == null){
                    currentPage = 1;
                    mTbkFavoritesItemList = new ArrayList<TbkFavoritesItem>();
                }else {
                    // Pages are 1-based and derived from how many items are already held: 0 items
                    // gives page 1, and 40 items gives 40/20+1 = 3.
                    currentPage = (mTbkFavoritesItemList.size()/PAGE_NUMBER) + 1;
                }

                // Arguments follow the numbered slots of the template: page, page size, adzone id,
                // favorites id, field list, app id, and a literal "%s" that is written into the
                // usertoken slot.
                requestUrl = String.format(baseFormatUrl, currentPage, PAGE_NUMBER, pidString[3], mShoppingMenuDatas.getFavorites_id(),
                        "num_iid,title,pict_url,small_images,reserve_price,zk_final_price,user_type,provcity,item_url,seller_id,volume,nick,shop_title,zk_final_price_wap,event_start_time,event_end_time,tk_rate,status,type",
                        "YOUR_TBK_APP_ID", "%s");

                // The response is posted to mHandler with message code 48, which is the code
                // mCallback handles; results are tagged with TAG so onDestroy can cancel them.
                mVolleyRequest.setRequestParams(mHandler, 48,
                        requestUrl, TAG, null);
                mVolleyRequest.sendVolleyRequest();
            }
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroy has cleared the handler, any late message is reported as unhandled
            // and touches no views.
            if(mHandler == null){
                return false;
            }

            switch (msg.what){
                case 48:
                    if(mShopSecondGridView != null){
                        // The pull indicator is stopped before the result is checked, so it also
                        // stops when the request failed or returned nothing.
                        mShopSecondGridView.onRefreshComplete();
                    }

                    RequestParamater requestParamater = (RequestParamater) msg.obj;
                    // The grid is refreshed only when new items were actually appended.
                    if(updateGoodsInfoList(requestParamater)){
                        refreshGridView();
                    }
                    break;
            }
            return true;
        }
    };

    private boolean updateGoodsInfoList(RequestParamater requestParamater){
        boolean updateNewComplete = false;

        // Any status other than request_success leaves the list untouched and returns false.
        if("request_success".equals(requestParamater.getmRequestStatus())){
            ShoppingResultObj shoppingResultObj = JsonConverter.getShoppingResultObj(requestParamater.getmRequestResult());

            if(shoppingResultObj != null && shoppingResultObj.getResultObj() != null){
                mTbkUatmFavoritesItemDatas = JsonConverter.getTbkUatmFavoritesItemDatas(shoppingResultObj.getResultObj());
                if(mTbkUatmFavoritesItemDatas != null && mTbkUatmFavoritesItemDatas.getTotal_results() > 0
                        && mTbkUatmFavoritesItemDatas.getResults() != null && mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item() != null){
                    // Items from the response are appended, never replacing earlier pages, so the
                    // list grows page by page toward this total.
                    mTotalNum = mTbkUatmFavoritesItemDatas.getTotal_results();
                    for(int i = 0; i < mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item().size(); ++i){
                        mTbkFavoritesItemList.add(mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item().get(i));
                    }

                    // Once the list holds every item the server reports, the footer labels all
                    // switch to the no_more_resource text. For example, 60 items after three pages
                    // of 20 with a total of 60.
                    if(mTbkFavoritesItemList.size() == mTotalNum){
                        mShopSecondGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                        mShopSecondGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                        mShopSecondGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
                    }
                    updateNewComplete = true;
                }else if(mTbkUatmFavoritesItemDatas != null && mTbkUatmFavoritesItemDatas.getResults() != null
                        && mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item() != null
                        && mTbkUatmFavoritesItemDatas.getResults().getUatm_tbk_item().size() == 0){
                    // An empty item list shows the same no-more text but returns false, so the
                    // grid is not refreshed.
                    mShopSecondGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                    mShopSecondGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                    mShopSecondGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
                }
            }
        }
        return updateNewComplete;
    }

    private void refreshGridView(){
        // The adapter is normally created in initData, so this branch only runs if it is missing;
        // otherwise the adapter receives the grown list.
        if(mGoodsInfoAdapter == null){
            mGoodsInfoAdapter = new GoodsInfoAdapter(ShoppingSecondActivity.this,
                    mTbkFavoritesItemList, R.layout.goods_detail_item);
            mShopSecondGridView.setAdapter(mGoodsInfoAdapter);
        }else {
            mGoodsInfoAdapter.notifyNewData(mTbkFavoritesItemList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_second_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trade page is not opened without a network connection; a toast is shown instead.
        if (!NetworkUtil.checkNetState(ShoppingSecondActivity.this)) {
            mChildToast.ShowToast(R.string.network_invalid);
        } else {
            // The position is checked against the list size before the item is read.
            if (mTbkFavoritesItemList != null && mTbkFavoritesItemList.size() > position) {
                showShopDetail(mTbkFavoritesItemList.get(position));
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull loads another page only while fewer items are held than the server total;
        // otherwise the indicator is stopped at once so it does not spin.
        if(mTbkFavoritesItemList != null && mTbkFavoritesItemList.size() < mTotalNum){
            getShoppingUatmFavoritesItem();
        }else {
            mShopSecondGridView.onRefreshComplete();
        }
    }

    @Override
    public void TaoBaoClick(TbkFavoritesItem tbkFavoritesItem) {
        showShopDetail(tbkFavoritesItem);
    }

    public void showShopDetail(TbkFavoritesItem tbkFavoritesItem){
        if(tbkFavoritesItem != null){
            // The item id is turned into a string to name the detail page.
            AlibcDetailPage page = new AlibcDetailPage(tbkFavoritesItem.getNum_iid() + "");

            //拼装淘客参数，adzoneid取自PID的第四段
            AlibcTaokeParams taokeParams = new AlibcTaokeParams();
            String pid = CommonUtil.getPid(mShoppingMenuDatas.getLabels());

            String adzoneId = "";
            String[] pidString = null;

            if(pid == null || TextUtils.isEmpty(pid)){
                //Nothing
            }else {
                pidString = pid.split("_");
            }

            // adzoneId keeps its empty default unless the PID has exactly four parts, in which
            // case the fourth part is used, as in the request URL.
            if(pidString != null && pidString.length == 4){
                adzoneId = pidString[3];
            }

            // adzoneId is never null here, so taoke params are sent whenever a PID was found, with
            // the full PID used as both pid and subPid.
            if(pid != null && adzoneId != null){
                taokeParams.adzoneid = adzoneId;
                taokeParams.pid = pid;
                taokeParams.subPid = pid;

                taokeParams.extraParams = new HashMap<String, String>();
                taokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APP_KEY");
            }else {
                // Without a PID the page is opened with no taoke params.
                taokeParams = null;
            }

            // Opens the item detail page with the shared display options and exParams; both result
            // callbacks take no action.
            AlibcTrade.show(ShoppingSecondActivity.this, page, alibcShowParams, taokeParams, exParams, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    //交易成功
                    if(tradeResult.resultType.equals(AlibcResultType.TYPECART)){
                        //加入购物车

                    } else if(tradeResult.resultType.equals(AlibcResultType.TYPEPAY)){
                        //支付成功

                    }
                }
                @Override
                public void onFailure(int code, String msg) {
                    //失败
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brightness and page tracking are set on every resume; the tracking calls are paired with
        // the matching end and pause calls in onPause.
        ScreenUtils.setScreenBrightness(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null){
            // Removing all callbacks and messages and then clearing the field stops queued results
            // from reaching views after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mVolleyRequest != null) {
            // Cancels any request still in flight that was tagged with this screen's TAG.
            mVolleyRequest.cancelVolleyRequest(TAG);
        }

        // Releases the Baichuan trade SDK when this screen is destroyed.
        AlibcTradeSDK.destory();
    }
}
