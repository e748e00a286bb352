// Stand-in for mediarouter-v7's MediaRouteSelector (not served).
package android.support.v7.media;

public class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector();
}
