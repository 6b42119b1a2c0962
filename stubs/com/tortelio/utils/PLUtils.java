// Stand-in for the panorama renderer library, which is not available here: helpers for images and OpenGL buffers.
package com.tortelio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Helpers for images and OpenGL buffers.
 */
public final class PLUtils {

    private PLUtils() {
    }

    /**
     * Reads a bitmap from a file, or from the app's assets when there is no such file. Null when
     * neither can be read.
     */
    public static Bitmap getBitmap(Context context, String path) {
        if (new File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream stream = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** A direct buffer in native byte order holding the values, positioned at 0. */
    public static FloatBuffer makeFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
