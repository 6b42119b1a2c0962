// Stand-in for the panorama renderer library, which is not available here: a panorama made of six cube face images.
package com.tortelio;

import com.tortelio.enumerations.PLCubeFaceOrientation;

/**
 * A panorama with one image per cube face.
 */
public class PLCubicPanorama extends PLPanoramaBase {

    @Override
    public int getTilesNumber() {
        return 6;
    }

    /** Sets the image of a face; the image may get its bitmap later. */
    public void setImage(PLIImage image, PLCubeFaceOrientation face) {
        setTexture(new PLTexture(image), face.ordinal());
    }
}
