package ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote business logic implementation.
 */
public class RemoteStub extends Binder implements IInterface {
    /**
     * Construct the stub at the same time attach itself to an interface.
     */
    protected RemoteStub(String name) {
        this.attachInterface(this, name);
    }

    /**
     * Returns this binder.
     *
     * @return the binder.
     */
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION go to Binder's own handling first; any code it does
        // not handle still reaches handleTransaction, without an interface check.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Call codes must carry the token written with writeInterfaceToken, or this throws.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransaction(code, data, reply, flags);
    }

    /**
     * Handle transactions. Override this method to implement business logic.
     *
     * @return whether the transaction was handled
     */
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Returning false reports the code as unhandled.
        return false;
    }
}
