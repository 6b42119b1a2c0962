/*
 * Holds shared numeric constants and the enums that pick toolbar style, list and web page content,
 * drawer access, extra list info and search mode. Vote, Forum and SearchBy override toString, so
 * String.valueOf or string concatenation yields their wire value instead of the constant name.
 */
package cz.alrenex.panorama360cities;

public class Constants {

    public static float FACE_WIDTH_PX = 780f;
    public static float FOV_MIN_SPHERICAL = 30.0f;

    public enum ToolbarType {
        COMMON,
        MAP,
        TRANSPARENT,
        NO_TOOLBAR
    }

    public enum ListFragmentSubtype {
        FEATURED,
        POPULAR,
        RECENT,
        NEARBY,
        FAVORITES,
        BY_LOCATION,
        BY_AUTHOR,
        BY_TAG,
        SEARCH
    }

    public enum WebViewFragmentSubtype {
        TERMS_OF_SERVICE,
        ABOUT_360CITIES,
        PRIVACY_POLICY
    }

    public enum DrawerAccessLevel {
        DISABLED,
        ENABLED_SWIPE,
        ENABLED_ALL
    }

    public enum AdditionalInfoType {
        VIEWS,
        DISTANCE,
        DATE
    }

    /**
     * toString gives "-1", "0" or "1", not "DOWN", "NEUTRAL" or "UP".
     */
    public enum Vote {
        DOWN(-1),
        NEUTRAL(0),
        UP(1);

        private final int vote;

        private Vote(int vote) {
            this.vote = vote;
        }

        @Override
        public String toString() {
            return String.valueOf(vote);
        }
    }

    /**
     * toString returns the forum's text, which differs from the constant name CITIES.
     */
    public enum Forum {
        CITIES("360cities");

        private final String text;

        private Forum(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * toString returns the lowercase search keyword, for example "tags" for TAGS.
     */
    public enum SearchBy {
        PLACES("places"),
        TAGS("tags"),
        AUTHOR("author");

        private final String text;

        private SearchBy(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
