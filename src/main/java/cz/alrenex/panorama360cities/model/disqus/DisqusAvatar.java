/*
 * Holds optional small and large avatar entries, each with a cache string and a permalink string;
 * the getters pick one of the two by a flag.
 */
package cz.alrenex.panorama360cities.model.disqus;

public class DisqusAvatar {

    public AvatarSmall small;
    public AvatarLarge large;

    /**
     * Returns null when no large entry was set; true selects cache and false selects permalink.
     */
    public String getLargeAvatar(boolean cache) {
        if (large != null) {
            return cache ? large.cache : large.permalink;
        }

        return null;
    }

    /**
     * Follows the same rule as getLargeAvatar, but for the small entry.
     */
    public String getSmallAvatar(boolean cache) {
        if (small != null) {
            return cache ? small.cache : small.permalink;
        }

        return null;
    }

    class AvatarLarge {

        public String cache;
        public String permalink;
    }

    class AvatarSmall {

        public String cache;
        public String permalink;
    }
}
