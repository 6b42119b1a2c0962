// Stand-in for the panorama renderer library, which is not available here: the renderer handed to a panorama while it draws itself with OpenGL.
package com.tortelio;

/**
 * The renderer that draws panoramas. The plain panorama view ({@link PLView}) draws without one.
 */
public interface PLIRenderer {
}
