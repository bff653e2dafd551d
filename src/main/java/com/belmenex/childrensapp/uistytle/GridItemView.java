/*
 * Shows one category row: a Volley-loaded icon, a name, a "more" button and a ScrollGridView of
 * programs, all inflated from item_view into this LinearLayout. Callers fill the row through
 * setPrograms, setCategoryData and setProgramTotalNum, and register the two listeners. The click
 * handlers then pass the stored category, total count and program list back through those
 * listeners. The handlers use the listeners and the program list without null checks, so these
 * must be set before the user can click. Only the single-argument constructor creates the image
 * loader and attaches the click handlers.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.ProgramGridAdapter;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.util.List;

/**
 * 分类中二级目录的布局效果
 */
public class GridItemView extends LinearLayout
{

	private Context context = null;

	private NetworkImageView iconView = null; // 图标
	private TextView nameText = null; // 名字
	private ImageView moreImage = null; // 更多
	private ScrollGridView gridView = null; // gridview组件
	private ProgramGridAdapter adapter = null;

	private ScreenUtil screenUtil = null;
	private OnMoreClickListener moreListener = null;
	private OnItemSelectedListener itemListener = null;
	private List<ProgramList> programs = null; // 节目
	private ImageLoader imageLoader = null;
	private CategoryDatas categoryData = null;
	private int programTotalNum = 0;
	/**
	 * constructor of GridItemView
	 * 
	 * @param context
	 */
	public GridItemView(Context context)
	{
		super(context);

		// The application context is kept, so the adapter built in setPrograms gets it rather than
		// the caller's context.
		this.context = context.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_view, this, true);

		screenUtil = new ScreenUtil();
		// Called ahead of newImageLoader, with its return value discarded.
		VolleyManager.getInstance( context ) ;
		imageLoader = VolleyManager.newImageLoader() ;
		
		// 初始化
		iconView = (NetworkImageView) findViewById(R.id.img_icon);
		nameText = (TextView) findViewById(R.id.text_sort_name);
		moreImage = (ImageView) findViewById(R.id.img_into_second);
		gridView = (ScrollGridView) findViewById(R.id.item_gridview);

		// 监听事件
		moreImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The third argument is the size of the list given to setPrograms, which can
				// differ from programTotalNum.
				moreListener.onMoreClick(categoryData, programTotalNum, programs.size() );
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				programs.get(position);
				// Hands over the whole list plus the position, not just the clicked item, so the
				// listener can page through the programs.
				itemListener.onItemSelected(position, programs, categoryData, programTotalNum);
			}
		});
	}

	/**
	 * constructor of GridItemView
	 * 
	 * @param context
	 * @param attrs
	 */
	public GridItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Unlike the single-argument constructor, the caller's context is kept as given, and no
		// click handlers or image loader are set up here.
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_view, this, true);
		screenUtil = new ScreenUtil();
		// 初始化
        iconView = (NetworkImageView) findViewById(R.id.img_icon);
        nameText = (TextView) findViewById(R.id.text_sort_name);
        moreImage = (ImageView) findViewById(R.id.img_into_second);
        gridView = (ScrollGridView) findViewById(R.id.item_gridview);
	}

	/**
	 * set programs
	 * 
	 * @param programs
	 */
	public final void setPrograms(List<ProgramList> programs, int columnType)
	{
		this.programs = programs;
	
		// Builds a new adapter on every call, replacing the grid's previous one; columnType is
		// passed through to the adapter unchanged.
		adapter = new ProgramGridAdapter(context, programs, columnType);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * A separate count from programs.size(); it is passed to both listeners as it is.
	 */
	public void setProgramTotalNum(int programTotalNum) {
		this.programTotalNum = programTotalNum;
	}
	
	public void setCategoryData( CategoryDatas categoryData )
	{
		this.categoryData = categoryData ;
	}
	
	public CategoryDatas getCategoryDatas()
	{
		return categoryData ;
	}

	/**
	 * 设置图标
	 * 
	 * @param imageUrl
	 */
	public void setImgIconResource(String imageUrl)
	{
		// The same placeholder is shown while the URL loads and if the load fails; the loader is
		// the one created in the single-argument constructor.
		iconView.setDefaultImageResId( R.mipmap.default_sort ) ;
		iconView.setErrorImageResId( R.mipmap.default_sort ) ;
		iconView.setImageUrl(imageUrl, imageLoader);
	}

	/**
	 * 设置名字
	 * 
	 * @param txtID
	 */
	public void setTxtName(int txtID)
	{
		nameText.setText(txtID);
	}

	public void setTxtName(String name)
	{
		nameText.setText(name);
	}
	/**
	 * 设置每行的个数
	 * 
	 * @param num
	 */
	public void setGridNums(int num)
	{
		// Sets the column count only; the adapter and its data are unchanged.
		gridView.setNumColumns(num);
	}

	/**
	 * 点击'更多'的监听事件
	 * 
	 * @param listener
	 */
	public void setOnclickListener(OnMoreClickListener listener)
	{
		this.moreListener = listener;
	}

	/**
	 * 点击item的监听事件
	 * 
	 * @param listener
	 */
	public void setOnItemclickListener(OnItemSelectedListener listener)
	{
		this.itemListener = listener;
	}

	/**
	 * 查看更多的接口
	 */
	public interface OnMoreClickListener
	{
		/**
		 * Receives the row's category, the stored total and the current list size.
		 */
		abstract void onMoreClick( CategoryDatas categoryData, int programTotalNum, int programSize );
	}

	/**
	 * item点击的接口
	 */
	public interface OnItemSelectedListener
	{
		/**
		 * Receives the clicked index together with the full list it indexes.
		 */
		abstract void onItemSelected(int position, List<ProgramList> programs, CategoryDatas categoryData, int programTotalNum);
	}

}
