// Part of the stand-in for the Google Maps API (Google Play services, which provides the maps, is
// a host program on the phone that cannot run here): the plain view that shows a GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

/**
 * Draws the tile grid of the camera, places the marker views by projection (bottom centre on
 * the point) and turns drags into camera moves.
 */
final class MapSurface extends ViewGroup {
    private final GoogleMap map;
    private final Paint gridPaint = new Paint();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 228, 216));
        gridPaint.setColor(Color.rgb(200, 196, 186));
        gridPaint.setStrokeWidth(1f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point p = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            map.onSizeChanged();
        }
    }

    /**
     * Only grid lines at tile borders are drawn, with no map imagery, unlike the Google Maps view,
     * which draws map tiles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // tile borders, so camera moves can be seen
        float tile = 256f * getDensity();
        double world = Projection.worldSize(map.getCameraPosition().zoom, getDensity());
        double cx = Projection.worldX(map.getCameraPosition().target.longitude, world);
        double cy = Projection.worldY(map.getCameraPosition().target.latitude, world);
        float startX = (float) (((getWidth() / 2.0 - cx) % tile + tile) % tile);
        float startY = (float) (((getHeight() / 2.0 - cy) % tile + tile) % tile);
        for (float x = startX; x < getWidth(); x += tile) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = startY; y < getHeight(); y += tile) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        return true;
    }

    /** Follows one drag gesture; returns true while it is a drag (past the touch slop). */
    private boolean trackDrag(MotionEvent event) {
        // Only one-finger drags move the camera; pinch and double-tap zoom are not handled, unlike
        // the Google Maps view, where these gestures zoom the map by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.notifyCameraChange();
                }
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }
}
