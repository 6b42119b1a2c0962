// Stand-in for the panorama renderer library, which is not available here: the common part of the panoramas.
package com.tortelio;

import javax.microedition.khronos.opengles.GL10;

/**
 * A panorama with a camera and {@link #getTilesNumber()} texture slots.
 */
public abstract class PLPanoramaBase implements PLIPanorama {
    private final PLICamera camera = new PLCamera();
    private PLTexture[] textures = new PLTexture[0];

    protected PLPanoramaBase() {
        initializeValues();
    }

    /** Makes empty texture slots, {@link #getTilesNumber()} of them. */
    protected void initializeValues() {
        textures = new PLTexture[getTilesNumber()];
    }

    @Override
    public PLICamera getCamera() {
        return camera;
    }

    @Override
    public PLTexture[] getTextures() {
        return textures;
    }

    /** The slots shown first while a tiled panorama loads. */
    public int[] getPreviewTilesOrder() {
        return new int[0];
    }

    /** Number of slots shown while a tiled panorama loads. */
    public int getPreviewTilesNumber() {
        return 0;
    }

    protected void setTexture(PLTexture texture, int index) {
        textures[index] = texture;
    }

    /** Empties every texture slot. */
    protected void internalClear() {
        textures = new PLTexture[textures.length];
    }

    /**
     * Draws the panorama with OpenGL. The plain panorama view does not use OpenGL, so by default
     * this draws nothing.
     */
    protected void internalRender(GL10 gl, PLIRenderer renderer) {
    }
}
