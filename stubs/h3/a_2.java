// Stand-in for the Google Play services API descriptor that collect/ names: the API object g and its options a_3.
package h3;

public final class a_2 {
    public static final a_2 g = new a_2();

    private a_2() {
    }

    /** Stand-in for the API options: l is handed to the client settings builder when set. */
    public static class a_3 {
        public final Object l;

        public a_3(Object l) {
            this.l = l;
        }
    }
}
