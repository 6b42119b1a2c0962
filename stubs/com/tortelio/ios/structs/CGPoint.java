// Stand-in for the panorama renderer library, which is not available here: a point on the screen.
package com.tortelio.ios.structs;

/**
 * A point in view coordinates.
 */
public class CGPoint {
    public float x;
    public float y;

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
