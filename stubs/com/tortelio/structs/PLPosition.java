// Stand-in for the panorama renderer library, which is not available here: a position in the panorama's space.
package com.tortelio.structs;

/**
 * A point in the panorama's three-dimensional space.
 */
public class PLPosition {
    public float x;
    public float y;
    public float z;

    public PLPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
