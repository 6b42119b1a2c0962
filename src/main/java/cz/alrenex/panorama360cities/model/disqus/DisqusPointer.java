/*
 * Holds paging state: next and prev markers, their flags, a total and a more flag.
 */
package cz.alrenex.panorama360cities.model.disqus;

public class DisqusPointer {

    public String next;
    public boolean hasNext;
    public boolean hasPrev;
    public int total;
    public String prev;
    public String id;
    public boolean more;

    /**
     * Prints only hasNext and next, for example DisqusPointer[hasNext=true,next=x]; every other
     * field is left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("DisqusPointer[");
        sb.append("hasNext=");
        sb.append(hasNext);
        sb.append(",next=");
        sb.append(next);
        sb.append("]");

        return sb.toString();
    }
}
