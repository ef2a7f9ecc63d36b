// Stand-in for the Google Play services task API call (TaskApiCall) and its builder: only the members that collect/ and the o2.e_2 stand-in call.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public final class d_2<A, R> {
    private final p2.j_2<A, e4.i_2<R>> call;

    private d_2(p2.j_2<A, e4.i_2<R>> call) {
        this.call = call;
    }

    public static a_2 a() {
        return new a_2();
    }

    /** Runs the call with the client and the result holder. */
    public void b(A client, e4.i_2<R> holder) throws RemoteException {
        call.a(client, holder);
    }

    /** Stand-in for the builder; raw, as its caller passes a raw p2.j_2. */
    public static final class a_2 {
        private p2.j_2 call;

        public a_2 b(p2.j_2 call) {
            this.call = call;
            return this;
        }

        public d_2 a() {
            return new d_2(call);
        }
    }
}
