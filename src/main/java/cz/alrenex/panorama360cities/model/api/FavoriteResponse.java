/*
 * An empty type with no fields or methods, so its instances carry no data.
 */
package cz.alrenex.panorama360cities.model.api;

public class FavoriteResponse {

}
