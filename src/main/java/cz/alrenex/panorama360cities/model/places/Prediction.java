/*
 * Holds a description and a place_id string, with lists of type names and Term entries.
 */
package cz.alrenex.panorama360cities.model.places;

import java.util.ArrayList;

public class Prediction {

    public String description;
    public String place_id;
    public ArrayList<String> types;
    public ArrayList<Term> terms;
}
