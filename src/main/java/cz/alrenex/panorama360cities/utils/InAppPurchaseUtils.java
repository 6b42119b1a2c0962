package cz.alrenex.panorama360cities.utils;

public class InAppPurchaseUtils {

}
