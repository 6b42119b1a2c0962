// Stand-in for the panorama renderer library, which is not available here: the cube face indices.
package com.tortelio;

/**
 * Face indices of a cube panorama, in the order of
 * {@link com.tortelio.enumerations.PLCubeFaceOrientation}.
 */
public final class PLConstants {
    public static final int kCubeFrontFaceIndex = 0;
    public static final int kCubeBackFaceIndex = 1;
    public static final int kCubeLeftFaceIndex = 2;
    public static final int kCubeRightFaceIndex = 3;
    public static final int kCubeUpFaceIndex = 4;
    public static final int kCubeDownFaceIndex = 5;

    private PLConstants() {
    }
}
