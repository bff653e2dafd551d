package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The Class SearchGridAdapter.
 */
public final class SearchGridAdapter extends BaseDataAdapter implements PathConstants {

	/** The context. */
	private Context context = null;
	
	/** The Callback. */
	public SearchDownloadListener listener = null;
	
	/** The Display util. */
	private ScreenUtil displayUtil = null;
	
	/** The screen width. */
	private int screenWidth = 0;
	
	/** The image loader. */
	private ImageLoader imageLoader = null;
	
	/** The selected id. */
	public int selectedId = 0;
	
	/** The is downloading. */
	public boolean isDownloading = false;
	
	/** The download db. */
	private DownloadDb downloadDb = null;
	
	/** The audio download db. */
	private DownloadDb audioDownloadDb = null;
	
	/** The video download db. */
	private DownloadDb videoDownloadDb = null;
	
	/** The program list. */
	private List<ProgramList> programs = null;
	
	/** The login way. */
	private int loginWay = 1;

	/**
	 * Instantiates a new search grid adapter.
	 *
	 * @param context the context
	 * @param items   the items
	 */
	public SearchGridAdapter(Context context, List<ProgramList> items) {
		// programs is the same list handed to the base class. It is indexed by position for the
		// download check.
		super(context, items, R.layout.search_grid_item);
		
		this.context = context;
		this.displayUtil = new ScreenUtil();
		this.programs = items;
		
		VolleyManager.getInstance(this.context);
		this.imageLoader = VolleyManager.newImageLoader();
		this.screenWidth = ScreenUtil.getScreenWidth(this.context);
		
		// Read once at construction, so later changes to "loginWay" are not seen by this adapter.
		this.loginWay = PreferenceUtil.getInt(context, "loginWay", 1);
	}
	
	@Override
	public void bindView(final ViewHolder holder, final Object object, final int position) {
		// set content for different data
		final ProgramList program = (ProgramList) object;
				

		SimpleDraweeView imageView = holder.findView(R.id.list_img);

		if (program.getImageUrl() != null) {
			imageView
					.setController(Fresco
							.newDraweeControllerBuilder()
							.setUri(Uri.parse(program.getImageUrl()))
							.setTapToRetryEnabled(false)
							.setOldController(imageView.getController())
							.build());
		} else {
			imageView.setController(null);
		}

		// The image is a square one fifth of the screen width, so a 1080 px screen gives 216 px.
		ScreenUtil.setViewSize(imageView, screenWidth / 5, screenWidth / 5);

		TextView nameTextView = holder.findView(R.id.name_textView);
		nameTextView.setText(program.getName());
		
		TextView contentView = holder.findView(R.id.text_sort);

		// Every row is labelled with the story string, whatever the program is.
		contentView.setText(context.getResources().getString(R.string.story));
		
		TextView playcountTextView = holder.findView(R.id.txt_listener);
		int count = program.getPlaycount();
		String countStr = "";
		// Same format as the grid: 123456 is shown as "12.35" plus the play_count text.
		if (count > 99999) {
			String stepFirstNum = String.format("%.2f", count / 10000.0);
			countStr = stepFirstNum + context.getResources().getString(R.string.play_count);

		} else {
			countStr = String.valueOf(count);
		}
		playcountTextView.setText(countStr);

		// update layout for different data type
		ImageView iconDownload = holder.findView(R.id.icon_download);
		
		// No download icon for type 1 programs or media type 0.
		if (program.getType() == 1 || program.getMediaType() == 0) {
			iconDownload.setVisibility(View.GONE);

		} else {
			iconDownload.setVisibility(View.VISIBLE);
		}

		// set icon for download
	
		if (loginWay == 4) {
			// The database is chosen for each bound program. Media type 1 uses the audio table
			// and 0 uses the video table. It is null while the program has any other media type.
			downloadDb = null;
			if (program.getMediaType() == 1) {
				if (audioDownloadDb == null) {
					audioDownloadDb = new DownloadDb(context, "AudioDownloads");
				}
				downloadDb = audioDownloadDb;
			} else if (program.getMediaType() == 0) {
				if (videoDownloadDb == null) {
					videoDownloadDb = new DownloadDb(context, "VideoDownloads");
				}
				downloadDb = videoDownloadDb;
			}

			// The program currently downloading is shown as downloaded before the database holds
			// it. If downloadDb is still null, the icon image is not set here.
			if (selectedId == programs.get(position).getId() && isDownloading) {
				iconDownload.setImageResource(R.mipmap.button_downloaded);
			} else if (downloadDb != null) {
				if (downloadDb.isExistById(program.getId())) {
					iconDownload.setImageResource(R.mipmap.button_downloaded);
				} else {
					iconDownload.setImageResource(R.mipmap.button_download);
				}
			}
		} else {
			iconDownload.setImageResource(R.mipmap.button_download);
		}

		// listener is read at click time, so it can be assigned after binding.
		iconDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDownloadClick(program);
				}
			}
		});		
	}
	
	// provide an interface to host activity, for download icon clicks
	/**
	 * The interface Search download listener.
	 */
	public interface SearchDownloadListener {
		/**
		 * On download click.
		 *
		 * @param program the program
		 */
		void onDownloadClick(ProgramList program);
	}
	
}
