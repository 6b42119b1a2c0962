/*
 * Pairs a name string with a DisqusAvatar that holds its image links.
 */
package cz.alrenex.panorama360cities.model.disqus;

public class Author {

    public String name;
    public DisqusAvatar avatar;

}
