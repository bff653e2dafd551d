/*
 * Lists recorded works (RecordPageList), showing the recorder's avatar, nickname, record time,
 * play count and like state, and reuses row views through a ViewHolder. Avatars load through the
 * shared Volley ImageLoader into a CircleImageView that falls back to a lion icon. Taps on the
 * like area go to OnBookLikeClickListener with the row's record and position. The adapter does not
 * change the like state itself; a caller can push an updated list through
 * notifyDataSetChanged(List).
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.imageloader.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 类功能描述： 作品的适配器
 */

public class UserInfoAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Held by reference; null counts as empty for getCount and getItem, but getView indexes it
	 * without a null check.
	 */
	private List<RecordPageList> mRecordPageList = null;
	private LayoutInflater inflater = null;
	private OnBookLikeClickListener mBookLikeListener = null;
	private ImageLoader mImageLoader = null;

	public UserInfoAdapter(Context context, List<RecordPageList> list) {
		this.mContext = context;
		this.mRecordPageList = list;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = VolleyManager.getInstance(mContext).getmImageLoaer();
	}

	/**
	 * Overload of BaseAdapter's notifyDataSetChanged that first replaces the list, then triggers
	 * the normal redraw.
	 */
	public void notifyDataSetChanged(List<RecordPageList> list){
		this.mRecordPageList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecordPageList == null ? 0 : mRecordPageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no bounds check here: a position past the end throws
		// IndexOutOfBoundsException from List.get.
		return mRecordPageList == null ? null : mRecordPageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_info_item, null);
			holder.userIcon = (CircleImageView) convertView.findViewById(R.id.book_user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.book_user_name);
			holder.recordTime = (TextView) convertView.findViewById(R.id.book_record_time);
			holder.playCount = (TextView) convertView.findViewById(R.id.book_play_count);
			holder.likeImage = (ImageView) convertView.findViewById(R.id.book_like_image);
			holder.likeCount = (TextView) convertView.findViewById(R.id.book_like_count);
			holder.likeLinear = (LinearLayout) convertView.findViewById(R.id.book_like_linear);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null record skips all binding, so a recycled row keeps its old content while its like
		// listener is still replaced, now passing null.
		final RecordPageList record = mRecordPageList.get(position);
		if (record != null)
		{
			holder.userIcon.setDefaultImageResId(R.mipmap.icon_lion);
			holder.userIcon.setErrorImageResId(R.mipmap.icon_lion);
			String headImage = record.getAvatar();
			// The null test protects isContainChinese; the empty check that follows substitutes a
			// fixed URL so setImageUrl always gets a non-empty address.
			if (headImage != null && CommonUtil.isContainChinese(headImage)) {
				headImage = CommonUtil.charEncodeToUtf_8(headImage);
			}

			if (headImage == null || TextUtils.isEmpty(headImage)) {
				headImage = "http://test/test.jpg";
			}
			holder.userIcon.setImageUrl(headImage, mImageLoader);


			String nickName = record.getNickname();
			if ((nickName == null) || (TextUtils.isEmpty(nickName))) {
				nickName = mContext.getResources().getString(R.string.anonymous_user);
			}
			holder.userName.setText(nickName);

			holder.playCount.setText(String.valueOf(record.getPlayCount()));
			// The record date goes to Date(long) as epoch milliseconds and is shown as month/day
			// hour:minute without a year, in the device's default time zone.
			long time = mRecordPageList.get(position).getRecordDate();
			SimpleDateFormat  dateFormat =   new SimpleDateFormat("MM/dd HH:mm");
			String recordTime = dateFormat.format(new Date(time));
			holder.recordTime.setText(recordTime);
			holder.likeCount.setText(String.valueOf(record.getLikeCount()));

			// Only a getClicked() value of 1 shows the selected thumb icon; any other value shows
			// the plain one.
			if (record.getClicked() == 1){
				holder.likeImage.setImageResource(R.mipmap.book_icon_good_sel);
			}else {
				holder.likeImage.setImageResource(R.mipmap.book_icon_good);
			}
		}

		// The listener is set on every bind, so a recycled row reports the record and position it
		// currently shows.
		holder.likeLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBookLikeListener != null)
				{
					mBookLikeListener.onBookLikeClick(v, record, position);
				}
			}
		});

		return convertView;
	}

	public void setOnBookLikeClickListener(OnBookLikeClickListener listener){
		this.mBookLikeListener = listener;
	}

	public interface OnBookLikeClickListener{
		void onBookLikeClick(View v, RecordPageList data, final int position);
	}

	/**
	 * Caches the row's child views, looked up once when the row is inflated, so later binds skip
	 * findViewById.
	 */
	class ViewHolder {
		CircleImageView userIcon = null;
		TextView userName = null;
		TextView recordTime = null;
		TextView playCount = null;
		ImageView likeImage = null;
		TextView likeCount = null;
		LinearLayout likeLinear = null;
	}
}
