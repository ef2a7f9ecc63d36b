// Stand-in for the Google Play services API client base (GoogleApi): only the members that collect/ calls.
// h and j run the call at once with a new client and result holder and return the holder's task.
package o2;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.d_2;

public class e_2<O> {
    private final O options;

    public e_2(Activity activity, h3.a_2 api, O options, a_2 settings) {
        this.options = options;
    }

    protected r2.c_2.a_2 f() {
        return new r2.c_2.a_2();
    }

    protected O l() {
        return options;
    }

    protected <R> e4.h_2<R> h(d_2<k3.k_2, R> call) {
        e4.i_2<R> holder = new e4.i_2<>();
        try {
            call.b(new k3.k_2(), holder);
        } catch (RemoteException e) {
            // Not turned into a failed task here: that is the caller's job.
            throw new IllegalStateException(e);
        }
        return holder.a();
    }

    protected <R> e4.h_2<R> j(d_2<k3.k_2, R> call) {
        return h(call);
    }

    /** Stand-in for the API settings. */
    public static final class a_2 {
        public static final a_2 c = new a_2();

        private a_2() {
        }
    }
}
