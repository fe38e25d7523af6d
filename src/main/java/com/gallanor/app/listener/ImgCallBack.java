/*
 * Callback that hands an ImageView and a Bitmap to its implementer.
 */
package com.gallanor.app.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView img, Bitmap bitmap);
}
