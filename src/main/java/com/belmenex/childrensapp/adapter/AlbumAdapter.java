package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.db.AlbumInfoCache;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.util.List;

/**
 * Lists albums with image, name and item count. In edit mode every row except the first shows a
 * delete icon.
 */
public final class AlbumAdapter extends BaseAdapter {

	public List<AlbumInfoDatas> albums = null;

	private Context context = null;

	/** The holder. */
	private AlbumViewHolder holder = null;

	/** The inflater. */
	private LayoutInflater inflater = null;

	/** The image loader. */
	private ImageLoader imageLoader = null;

	/** The is edit mode. */
	public boolean editMode = false;

	/** The download store. */
	private AlbumInfoCache downloadStore = null;

	/** The Callback. */
	public AlbumActionListener listener = null;
	
	/** The Display util. */
	private ScreenUtil displayUtil = null;

	public AlbumAdapter(Context context, List<AlbumInfoDatas> albumList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.albums = albumList;
		VolleyManager.getInstance(context);
		this.imageLoader = VolleyManager.newImageLoader();
		this.displayUtil = new ScreenUtil();
	}

	@Override
	public int getCount() {
		// albums must not be null, because there is no guard here.
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0. Albums reach the host only
		// through the listener callbacks.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			// This field holds only the holder of the row bound most recently.
			holder = new AlbumViewHolder();
			view = inflater.inflate(R.layout.my_album_activity_item, null);
			// 1：networkImageView
			holder.albumImage = (NetworkImageView) view.findViewById(R.id.iv_album_image);
			// 2：albumName
			holder.albumTypeName = (TextView) view.findViewById(R.id.album_type_name);
			// 3：albumNum
			holder.albumNumber = (TextView) view.findViewById(R.id.album_number);
			// 4：expendIcon
			holder.expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
			// 5：deleteIcon
			holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_album_delete_icon);
			view.setTag(holder);
		} else {
			holder = (AlbumViewHolder) view.getTag();
		}
		
		// The album image is a square one seventh of the screen width, so a 1080 px screen gives
		// 154 px.
		int scrrenWidth = ScreenUtil.getScreenWidth(context);
		ScreenUtil.setViewSize(holder.albumImage, scrrenWidth / 7, scrrenWidth / 7);

		// set panel image
		holder.albumImage.setDefaultImageResId(R.mipmap.default_icon);
		holder.albumImage.setErrorImageResId(R.mipmap.default_icon);

		// Empty albums (count 0 or less) get a null URL, so they show the default icon instead of
		// loading an image.
		if (this.albums.get(position).getAlbumNumber() > 0) {
			holder.albumImage.setImageUrl(this.albums.get(position).getAlbumImage(), imageLoader);
		} else {
			holder.albumImage.setImageUrl(null, imageLoader);
		}

		// set panel album name
		holder.albumTypeName.setText(this.albums.get(position).getAlbumName());

		// set panel item number
		holder.albumNumber.setText("" + this.albums.get(position).getAlbumNumber());

		// Position 0 never shows a delete icon, even in edit mode.
		if (position != 0 && editMode) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}
		
		// This matches on the context's simple class name. INVISIBLE hides the expand icon but
		// keeps its space in the row.
		if (context.getClass().getSimpleName().equals("AddAlbumActivity")) {
			holder.expandIcon.setVisibility(View.INVISIBLE);

		} else {
			holder.expandIcon.setVisibility(View.VISIBLE);
		}
		
		// Row clicks are ignored in edit mode. Outside edit mode, listener must be set, because it
		// is called without a null check.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!editMode) {
					listener.onItemClick(v, position, albums.get(position));
				}
			}
		});
		
		// The delete callback passes only the position. listener must be non-null here.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albums.get(position);
				listener.onDeleteClick(position);
			}
		});
		
		return view;
	}

	// provide an interface to host activity, for item click and delete click

		/**
		 * The interface Album action listener.
		 */
		public interface AlbumActionListener {

			/**
			 * On item click.
			 *
			 * @param v             the v
			 * @param position      the position
			 * @param albumDetail 	the album detail
			 */
			void onItemClick(final View v, int position, final AlbumInfoDatas albumDetail);

			/**
			 * On delete click.
			 *
			 * @param position the position
			 */
			void onDeleteClick(int position);
		}

		/**
		 * The type Album view holder.
		 */
		static final class AlbumViewHolder {
			
			/** The album image. */
			NetworkImageView albumImage = null;
			
			/** The album type name. */
			TextView albumTypeName = null;
			
			/** The album number. */
			TextView albumNumber = null;
			
			/** The expand icon. */
			ImageView expandIcon = null;
			
			/** The delete icon. */
			ImageView deleteIcon = null;
		}
}
