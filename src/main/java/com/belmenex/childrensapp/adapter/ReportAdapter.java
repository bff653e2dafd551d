package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.belmenex.childrensapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * 举报类型列表：每项一个复选框，勾选状态按位置保存。
 */
public class ReportAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<String> mTypeList = null;

	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private OnItemClickListener mListener = null;

	public ReportAdapter(Context context, List<String> typeList) {
		mTypeList = typeList;
		inflater = LayoutInflater.from(context);
		initCheckBoxState();
	}

	/**
	 * 清空所有勾选
	 */
	public void initCheckBoxState() {
		isSelected.clear();
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
		notifyDataSetChanged();
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mTypeList == null ? 0 : mTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.report_type_item, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.report_type_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb.setText(mTypeList.get(position));
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		final View itemView = convertView;
		// 复选框点击后已切换勾选，再把该项交给监听者
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemSelect(itemView, position, mTypeList.get(position));
				}
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public CheckBox cb;
	}

	public interface OnItemClickListener {
		void onItemSelect(View view, int position, String value);
	}
}
