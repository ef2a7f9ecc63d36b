/*
 * Provides a client tied to an Activity that turns remote calls into task results and can add a
 * value from its options to the client settings. Calls passed to callTask or callTaskAsync are
 * first wrapped in a TaskConsumer by createTask, then built and handed to the base class.
 */
package collect;

import android.app.Activity;

/**
 * Client that are aware of the activity to which their request should be bound.
 */
public class ActivityClient extends o2.e_2<h3.a_2.a_3> {

    public ActivityClient(Activity activity, h3.a_2.a_3 options) {
        super(activity, h3.a_2.g, options, o2.e_2.a_2.c);
    }

    /**
     * Wrapping in TaskConsumer means a RemoteException or SecurityException thrown by the call
     * goes to the completer's d method instead of escaping.
     */
    private static <ResultT> com.google.android.gms.common.api.internal.d_2<k3.k_2, ResultT> createTask(
        p2.j_2<k3.k_2, e4.i_2<ResultT>> call) {
        return com.google.android.gms.common.api.internal.d_2.a().b(new TaskConsumer(call)).a();
    }

    @Override
    protected r2.c_2.a_2 f() {
        r2.c_2.a_2 cb = super.f();
        // The options' l value is added through b only when options exist and l is set; otherwise
        // the base builder is returned unchanged.
        if ((l() != null) && (((h3.a_2.a_3) l()).l != null)) {
            return cb.b(((h3.a_2.a_3) l()).l);
        }
        return cb;
    }

    /**
     * Differs from callTaskAsync only in handing the built call to h instead of j.
     */
    protected final <ResultT> e4.h_2<ResultT> callTask(p2.j_2<k3.k_2,
        e4.i_2<ResultT>> call) {
        return h(createTask(call));
    }


    protected final <ResultT> e4.h_2<ResultT> callTaskAsync(p2.j_2<k3.k_2,
        e4.i_2<ResultT>> call) {
        return j(createTask(call));
    }

}
