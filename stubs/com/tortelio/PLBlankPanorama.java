// Stand-in for the panorama renderer library, which is not available here: a panorama without images.
package com.tortelio;

/**
 * A panorama that shows nothing.
 */
public class PLBlankPanorama extends PLPanoramaBase {

    @Override
    public int getTilesNumber() {
        return 0;
    }
}
