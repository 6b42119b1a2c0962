package cz.alrenex.panorama360cities.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cz.alrenex.panorama360cities.R;

import java.text.DecimalFormat;

/**
 * Screen sizes, unit conversion, network state, the keyboard and small bitmap helpers.
 */
public class Utils {

    protected static final String TAG = Utils.class.getName();

    private static final int DEFAULT_STATUS_BAR_HEIGHT_DP = 24;

    private static final int MARKER_SIZE_DP = 44;
    private static final int MARKER_ACTIVE_SIZE_DP = 56;
    private static final int MARKER_BORDER_DP = 3;
    private static final int MARKER_POINTER_DP = 8;
    private static final int MARKER_CORNER_DP = 4;
    private static final int MARKER_PLACEHOLDER_COLOR = 0xFFBDBDBD;

    /**
     * The status bar can be drawn over (translucent) from KitKat on, so layouts then leave room
     * for it themselves.
     */
    public static boolean isTransparencyEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Status bar height in pixels, from the system's own dimension; 24 dp when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (result <= 0) {
            result = dpToPx(context, DEFAULT_STATUS_BAR_HEIGHT_DP);
        }
        return result;
    }

    /**
     * Status bar height in dp (for example 72 px at density 3.0 gives 24).
     */
    public static int getStatusBarHeightDp(Context context) {
        return Math.round(getStatusBarHeight(context) / getDisplayMetrics(context).density);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The shorter screen side in pixels, whatever the orientation.
     */
    public static int getSmallestDimension(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDisplayMetrics(context).density);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Hides the soft keyboard opened for the given view's window.
     */
    public static void hideIme(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The tag FragmentPagerAdapter gives the page with the given id in the pager with the given
     * view id.
     */
    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F"; the manufacturer is not repeated when the
     * model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * View counts with grouping, e.g. 12345 gives "12,345".
     */
    public static DecimalFormat getViewsDF() {
        return new DecimalFormat("#,##0");
    }

    /**
     * Kilometres with one decimal, e.g. 12.345 gives "12.3".
     */
    public static DecimalFormat getKilometersDF() {
        return new DecimalFormat("0.0");
    }

    /**
     * Draws the view as it is now into a new bitmap; null when it has no size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Map marker icon: the thumbnail (or a grey placeholder when null) in a rounded frame with a
     * pointer below. The active marker is larger and framed in the primary colour.
     */
    public static Bitmap getMapMarker(Context context, Bitmap thumbnail, boolean active) {
        int size = dpToPx(context, active ? MARKER_ACTIVE_SIZE_DP : MARKER_SIZE_DP);
        int border = dpToPx(context, MARKER_BORDER_DP);
        int pointer = dpToPx(context, MARKER_POINTER_DP);
        float corner = dpToPx(context, MARKER_CORNER_DP);
        int frameColor = active ? context.getResources().getColor(R.color.colorPrimary) : Color.WHITE;

        Bitmap marker = Bitmap.createBitmap(size, size + pointer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Frame and pointer.
        paint.setColor(frameColor);
        canvas.drawRoundRect(new RectF(0, 0, size, size), corner, corner, paint);
        Path path = new Path();
        path.moveTo(size / 2f - pointer, size - 1);
        path.lineTo(size / 2f + pointer, size - 1);
        path.lineTo(size / 2f, size + pointer);
        path.close();
        canvas.drawPath(path, paint);

        // Picture inside the frame, centre-cropped to a square.
        Rect inner = new Rect(border, border, size - border, size - border);
        if (thumbnail != null && thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0) {
            int side = Math.min(thumbnail.getWidth(), thumbnail.getHeight());
            int left = (thumbnail.getWidth() - side) / 2;
            int top = (thumbnail.getHeight() - side) / 2;
            canvas.drawBitmap(thumbnail, new Rect(left, top, left + side, top + side), inner, paint);
        } else {
            paint.setColor(MARKER_PLACEHOLDER_COLOR);
            canvas.drawRect(inner, paint);
        }
        return marker;
    }

    /**
     * Returns a blurred copy of the bitmap (the source is left as it is): three box blur passes
     * of the given radius in each direction, close to a gaussian blur. Null for a null bitmap.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with a running sum per channel; edge
     * pixels are repeated beyond the border.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, length) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = in[start + clamp(i - radius, length) * step];
                int pIn = in[start + clamp(i + radius + 1, length) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
