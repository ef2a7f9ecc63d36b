package ipc.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub proxy construct.
 */
public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Provide the request's {@link android.os.Parcel}.
     *
     * @return the Parcel.
     */
    protected final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        // The stub side checks this token before handling a call code, so every request must start
        // with it.
        request.writeInterfaceToken(descriptor);
        return request;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Transact an operation and reply to caller.
     *
     * @param request must have been called {@link #obtainRequestParcel()} to retrieve
     *
     * @return the response Parcel.
     */
    protected final Parcel transactWithReply(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }

        // The request is always recycled by now; the caller owns the reply and must recycle it.
        return reply;
    }
}
