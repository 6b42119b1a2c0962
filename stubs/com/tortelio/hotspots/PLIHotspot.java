// Stand-in for the panorama renderer library, which is not available here: a hotspot (the plain panorama view has none).
package com.tortelio.hotspots;

/**
 * A clickable spot on a panorama.
 */
public interface PLIHotspot {
}
