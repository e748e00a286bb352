// Stand-in for mediarouter-v7's MediaRouteSelector (not served), under the names the app calls.
package android.support.v7.c;

public class f {
    /** EMPTY. */
    public static final f a = new f();
}
