package cz.alrenex.panorama360cities.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

/**
 * The library's sliding panel plus a way to change the panel state without animation.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    /**
     * A state asked for before the layout was laid out; applied at the next layout.
     */
    private PanelState mPendingState;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Moves the panel to the state at once, without sliding. The library jumps to the asked state
     * only while it is in its first-layout mode, which a size change turns on; so a size change
     * is reported before the state is set, now when already laid out, else at the next layout.
     */
    public void setPanelStateInstantly(PanelState state) {
        if (ViewCompat.isLaidOut(this) && getWidth() > 0 && getHeight() > 0) {
            mPendingState = null;
            applyStateInstantly(state, getWidth(), getHeight());
        } else {
            mPendingState = state;
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPendingState != null) {
            PanelState state = mPendingState;
            mPendingState = null;
            applyStateInstantly(state, r - l, b - t);
        }
        super.onLayout(changed, l, t, r, b);
    }

    private void applyStateInstantly(PanelState state, int width, int height) {
        super.onSizeChanged(width, height, width, height + 1);
        setPanelState(state);
    }
}
