/*
 * Holds private name, author and distance strings and an int imageSrc, with no accessors.
 */
package cz.alrenex.panorama360cities.model;

public class PanoramaListItem {
    private String name;
    private int imageSrc;
    private String author;
    private String distance;
}
