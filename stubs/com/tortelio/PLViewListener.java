// Stand-in for the panorama renderer library, which is not available here: the listener of a panorama view.
package com.tortelio;

import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.loaders.PLILoader;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;

/**
 * Told about hotspot clicks, loaders and transitions of a panorama view. The plain panorama view
 * ({@link PLView}) has no hotspots, loaders or transitions, so it never calls these.
 */
public interface PLViewListener {

    void onDidClickHotspot(PLIView view, PLIHotspot hotspot, CGPoint screenPoint, PLPosition scene3DPoint);

    void onDidBeginLoader(PLIView view, PLILoader loader);

    void onDidCompleteLoader(PLIView view, PLILoader loader);

    void onDidErrorLoader(PLIView view, PLILoader loader, String error);

    void onDidBeginTransition(PLIView view, PLITransition transition);

    void onDidStopTransition(PLIView view, PLITransition transition, int progressPercentage);

    void onDidEndTransition(PLIView view, PLITransition transition);
}
