/*
 * Renders a series' episodes with a numbered title, duration, listen count, download icon and a
 * play indicator. The download icon can show as downloaded only when the stored login way is 4. In
 * that case it checks, in order, the all-added flag, the last single added id, and the
 * AudioDownloads database. Callers push state through setIsAllDownload and setIsSingleDownload,
 * which refresh the list, and through setPlayStatus, which does not. Add and download taps are
 * passed on with the row's SeriesList.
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

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.SpTools;
import com.belmenex.childrensapp.util.TimeUtil;

import java.util.List;

public class CompilationAdapter extends BaseAdapter implements Constans {

	private Context mContext = null;
	private List<SeriesList> mDataList = null;
	private LayoutInflater inflater = null;
	/**
	 * One holder field is reused and reassigned on every getView call.
	 */
	private ViewHolder viewHolder = null;
	private OnDownloadClickListener mDownloadListener = null;
	private boolean mIsAllAdd = false;
	private boolean mIsAdd = false;
	private int mProId = 0;
	private DownloadDb mDownloadDB = null;
	private int mCurrentPlayId = 0;
	private boolean mIsPlaying = false;
	/**
	 * Read once in the constructor; a preference change after construction is not seen.
	 */
	private int mLoginWay = 1;

	public CompilationAdapter(Context context, List<SeriesList> list) {
		mContext = context;
		mDataList = list;
		inflater = LayoutInflater.from(mContext);
		// The field is still null here, so a database is always created.
		if (mDownloadDB == null) {
			mDownloadDB = new DownloadDb(context, "AudioDownloads");
		}
		mLoginWay = SpTools.getInt(context, "loginWay", 1);
	}

	public void setData(List<SeriesList> list) {
		// Does not notify; the caller must refresh the list.
		mDataList = list;
	}

	public void setIsAllDownload(boolean isAllAdd) {
		mIsAllAdd = isAllAdd;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows change only on the next refresh.
	 */
	public void setPlayStatus(int id,boolean status){
		mCurrentPlayId = id;
		mIsPlaying = status;
	}

	public void setIsSingleDownload(int id, boolean isAdd) {
		// Only one id is remembered; a second call replaces the first.
		mIsAdd = isAdd;
		mProId = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_compilation_item,
					null);
			viewHolder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mListenerTextView = (TextView) convertView
					.findViewById(R.id.tv_listen_num);
			viewHolder.mTvTotalTime = (TextView) convertView
					.findViewById(R.id.tv_total_time);
			viewHolder.mIvDownload = (ImageView) convertView
					.findViewById(R.id.iv_download);
			viewHolder.mPlay = (VolumeView) convertView
					.findViewById(R.id.iv_compilation_play_view);
			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_compilation_play);
			viewHolder.mdownloadLayout = (LinearLayout) convertView.findViewById(R.id.layout_download);
			viewHolder.mAddLayout = (LinearLayout) convertView.findViewById(R.id.layout_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SeriesList data = mDataList.get(position);
		if(mLoginWay == 4){
		if(mIsAllAdd){
			viewHolder.mIvDownload.setImageResource(R.mipmap.button_downloaded);
		}else{
			if(mDownloadDB != null){
				// The freshly added id wins before the database lookup, so the row shows as
				// downloaded at once.
				if(mProId == data.getId() && mIsAdd == true){
					viewHolder.mIvDownload.setImageResource(R.mipmap.button_downloaded);
				}else{
					if(mDownloadDB.isExistById(data.getId())){
						viewHolder.mIvDownload.setImageResource(R.mipmap.button_downloaded);
					}else{
						viewHolder.mIvDownload.setImageResource(R.mipmap.button_download);
					}
				}
			}else{
				viewHolder.mIvDownload.setImageResource(R.mipmap.button_download);
			}
			
		}
		}else{
			viewHolder.mIvDownload.setImageResource(R.mipmap.button_download);
		}

		// Pads the number to the digit count of the list size. With 150 rows, "7" becomes "007-";
		// with 12 rows, "07-"; with 5 rows, "7-". A non-numeric number makes parseInt throw.
		String num = ""; // 序号
		if (data.getNumber() != null && !data.getNumber().equals("null")
				&& !TextUtils.isEmpty(data.getNumber())) {
			if (getCount() >= 1000) {
				num = String.format("%04d",
						Integer.parseInt(data.getNumber().trim()))
						+ "-";
			} else if (getCount() >= 100) {
				num = String.format("%03d",
						Integer.parseInt(data.getNumber().trim()))
						+ "-";
			} else if (getCount() >= 10) {
				num = String.format("%02d",
						Integer.parseInt(data.getNumber().trim()))
						+ "-";
			} else {
				num = data.getNumber() + "-";
			}
		} else {
			// A null number falls back to position + 1, so position 0 gives "1-". An empty or
			// literal "null" string is shown as-is before the dash.
			if (data.getNumber() == null) {
				num = position + 1 + "-";
			} else {
				num = data.getNumber() + "-";
			}
		}
		viewHolder.mTvTitle.setText(num + data.getName());
		// Duration is a seconds string; empty or "0" hides the field, and a non-numeric value
		// makes parseLong throw.
		if (data.getDuration() != null
				&& !TextUtils.isEmpty(data.getDuration())
				&& !data.getDuration().equals("0")) {
			viewHolder.mTvTotalTime.setVisibility(View.VISIBLE);
			long time = Long.parseLong(data.getDuration());
			String totalTime = TimeUtil.secondToTimeFormat(time);
			viewHolder.mTvTotalTime.setText(totalTime);
		} else {
			viewHolder.mTvTotalTime.setVisibility(View.GONE);
		}

		// 收听次数大于99999
		int playCount = data.getPlaycount();
		// 处理播放次数显示问题
		String play = "";
		// Example: 123456 becomes "12.35" plus the play_count string, while 99999 is shown raw.
		// The format uses the default locale, so the decimal separator can vary.
		if(playCount > 99999){
			play = String.format("%.2f", playCount / 10000.0) + mContext.getResources().getString(R.string.play_count);
			
		}else{
			play = "" + playCount;
		}
		viewHolder.mListenerTextView.setText(play);
		
		// Listeners are set again on every bind, so recycled rows report their current position.
		viewHolder.mAddLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDownloadListener != null){
					mDownloadListener.onAddClick(v, mDataList.get(position));
				}
			}
		});
		
		viewHolder.mdownloadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDownloadListener != null){
					mDownloadListener.onDownloadClick(v, mDataList.get(position));
				}
			}
		});
		
		// The row whose id matches mCurrentPlayId shows the indicator, animated only while
		// playing; every other row hides it.
		if(mCurrentPlayId == mDataList.get(position).getId() && mIsPlaying){
			viewHolder.linearLayout.setVisibility(View.VISIBLE);
			viewHolder.mPlay.setVisibility(View.VISIBLE);
			viewHolder.mPlay.setPlaying(true);
		}else if(mCurrentPlayId == mDataList.get(position).getId() && mIsPlaying == false){
			viewHolder.linearLayout.setVisibility(View.VISIBLE);
			viewHolder.mPlay.setVisibility(View.VISIBLE);
			viewHolder.mPlay.setPlaying(false);
		}else{
			viewHolder.linearLayout.setVisibility(View.GONE);
			viewHolder.mPlay.setVisibility(View.GONE);
			viewHolder.mPlay.setPlaying(false);
		}

		return convertView;
	}
	
	public void setOnDownloadClickListener(OnDownloadClickListener listener){
		mDownloadListener = listener;
	}

	public interface OnDownloadClickListener{
		public void onAddClick(View v, SeriesList data);
		public void onDownloadClick(View v, SeriesList data);
	}

	class ViewHolder {
		TextView mTvTitle = null; // 标题
		TextView mTvTotalTime = null; // 总时间
		TextView mListenerTextView = null;// 收听人数
		ImageView mIvDownload = null; // 下载
		VolumeView mPlay = null; // 播放
		LinearLayout linearLayout = null;
		LinearLayout mdownloadLayout = null;
		LinearLayout mAddLayout = null;
	}
}
