// Stand-in for the panorama renderer library, which is not available here: a plain panorama view
// without OpenGL.
package com.tortelio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows the cube face the camera looks at, scaled to fill the view: up when the pitch is above 45
 * degrees, down below -45, otherwise front, right, back or left by the quarter of the yaw. A face
 * made of tiles is drawn as its grid of tiles. A blank panorama shows nothing. Call
 * {@link #invalidate()} after turning the camera.
 */
public class PLView extends View implements PLIView {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect tileRect = new Rect();
    private PLIPanorama panorama;
    private PLViewListener listener;

    public PLView(Context context) {
        super(context);
    }

    @Override
    public PLIPanorama getPanorama() {
        return panorama;
    }

    @Override
    public void setPanorama(PLIPanorama panorama) {
        this.panorama = panorama;
        invalidate();
    }

    /** The camera of the panorama shown, or null when there is none. */
    public PLICamera getCamera() {
        return panorama != null ? panorama.getCamera() : null;
    }

    public PLViewListener getListener() {
        return listener;
    }

    public void setListener(PLViewListener listener) {
        this.listener = listener;
    }

    /** The index (see {@link PLConstants}) of the face the camera looks at. */
    public static int getFaceIndex(PLICamera camera) {
        if (camera.getPitch() > 45f) {
            return PLConstants.kCubeUpFaceIndex;
        }
        if (camera.getPitch() < -45f) {
            return PLConstants.kCubeDownFaceIndex;
        }
        float yaw = ((camera.getYaw() % 360f) + 360f + 45f) % 360f;
        switch ((int) (yaw / 90f)) {
            case 0:
                return PLConstants.kCubeFrontFaceIndex;
            case 1:
                return PLConstants.kCubeRightFaceIndex;
            case 2:
                return PLConstants.kCubeBackFaceIndex;
            default:
                return PLConstants.kCubeLeftFaceIndex;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (panorama == null) {
            return;
        }
        PLTexture[] textures = panorama.getTextures();
        int tilesPerFace = textures.length / 6;
        if (tilesPerFace == 0) {
            return;
        }
        int tilesPerRow = Math.max(1, (int) Math.round(Math.sqrt(tilesPerFace)));
        int first = getFaceIndex(panorama.getCamera()) * tilesPerFace;

        // The square face covers the whole view, centred.
        int side = Math.max(getWidth(), getHeight());
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        for (int i = 0; i < tilesPerFace; i++) {
            PLTexture texture = textures[first + i];
            Bitmap bitmap = texture != null ? texture.getBitmap() : null;
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            int x = i % tilesPerRow;
            int y = i / tilesPerRow;
            tileRect.set(left + side * x / tilesPerRow, top + side * y / tilesPerRow,
                    left + side * (x + 1) / tilesPerRow, top + side * (y + 1) / tilesPerRow);
            canvas.drawBitmap(bitmap, null, tileRect, paint);
        }
    }
}
