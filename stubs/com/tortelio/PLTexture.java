// Stand-in for the panorama renderer library, which is not available here: a texture made from an image.
package com.tortelio;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture made from an image. The image is read when the texture is used, so an image that
 * gets its bitmap later is seen.
 */
public class PLTexture {
    private final PLIImage image;
    private int textureId;

    public PLTexture(PLIImage image) {
        this.image = image;
    }

    public PLIImage getImage() {
        return image;
    }

    /** The image's bitmap, or null while there is none. */
    public Bitmap getBitmap() {
        return image != null ? image.getBitmap() : null;
    }

    /**
     * The OpenGL name of this texture; the first call uploads the bitmap. 0 while there is no
     * bitmap.
     */
    public int getTextureId(GL10 gl) {
        Bitmap bitmap = getBitmap();
        if (textureId == 0 && bitmap != null) {
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            textureId = ids[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return textureId;
    }
}
