/*
 * Shows a single detail image URL in a pull-to-refresh grid through a ListViewAdater. The host
 * stores the URL with initFragmentData, and onActivityCreated hands the grid to the callback and
 * then binds it.
 */
package com.belmenex.childrensapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.ListViewAdater;
import com.belmenex.childrensapp.common.Constans;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class DetailFragment extends Fragment implements Constans {

    public static final String TAG = DetailFragment.class.getSimpleName();
    private View view = null;
    private PullToRefreshGridView mListView = null;
    private ListViewAdater mAdapter = null;

    private DetailFragmentCallBack mCallBack = null;

    private String mDetailImg = null;

    /**
     * Only stores the URL, which is read in onActivityCreated, so call this before the activity is
     * created.
     */
    public void initFragmentData(String detailImg){

        mDetailImg = detailImg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_detail, container, false);
        mListView = (PullToRefreshGridView) view.findViewById(R.id.image_list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mCallBack!=null){
            mCallBack.getDetailFragmentView(mListView);
        }
        updateDetail();
    }

    /**
     * The first call creates the adapter; later calls only replace its URL and redraw.
     */
    private void updateDetail() {
        if (mAdapter == null) {
            mAdapter = new ListViewAdater(getActivity(), mDetailImg);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setImageUrl(mDetailImg);
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface DetailFragmentCallBack {

         void getDetailFragmentView(PullToRefreshGridView pullToRefreshGridView);
    }

    /**
     * Must be set before onActivityCreated, otherwise the grid is never handed over.
     */
    public void setDetailFragmentCallBack(DetailFragmentCallBack callBack){

        mCallBack = callBack;
    }
}
