// Stand-in for the panorama renderer library, which is not available here: a transition between panoramas (the plain panorama view has none).
package com.tortelio.transitions;

/**
 * An animated change from one panorama to another.
 */
public interface PLITransition {
}
