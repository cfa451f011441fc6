/** Stand-in for the image picker library's loader: the app supplies how a picture file is shown in a view. */
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
