/*
 * Hosts the shop category screen. It reads the category data passed in the launching intent, moves
 * the back button below the status bar, and puts one ShopFragment into the fragment_content
 * container, handing it the same data. onCreate runs initData before initFragment, so the data has
 * been read by the time the fragment receives it.
 */
package com.belmenex.childrensapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.fragment.ShopFragment;
import com.belmenex.childrensapp.util.ScreenUtils;

public class ShoppingActivity extends BaseStatusBarActivity implements View.OnClickListener, Constans {

    private static final String TAG = ShoppingActivity.class.getSimpleName();
    /**
     * Intent extra key under which the launcher stores a serializable CategoryDatas; initData
     * reads it back with this same key.
     */
    public static final String SHOPPING_CATEGORY_DATA_INTENT = "shoppingCategoryData";

    /**
     * Stays null when the extra is missing, and is then handed to the fragment as null.
     */
    private CategoryDatas mCategoryDatas = null;

    /*Android控件*/
    private ImageView mBack = null;         //返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        initData();
        initView();
        initListener();
        initFragment();
    }

    private void initData(){
        mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra(SHOPPING_CATEGORY_DATA_INTENT);
    }

    private void initView(){
        mBack = (ImageView) findViewById(R.id.img_back);
        // The top margin equals the status bar height and the left margin is 30 pixels, so the
        // back button sits just under the status bar; these params replace whatever params the
        // button had from XML.
        int statusHeight = ScreenUtils.getBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, statusHeight, 0, 0);
        mBack.setLayoutParams(layoutParams);
    }

    private void initListener(){
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void initFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the framework restores the fragment added earlier under this tag, so it
        // is looked up first to avoid stacking a second copy in the container.
        ShopFragment restoredFragment = (ShopFragment) fragmentManager.findFragmentByTag("ShopFragment");
        if (restoredFragment != null) {
            // The restored fragment still receives the data read from the current intent.
            restoredFragment.initFragmentDatas(mCategoryDatas);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        ShopFragment shopFragment = new ShopFragment();
        shopFragment.initFragmentDatas(mCategoryDatas);
        transaction.add(R.id.fragment_content, shopFragment, "ShopFragment");

        // commitAllowingStateLoss does not throw if the activity state has already been saved, at
        // the cost that this add may be lost on a later restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
