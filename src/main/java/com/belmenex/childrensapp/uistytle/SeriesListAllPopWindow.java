/*
 * Lists every series in a grid inside a bottom popup that is as wide as the screen and as high as
 * its content. A grid tap is accepted only when the network check passes and more than 400 ms have
 * gone by since the last accepted tap. An accepted tap highlights that cell through the adapter
 * and then hands the position and its SeriesList entry to the registered OnItemClickListener.
 * Tapping the dismiss layout, tapping outside or pressing back closes the popup; the host opens it
 * with showPopupWindow.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesGridViewAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.NetworkUtil;

import java.util.List;

/**
 * 专辑所有分类的弹框
 * 
 */
public class SeriesListAllPopWindow extends PopupWindow implements Constans, View.OnClickListener {

	/**
	 * 存储转化后的view对象
	 */
	private View convertView = null;

	private Context mContext = null;

	/**
	 * 专辑的列表
	 */
	private List<SeriesList> mSeriesList = null;

	/**
	 * 父控件的view对象
	 */
	private View mParentView = null;

	/**
	 * 提示的弹出框
	 */
	private ChildToast mChildToast = null;

	/**
	 * 分类的列表
	 */
	private GridView mGridView = null;

	/**
	 * 频道数据适配器
	 */
	private SeriesGridViewAdapter mAdapter = null;

	/**
	 * 消失弹框的图片
	 */
	private ImageView mDismissImg = null;

	/**
	 * 消失弹框的布局
	 */
	private RelativeLayout mDissmissLayout = null;

	private OnItemClickListener mOnItemClickListener = null;

	/**
	 * The time of the last accepted grid tap; taps within CLICK_TIME of it are ignored.
	 */
	private long mLastClictTime = 0l;

	/**
	 * 点击时间间隔
	 */
	private static final int CLICK_TIME = 400;
	

	/**
	 * The grid listener reads items from the list passed in here, and the adapter starts with
	 * position 0 marked as current.
	 */
	public SeriesListAllPopWindow(Context context, View parent, List<SeriesList> list) {
		mContext = context;
		mParentView = parent;
		mSeriesList = list;
		mChildToast = new ChildToast(context);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 转化获得view对象
		convertView = inflater.inflate(R.layout.series_all_window_layout, null);
		setContentView(convertView);
		// 设置部件在界面中的宽度
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置部件的高度为自适应内容
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Focusable and outside-touchable, together with the transparent background, let an
		// outside tap or the back key close the popup.
		setAnimationStyle(R.style.enterBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		mGridView = (GridView) convertView.findViewById(R.id.series_gridview);
		mDismissImg = (ImageView) convertView.findViewById(R.id.img_dismiss);
		mDissmissLayout = (RelativeLayout) convertView.findViewById(R.id.layout_dismiss);
		mAdapter = new SeriesGridViewAdapter(context, mSeriesList, 0);
		mGridView.setAdapter(mAdapter);
		mDissmissLayout.setOnClickListener(this);
		// 设置gridview
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * item点击事件回调
			 * 
			 * @param parent
			 *            The AdapterView where the click happened.
			 * @param view
			 *            The view within the AdapterView that was clicked (this
			 *            will be a view provided by the adapter)
			 * @param position
			 *            The position of the view in the adapter.
			 * @param id
			 *            The row id of the item that was clicked.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the network check fails, the tap is dropped and the last-click time stays
				// the same, so the next tap is tested against the older time.
				if (NetworkUtil.checkNetState(mContext)) {
					long currentTime = System.currentTimeMillis();
					// Example: after an accepted tap at 1000 ms, a tap at 1300 ms is dropped (300
					// is not over 400) and one at 1500 ms is accepted.
					if (currentTime - mLastClictTime > CLICK_TIME) {
						mLastClictTime = currentTime;
						// The highlight moves before the listener is called, so the grid shows the
						// chosen series even if the host does nothing.
						notifySeriesListGridView(position);
						if (null != mOnItemClickListener) {
							// The item comes from the constructor's list, so the position must be
							// within that list.
							mOnItemClickListener.OnItemClick(view, position, list.get(position));
						}
					}
				}
			}
		});
	}

	/**
	 * 刷新列表
	 * 
	 * @param position
	 */
	public void notifySeriesListGridView(int position) {
		// Marks the position as current and redraws the grid, so only that cell is highlighted;
		// the host can also call this to sync the highlight.
		if (null != mAdapter) {
			mAdapter.setCurrentPosition(position);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		dismissWindow();
	}

	/**
	 * Without a listener, accepted taps still move the highlight but go no further.
	 */
	public void setmSeriesListClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	/**
	 * 展示窗口
	 */
	public void showPopupWindow() {
		// 显示窗口
		if (!isShowing()) {
			// The popup is placed at the bottom of the parent's window, and nothing happens if it
			// is already showing.
			showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 退出
	 */
	public void dismissWindow() {
		// The isShowing guard makes repeated dismiss calls harmless.
		if (isShowing()) {
			this.dismiss();
		}
	}

	/**
	 * 
	 * 列表的接口
	 * 
	 */
	public interface OnItemClickListener {

		/**
		 * 点击
		 */
		public void OnItemClick(View parent, int position, SeriesList SeriesList);
	}

}
