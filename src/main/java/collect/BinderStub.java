package collect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub remote business logic implementation.
 */
public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String name) {
        this.attachInterface(this, name);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel request, Parcel reply, int flags)
    throws RemoteException {
        boolean rc = false;

        // Codes above LAST_CALL_TRANSACTION go to Binder's own handling first; a code it does not
        // handle still reaches handleTransaction, without an interface check.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, request, reply, flags)) {
                rc = true;
            }
        } else {
            switch (code) {
                default:
                    // Every call code must carry the interface token; enforceInterface throws
                    // otherwise.
                    request.enforceInterface(getInterfaceDescriptor());
            }
        }

        // handleTransaction runs only when Binder did not handle the code.
        return rc || handleTransaction(code, request, reply, flags);
    }

    /**
     * Handle transactions. Override this method to implement business logic.
     *
     * @return whether the transaction was handled
     */
    protected boolean handleTransaction(int code, Parcel request, Parcel reply, int flags) {
        // override this method to implement business logic
        throw null;
    }

}
