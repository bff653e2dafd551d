/*
 * Stand-in for the youth Banner library (com.youth.banner), an image carousel no registry serves.
 * Written from the app's calls: a small working replacement.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Makes and fills the banner's image views. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
