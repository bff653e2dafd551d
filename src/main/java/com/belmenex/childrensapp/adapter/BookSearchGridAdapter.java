/*
 * Fills each cell of a book search grid from a BookSearchPageList item: a square cover loaded
 * through Fresco, the book name, a fixed story label and a formatted play count. The base class
 * supplies the list and the layout. bindView only reads the item and the screen width measured
 * once in the constructor.
 */
package com.belmenex.childrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.common.ViewHolder;
import com.belmenex.childrensapp.datas.BookSearchPageList;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public final class BookSearchGridAdapter extends BaseDataAdapter  implements PathConstants {
    private Context context = null;
    private ScreenUtil imageUtil = null;
    private int screenWidth = 0;
    private ImageLoader imageLoader = null;
    private int cardWidth = 0;
    private boolean selectable = false;
    private DownloadDb dbHelper = null;
    private List<BookSearchPageList> books = null;

    @Override
    public final void bindView(ViewHolder holder, final Object item, final int position) {
        final BookSearchPageList page = (BookSearchPageList) item;
        SimpleDraweeView bookImage = (SimpleDraweeView) holder.findView(R.id.list_img);
        // Cover URLs with Chinese characters are encoded first; a null image clears the controller
        // so a recycled cell shows no stale cover.
        if (page.getImage() != null) {
            String logoUrl = page.getImage();
            if (CommonUtils.containsChinese(logoUrl) == true) {
                logoUrl = CommonUtils.encodeUrl(logoUrl);
            }
            // The old controller is passed in so Fresco can reuse it on recycled cells.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(logoUrl)) 
                    .setTapToRetryEnabled(false) 
                    .setOldController(bookImage.getController()) 
                    .build();
            bookImage.setController(controller);
        } else {
            bookImage.setController(null);
        }
        // The cover is a square a fifth of the screen wide; a 1080 px screen gives 216 by 216 px.
        ScreenUtil.setViewSize(bookImage, this.screenWidth / 5, this.screenWidth / 5);
        TextView bookName = (TextView) holder.findView(R.id.name_textView);
        bookName.setText(page.getName());
        TextView bookType = (TextView) holder.findView(R.id.text_sort);
        // Every result is labelled with the story string, whatever the item.
        bookType.setText(context.getResources().getString(R.string.story));
        TextView bookListener = (TextView) holder.findView(R.id.txt_listener);
        int playCount = page.getPlayCount();
        String play;
        // Counts above 99999 become ten-thousand units with two decimals and the play_count
        // suffix, so 250000 shows "25.00" plus that suffix.
        if (playCount > 99999) {
            play = String.format("%.2f", playCount / 10000.0)
                    + context.getResources().getString(R.string.play_count);
        } else {
            play = String.valueOf(playCount);
        }
        bookListener.setText(play);
    }

    /**
     * 构造器
     */
    public BookSearchGridAdapter(Context context, List<BookSearchPageList> list) {
        super(context, list, R.layout.book_search_grid_item);
        this.context = context;
        this.imageUtil = new ScreenUtil();
        // books holds the list passed in here. setData on the base class replaces only the base
        // list, not this field.
        this.books = list;
        VolleyManager.getInstance(this.context);
        this.imageLoader = VolleyManager.newImageLoader();
        this.screenWidth = ScreenUtil.getScreenWidth(this.context);
    }

}
