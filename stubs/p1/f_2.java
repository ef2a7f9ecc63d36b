// Stand-in for the Google Mobile Ads SDK internal ad-request base: only the member that ads/ calls.
package p1;

public class f_2 {

    /** The request data handed to the loader; the stand-in request is its own data. */
    public Object a() {
        return this;
    }
}
