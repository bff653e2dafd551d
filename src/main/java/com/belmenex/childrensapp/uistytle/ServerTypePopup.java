/*
 * Offers a choice between two server types in a list popup and reports the tapped entry through
 * ServerTypeListener. The constructor builds the entries from two string resources, tags each with
 * a numeric type, and binds them to a ListView through an inner adapter that reuses row views.
 * Outside touches do not close the popup, so the caller must dismiss it.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 选择服务器的列表
 * 
 */
public final class ServerTypePopup extends PopupWindow implements
		AdapterView.OnItemClickListener {

	/** 主体UI */
	private View contentView = null;
	/** 内容上下文环境 */
	private Context context = null;
	/** 容器 */
	private ListView listView = null;
	/** 服务器数据总数 */
	private List<ServerType> serverTypes = null;

	public ServerTypePopup(Activity context) {
		this.context = context;

		/** 初始化整个View组件 */
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.server_type_popup, null);
		this.setContentView(contentView);

		this.setFocusable(true);
		// With outside touches off, taps outside the popup do not close it; because it is
		// focusable with a background set, the back key still can.
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new BitmapDrawable());

		serverTypes = buildServerTypes(this.context);
		listView = (ListView) contentView.findViewById(R.id.server_type_listview);
		listView.setAdapter(new ServerTypeAdapter(this.context, serverTypes));
		listView.setOnItemClickListener(this);
	}

	/**
	 * The type is derived by comparing each label with the normal-server string: a match gives 0,
	 * anything else gives 1. With distinct resource strings the result is normal server as 0 and
	 * test server as 1; if both strings were equal, both entries would get 0.
	 */
	private List<ServerTypePopup.ServerType> buildServerTypes(Context mContext) {
		String[] items = { mContext.getResources().getString(
				R.string.normal_server),
				mContext.getResources().getString(R.string.test_server), };
		List<ServerType> dataLists = new ArrayList<ServerType>();
		ServerType serverType;
		int length = items.length;
		for (int i = 0; i < length; i++) {
			serverType = new ServerType();
			if (items[i].equals(context.getResources().getString(
					R.string.normal_server))) {
				serverType.type = 0;
			} else {
				serverType.type = 1;
			}
			serverType.name = items[i];

			dataLists.add(serverType);
		}

		return dataLists;
	}

	/***
	 * 
	 * <具体的子项UI>
	 */
	private final class ServerTypeAdapter extends BaseAdapter {
		private Context context = null;
		private List<ServerType> serverTypes = null;
		private LayoutInflater inflater = null;

		public ServerTypeAdapter(Context context, List<ServerType> serverTypes) {
			this.context = context;
			this.serverTypes = serverTypes;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return serverTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return serverTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the list offers no recycled view; recycled rows carry
			// their ViewHolder as a tag, so only the text is rebound.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.server_type_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.server_type_item_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ServerTypePopup.ServerType serverType = (ServerTypePopup.ServerType) getItem(position);
			holder.nameText.setText(serverType.name);
			return convertView;
		}

		/**
		 * A single holder field is shared across getView calls; it is reassigned at the start of
		 * each call and used only within it.
		 */
		private ViewHolder holder = null;

		final class ViewHolder {
			TextView nameText = null;
		}
	}

	/***
	 * 
	 * <内置实体ServerType>
	 */
	public final class ServerType {
		public int type = 0;
		String name = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener must be assigned before a row is tapped, since it is called directly. It
		// receives the ServerType object held in the list itself.
		listener.onServerTypeSelected(serverTypes.get(position));
	}

	/** 服务切换到其它服务器的入口回调 */
	public ServerTypeListener listener = null;

	/***
	 * 
	 * <内置的切换的event交互方法>
	 */
	public interface ServerTypeListener {
		/**
		 * 告诉外界哪种服务器被抉择
		 * 
		 * @param type
		 */
		public void onServerTypeSelected(ServerType type);
	}
}
