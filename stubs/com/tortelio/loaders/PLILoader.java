// Stand-in for the panorama renderer library, which is not available here: a panorama loader (the app loads its faces itself).
package com.tortelio.loaders;

/**
 * Something that loads a panorama into a view.
 */
public interface PLILoader {
}
