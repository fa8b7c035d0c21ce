/*
 * Supplies a bitmap, its scale and mipmap permission for upload, which calls release2 afterwards.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Bitmap;

public interface TextureSource {
    void acquire();
    Bitmap createBitmap();
    void release2();
    float getScale();
    Bitmap getBitmap();
    boolean isMipmapAllowed();
}
