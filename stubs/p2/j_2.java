// Stand-in for the Google Play services remote call interface (RemoteCall): the one method that collect/ implements.
package p2;

import android.os.RemoteException;

public interface j_2<A, B> {

    void a(A client, B completer) throws RemoteException;
}
