// Stand-in for the panorama renderer library, which is not available here: a view that shows a panorama.
package com.tortelio;

/**
 * A view that shows a panorama.
 */
public interface PLIView {

    PLIPanorama getPanorama();

    /** Shows a panorama; null shows nothing. */
    void setPanorama(PLIPanorama panorama);
}
