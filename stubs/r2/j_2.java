// Stand-in for the Google Play services internal precondition helper: only the null check that ads/ calls.
package r2;

public final class j_2 {

    private j_2() {
    }

    public static <T> T j(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
