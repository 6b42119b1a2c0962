/*
 * Pairs a value string with an int offset.
 */
package cz.alrenex.panorama360cities.model.places;

public class Term {

    public String value;
    public int offset;
}
