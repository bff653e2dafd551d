/*
 * Drop-down list for choosing between the normal server and the test server. The constructor
 * builds two ServerTypeDatas entries from string resources and shows their names through the inner
 * ListViewAdapter. A tapped entry is forwarded to the OnServerTypeItemClickListener, which has to
 * be registered before the list can be tapped. Width and height are set only in
 * showServerTypeWindow. That method also closes the window if it is already open, so one control
 * can both open and close it.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务器窗口
 */
public class ServerTypeWindow extends PopupWindow implements OnItemClickListener {
	
	private View convertView				= null;
	private Context mContext				= null;
	private ListView mListView			= null;
	private List<ServerTypeDatas> mServerTypeDatasList	= null;
	private OnServerTypeItemClickListener serverTypeItemClickListener		= null;
	
	/**
	 * 回调接口
	 */
	public interface OnServerTypeItemClickListener {
		/***
		 * 
		 * @param view
		 * @param serverTypeDatas
		 */
		public void onServerTypeItemClick(final View view,  ServerTypeDatas serverTypeDatas);
	}
	
	/***
	 * 构造函数
	 * 
	 * @param context
	 */
	public ServerTypeWindow(Activity context) {
		mContext	= context;
		convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.server_type_popup, null);
		setContentView(convertView);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable()); 
		// mContext has to be set first, because getServerTypeDatas reads resources through it as
		// well as through its argument.
		mServerTypeDatasList	= getServerTypeDatas(mContext);
		mListView = (ListView) convertView.findViewById(R.id.server_type_listview);
		ListViewAdapter listViewAdapter	= new ListViewAdapter(mContext, mServerTypeDatasList);
		mListView.setAdapter(listViewAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Builds one entry per name in a fixed order, normal first, then test. The id comes from
	 * comparing the name with the normal server string: a match gets 0 and anything else gets 1.
	 * If both resources held the same text, both entries would get 0.
	 */
	private List<ServerTypeDatas> getServerTypeDatas(Context context) {
		String[] serverNameArray	= new String[] {context.getResources().getString(R.string.normal_server), context.getResources().getString(R.string.test_server)};
		List<ServerTypeDatas> list	= new ArrayList<ServerTypeDatas>();
		for (int i = 0; i < serverNameArray.length; i++) {
			ServerTypeDatas serverTypeDatas	= new ServerTypeDatas();
			if (serverNameArray[i].equals(mContext.getResources().getString(R.string.normal_server))) {
				serverTypeDatas.setId(0);
			} else {
				serverTypeDatas.setId(1);
			}
			serverTypeDatas.setName(serverNameArray[i]);
			list.add(serverTypeDatas);
		}
		return list;
	}
	

	/***
	 * show
	 * 
	 */
	public void showServerTypeWindow(final View parent, final int witdh, final int hight) {
		// A call made while the window is open closes it without applying the new size.
		if (!this.isShowing()) {
			this.setWidth(witdh);
			this.setHeight(hight);
			// Shown below the parent view, at the size given for this call.
			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
		
	}
	
	/***
	 * 隐藏
	 * 
	 */
	public void dismissServerTypeWindow() {
		if (isShowing()) {
			dismiss();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		// The position indexes mServerTypeDatasList directly, which matches the rows because the
		// adapter shows that same list in the same order.
		serverTypeItemClickListener.onServerTypeItemClick(view, mServerTypeDatasList.get(position));
	}
	
	/**
	 * 设置监听器
	 * 
	 * @param onServerTypeItemClickListener
	 */
	public void setOnServerTypeItemClickListener(
			OnServerTypeItemClickListener onServerTypeItemClickListener) {
		this.serverTypeItemClickListener = onServerTypeItemClickListener;
	}
	
	
	/**
	 * 数据源ID
	 */
	public class ServerTypeDatas  {
		/**
		 * 0 for the normal server, 1 for the test server, as set in getServerTypeDatas.
		 */
		int id	= 0;
		String name	= null;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
	
	
	/**
	 * listview adapter
	 */
	private class ListViewAdapter extends BaseAdapter {

		private Context context					= null;
		/**
		 * Reassigned on every getView call, so it only holds the row being bound at that moment.
		 */
		private Holder holder						= null;
		private List<ServerTypeDatas> mDatasList	= null;
		private LayoutInflater layoutInflater		= null;
		
		
		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param data
		 */
		public ListViewAdapter(Context context, List<ServerTypeDatas> data) {
			super();
			this.context	= context;
			this.mDatasList	= data;
			layoutInflater	= LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDatasList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatasList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions; nothing in this class changes the list after
			// construction.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its Holder as the tag, so only new rows are inflated
			// and have their text view looked up.
			if (convertView == null) {
				holder	= new Holder();
				convertView	= layoutInflater.inflate(R.layout.server_type_item, null);
				holder.mName= (TextView) convertView.findViewById(R.id.server_type_item_text);
				convertView.setTag(holder);
			} else {
				holder	= (Holder) convertView.getTag();
			}
			ServerTypeDatas data	= (ServerTypeDatas)getItem(position);
			holder.mName.setText(data.getName());
			return convertView;
		}
		
		class Holder {
			TextView mName = null;
		}
		
	}

}
