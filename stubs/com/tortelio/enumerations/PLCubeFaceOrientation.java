// Stand-in for the panorama renderer library, which is not available here: the six cube faces.
package com.tortelio.enumerations;

/**
 * The faces of a cube panorama. The ordinals equal the face indices in
 * {@link com.tortelio.PLConstants}; the names start with the 21-character prefix
 * "PLCubeFaceOrientation".
 */
public enum PLCubeFaceOrientation {
    PLCubeFaceOrientationFront,
    PLCubeFaceOrientationBack,
    PLCubeFaceOrientationLeft,
    PLCubeFaceOrientationRight,
    PLCubeFaceOrientationUp,
    PLCubeFaceOrientationDown
}
