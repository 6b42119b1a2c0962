// Stand-in for the panorama renderer library, which is not available here: a panorama.
package com.tortelio;

/**
 * A panorama: a camera and the textures of its six cube faces. Each face has
 * {@code getTilesNumber() / 6} tiles in a square grid, stored face after face (in the order of
 * {@link PLConstants}) and row after row.
 */
public interface PLIPanorama {

    PLICamera getCamera();

    /** Number of texture slots, 0 for a panorama without images. */
    int getTilesNumber();

    /** The texture slots; a slot is null while it has no texture. */
    PLTexture[] getTextures();
}
