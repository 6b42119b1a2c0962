/*
 * Loads the six cube-face images of a PanoramaObject into a PLCubicPanorama through Picasso.
 * loadPanoramaImages starts one asynchronous load per face and sets each face's PLImageExtended on
 * the panorama at once. As each bitmap arrives, its image is filled and a shared counter goes up.
 * At six, the listener receives the panorama, and any single failure reports failure.
 * setPanoramaLoadListener must be called before loading, because the callbacks use the listener.
 */
package cz.alrenex.panorama360cities.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tortelio.PLCubicPanorama;
import com.tortelio.PLImage;
import com.tortelio.enumerations.PLCubeFaceOrientation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.alrenex.panorama360cities.listener.PanoramaLoadListener;
import cz.alrenex.panorama360cities.model.PanoramaObject;

/**
 * Handles loading all images needed for panorama
 */
public class CubicPanoramaImagesLoader {


    public static String TAG = CubicPanoramaImagesLoader.class.getName();

    private PanoramaLoadListener listener;
    private Context context;
    private PLCubicPanorama panorama;
    
    /**
     * Faces loaded so far for the current panorama; set back to 0 when a load starts, after
     * success and after any failure.
     */
    private int imagesLoaded;

    public CubicPanoramaImagesLoader(Context context, PLCubicPanorama panorama) {
        this.context=context;
        this.panorama=panorama;
    }

    /**
     * Resets the counter and queues all six faces, then returns before any bitmap has arrived, so
     * completion is known only through the listener.
     */
    public void loadPanoramaImages(PanoramaObject panoramaObject) {
        imagesLoaded = 0;
        loadImage(panoramaObject.cube_faces.front, PLCubeFaceOrientation.PLCubeFaceOrientationFront);
        loadImage(panoramaObject.cube_faces.left, PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
        loadImage(panoramaObject.cube_faces.back, PLCubeFaceOrientation.PLCubeFaceOrientationBack);
        loadImage(panoramaObject.cube_faces.right, PLCubeFaceOrientation.PLCubeFaceOrientationRight);
        loadImage(panoramaObject.cube_faces.down, PLCubeFaceOrientation.PLCubeFaceOrientationDown);
        loadImage(panoramaObject.cube_faces.up, PLCubeFaceOrientation.PLCubeFaceOrientationUp);
    }

    private void loadImage(String url, PLCubeFaceOrientation cubeFaceOrientation) {
        Log.d(TAG, "Loading face" + url);

        // we need to use custom class extending PLImage and implementing Target interface
        // the easiest way to manage images callbacks when loading them using Picasso is to manage
        // them in extended PLImage object
        PLImageExtended image = new PLImageExtended();
        Picasso.with(context).load(url).into(image);
        // The image is set on the panorama before its bitmap exists; onBitmapLoaded later fills
        // this same object.
        panorama.setImage(image, cubeFaceOrientation);
    }

    private int getImagesCount() {
        return 6;
    }

    public class PLImageExtended extends PLImage implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The bitmap is stored before the face is counted, so every face holds its bitmap by
            // the time the sixth is counted.
            this.createWithBitmap(bitmap, true);
            faceLoaded();
            Log.d(TAG, "Face loaded");
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            faceLoadFailed();
            Log.d(TAG, "Face load failed");
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

    }

    /**
     * Example: after five faces the counter is 5. The sixth makes it 6, equal to getImagesCount,
     * so the listener is told and the counter returns to 0.
     */
    private void faceLoaded() {
        imagesLoaded++;
        if(imagesLoaded == getImagesCount()) {
            listener.panoramaLoaded(panorama);
            imagesLoaded = 0;
        }
    }

    /**
     * One failing face reports failure at once and resets the counter.
     */
    private void faceLoadFailed() {
        listener.panoramaLoadFailed();
        imagesLoaded = 0;
    }

    public void setPanoramaLoadListener(final PanoramaLoadListener panoramaLoadListener) {
        listener = panoramaLoadListener;
    }

}
