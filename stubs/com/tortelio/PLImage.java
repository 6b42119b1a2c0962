// Stand-in for the panorama renderer library, which is not available here: an image of a panorama face or tile.
package com.tortelio;

import android.graphics.Bitmap;

/**
 * An image holding a bitmap. It can be created empty and be given its bitmap later with
 * {@link #createWithBitmap(Bitmap, boolean)}.
 */
public class PLImage implements PLIImage {
    private Bitmap bitmap;

    public PLImage() {
    }

    public PLImage(Bitmap bitmap) {
        this(bitmap, false);
    }

    /**
     * @param copy true keeps a copy of the bitmap instead of the bitmap itself
     */
    public PLImage(Bitmap bitmap, boolean copy) {
        createWithBitmap(bitmap, copy);
    }

    /**
     * Sets the bitmap of this image (null removes it).
     *
     * @param copy true keeps a copy of the bitmap instead of the bitmap itself
     */
    public void createWithBitmap(Bitmap bitmap, boolean copy) {
        if (bitmap != null && copy) {
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            bitmap = bitmap.copy(config, false);
        }
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
