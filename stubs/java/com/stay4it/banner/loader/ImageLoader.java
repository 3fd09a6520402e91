// Stand-in for the stay4it Banner library (com.stay4it.banner), which no registry serves here.
// Written from the app's callers only.
package com.stay4it.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner item (whatever object was given to Banner.setImages) into a page's ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
