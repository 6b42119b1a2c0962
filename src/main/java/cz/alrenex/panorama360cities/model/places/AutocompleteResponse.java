/*
 * Holds one list of Prediction entries, which stays null until it is assigned.
 */
package cz.alrenex.panorama360cities.model.places;

import java.util.ArrayList;

public class AutocompleteResponse {

    public ArrayList<Prediction> predictions;

}
