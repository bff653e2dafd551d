/*
 * Binds program entries into cells of more_grid_item through BaseDataAdapter's bindView. Each cell
 * is one third of the screen width with a 312 by 300 image ratio, and columnType together with the
 * program's type chooses the padding, the badge image and the margins of the "new" marker. For
 * each bind it formats the play count, loads the picture with Fresco, and shows a playing
 * indicator when the program id matches the "programId" preference. In edit mode, type 2 programs
 * show a checkbox whose state is read from a static map shared by every instance. Only setEditMode
 * creates that map, and the host reads it through getCheckedStates.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public final class ProgramGridAdapter extends BaseDataAdapter implements PathConstants {
	/**
	 * The Display util.
	 */
	private ScreenUtil displayUtil = null;
	/**
	 * The Context.
	 */
	private Context context = null;
	/**
	 * The Image loader.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * The Screen width.
	 */
	private int screenWidth = 0;
	/**
	 * The Padding left.
	 */
	private int paddingLeft = 0;
	/**
	 * The Padding top.
	 */
	private int paddingTop = 0;
	/**
	 * The Padding right mini.
	 */
	private int paddingRightMini = 0;
	/**
	 * The Padding right none.
	 */
	private int paddingRightNone = 0;
	/**
	 * The Padding right wide.
	 */
	private int paddingRightWide = 0;
	/**
	 * The New margin right.
	 */
	private int newMarginRight = 0;
	/**
	 * The New margin right wide.
	 */
	private int newMarginRightWide = 0;
	/**
	 * The Padding bottom mid.
	 */
	private int paddingBottomMid = 0;
	/**
	 * The Padding bottom small.
	 */
	private int paddingBottomSmall = 0;
	/**
	 * The Padding bottom wide.
	 */
	private int paddingBottomWide = 0;
	/**
	 * The Padding bottom default.
	 */
	private int paddingBottomDefault = 0;
	/**
	 * The Image width ratio.
	 */
	private int imageWidthRatio = 312;
	/**
	 * The Image height ratio.
	 */
	private int imageHeightRatio = 300;
	/**
	 * The Edit mode.
	 */
	private boolean editMode = false;
	/**
	 * The Listener.
	 */
	public OnCheckBoxClickListener listener = null;
	/**
	 * The Column type.
	 */
	private int columnType;
	
	/**
	 * The Checked states.
	 */
	private static HashMap<Integer, Boolean> checkedStates = null;

	/**
	 * Instantiates a new Program grid adapter.
	 *
	 * @param context    the context
	 * @param objects    the objects
	 * @param columnType the column type
	 */
	public ProgramGridAdapter(Context context, List objects, int columnType) {
		// All pixel sizes are worked out once here from dp values, and bindView only reads them.
		super(context, objects, R.layout.more_grid_item);
		this.context = context;
		this.columnType = columnType;
		VolleyManager.getInstance(context);
		imageLoader = VolleyManager.newImageLoader();
		displayUtil = new ScreenUtil();
		screenWidth = ScreenUtil.getScreenWidth(context);

		paddingLeft = DensityUtil.dpToPx(context, 1);
		paddingTop = DensityUtil.dpToPx(context, 1);
		paddingRightMini = DensityUtil.dpToPx(context, 6);
		paddingRightNone = DensityUtil.dpToPx(context, 0);
		paddingRightWide = DensityUtil.dpToPx(context, 13);
		newMarginRight = DensityUtil.dpToPx(context, 8);
		newMarginRightWide = DensityUtil.dpToPx(context, 13);
		paddingBottomMid = DensityUtil.dpToPx(context, 7);
		paddingBottomSmall = DensityUtil.dpToPx(context, 2);
		// paddingBottomWide and paddingBottomMid both come from 7 dp, and paddingBottomSmall and
		// paddingBottomDefault both come from 2 dp.
		paddingBottomWide = DensityUtil.dpToPx(context, 7);
		paddingBottomDefault = DensityUtil.dpToPx(context, 2);
	}

	// provide an interface to host activity, for check box clicks in edit mode
	/**
	 * The interface Check box click listener.
	 */
	public interface OnCheckBoxClickListener {
		/**
		 * On check click.
		 *
		 * @param checkbox      the checkbox
		 * @param position      the position
		 * @param programDetail the program detail
		 */
		void onCheckClick(CheckBox checkbox, int position, ProgramList programDetail);
	}
	
	/**
	 * Sets edit mode.
	 *
	 * @param b the b
	 */
	public final void setEditMode(final boolean b) {
		// Each call replaces the static map with a fresh one, so entering or leaving edit mode on
		// any instance clears every checked state for all instances.
		this.editMode = b;
		checkedStates = new HashMap<>();
		// Prefills positions 0 through 499 as unchecked; later positions have no entry.
		for (int i = 0; i < 500; i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public final void bindView(final ViewHolder holder, final Object item, final int position) {
		final ProgramList program = (ProgramList) item;
		RelativeLayout layout = holder.findView(R.id.content_layout);
		// A new params object is built on every bind and replaces the layout's old params; the
		// FILL_PARENT values are overwritten just below.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// Both branches give the same width; only column type 3 takes the right padding off before
		// scaling the height. Example: 1080 px wide with dpToPx(6.7) = 20 gives a width of 340.
		// Type 3 with a 39 px right padding gives floor(301 * 300 / 312) = 289, and the other
		// types give floor(340 * 300 / 312) = 326.
		if (columnType == 3) {
			layoutParams.width = screenWidth / 3 - DensityUtil.dpToPx(context, 6.7f);
			layoutParams.height = (int) Math.floor(((layoutParams.width - paddingRightWide) * imageHeightRatio * 1.0f) / imageWidthRatio);
		} else {
			layoutParams.width = screenWidth / 3 - DensityUtil.dpToPx(context, 6.7f);
			layoutParams.height = (int) Math.floor((layoutParams.width * imageHeightRatio * 1.0f) / imageWidthRatio);
		}

		layout.setLayoutParams(layoutParams);

		// Column types 1, 2, 4 and 5 share one padding set and every other type uses the wide
		// right padding; within each set, program type 1 gets more right or bottom padding.
		if (columnType == 2 || columnType == 4 || columnType == 1 || columnType == 5) {
			if (program.getType() == 1) {

				layout.setPadding(paddingLeft, paddingTop, paddingRightMini, paddingBottomMid);

			} else {

				layout.setPadding(paddingLeft, paddingTop, paddingRightNone, paddingBottomSmall);
			}
		} else {

			if (program.getType() == 1) {

				layout.setPadding(paddingLeft, paddingTop, paddingRightWide, paddingBottomWide);

			} else {

				layout.setPadding(paddingLeft, paddingTop, paddingRightWide, paddingBottomDefault);
			}
		}

		TextView textView = holder.findView(R.id.listener_textview);
		int playCount = program.getPlaycount();
		String playCountStr;
		// Counts up to 99999 are shown as they are. Larger ones are divided by 10000 and given two
		// decimals plus the play_count suffix, for example 123456 becomes "12.35". String.format
		// uses the default locale, so the decimal separator may differ.
		if (playCount > 99999) {
			String formatStr = String.format("%.2f", playCount / 10000.0);
			playCountStr = formatStr + context.getResources().getString(R.string.play_count);
		} else {
			playCountStr = String.valueOf(playCount);
		}
		textView.setText(playCountStr);
		TextView nameText = holder.findView(R.id.item_name);
		nameText.setText(program.getName());
		SimpleDraweeView imageView = holder.findView(R.id.item_img);

		// A null URL clears the drawee. setOldController lets Fresco reuse the existing controller
		// for the new URI.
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
		imageView.setTag(position);

		VolumeView volumeView = holder.findView(R.id.img_playing);

		// The preference is read again on every bind with a default of 0, and the indicator shows
		// only for a matching id whose media type is 1.
		int mediaId = PreferenceUtil.getInt(context, "programId", 0);
		// set playing icon visible
		if (mediaId == program.getId() && program.getMediaType() == 1) {
			volumeView.setVisibility(View.VISIBLE);
		} else {
			volumeView.setVisibility(View.INVISIBLE);
		}

		ImageView typeImageView = holder.findView(R.id.type_imageView);

		// Column types 1 and 5 show the series badge for type 1 programs, and types 2 and 4 show
		// the cartoon badge for them. Other programs in these columns get the movie image but
		// hidden. Column type 3 only chooses the image.
		if (columnType == 1 || columnType == 5) {
			if (program.getType() == 1) {
				// isShown is also false while an ancestor is hidden, so this only skips the call
				// when the view is already visible.
				if (!typeImageView.isShown()) {
					typeImageView.setVisibility(View.VISIBLE);
				}
				typeImageView.setImageResource(R.mipmap.baike_serise_bg);

			} else {

				typeImageView.setVisibility(View.INVISIBLE);
				typeImageView.setImageResource(R.mipmap.common_movie_bg);
			}

		} else if (columnType == 2 || columnType == 4) {

			if (program.getType() == 1) {
				if (!typeImageView.isShown()) {
					typeImageView.setVisibility(View.VISIBLE);
				}
				typeImageView.setImageResource(R.mipmap.cartoon_story_series_bg);

			} else {

				typeImageView.setVisibility(View.INVISIBLE);
				typeImageView.setImageResource(R.mipmap.common_movie_bg);
			}

		} else if (columnType == 3) {

			if (program.getType() == 1) {

				typeImageView.setImageResource(R.mipmap.song_sefies_bg);

			} else {

				typeImageView.setImageResource(R.mipmap.song_movie_bg);
			}

		}

		final CheckBox checkBox = holder.findView(R.id.cb_selector);
		// The adapter never writes checkedStates itself. The click is only forwarded to the
		// listener, so a rebound checkbox shows whatever the map holds at that moment.
		if (editMode && program.getType() == 2) {
			checkBox.setVisibility(View.VISIBLE);
			// A new handler is attached on each bind so it captures this row's position and
			// program instead of those of the recycled cell's earlier row.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onCheckClick(checkBox, position, program);
					}
				}
			});
			// positions beyond the prefilled states count as unchecked
			Boolean checked = checkedStates.get(position);
			// The map is non-null here because editMode only becomes true through setEditMode,
			// which creates it.
			checkBox.setChecked(checked != null && checked);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// Anchors the "new" marker to the top right corner of the badge image, offset by the
		// margins chosen below.
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView newImageView = holder.findView(R.id.new_imageview);
		newParams.addRule(RelativeLayout.ALIGN_RIGHT, typeImageView.getId());
		newParams.addRule(RelativeLayout.ALIGN_TOP, typeImageView.getId());

		if (columnType == 2 || columnType == 4 || columnType == 1 || columnType == 5) {
			if (program.getType() == 1) {
				newParams.topMargin = paddingTop;
				newParams.rightMargin = newMarginRight;
			} else {
				newParams.topMargin = paddingTop;
				newParams.rightMargin = paddingRightNone;
			}
		} else {
			newParams.topMargin = paddingTop;
			newParams.rightMargin = newMarginRightWide;
		}

		newImageView.setLayoutParams(newParams);

		// The marker shows when the program's sequence time is later than the threshold from
		// AgeUtil, which is read again on every bind.
		if (program.getSequencetime() > AgeUtil.getNewThresholdTime()) {
			newImageView.setVisibility(View.VISIBLE);
		} else {
			newImageView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Gets checked states.
	 *
	 * @return the checked states
	 */
	public static HashMap<Integer, Boolean> getCheckedStates() {
		// Returns the shared map itself, which is null until setEditMode has run on any instance.
		return checkedStates;
	}
}
