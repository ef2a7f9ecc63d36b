// Stand-in for the Google Play services client settings: only the builder that collect/ calls.
package r2;

public final class c_2 {

    private c_2() {
    }

    /** Stand-in for the client settings builder. */
    public static final class a_2 {

        public a_2 b(Object value) {
            return this;
        }
    }
}
