// Stand-in for the panorama renderer library, which is not available here: an image of a panorama face or tile.
package com.tortelio;

import android.graphics.Bitmap;

/**
 * An image that may get its bitmap after it was created.
 */
public interface PLIImage {

    /** The bitmap, or null while there is none. */
    Bitmap getBitmap();
}
