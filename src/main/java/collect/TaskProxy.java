package collect;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub proxy construct.
 */
public class TaskProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected TaskProxy(IBinder binder, String name) {
        this.binder = binder;
        this.descriptor = name;
    }

    /**
     * Provide the request's {@link android.os.Parcel}.
     *
     * @return the Parcel.
     */
    protected final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        // The stub side checks this token, so every request must start with it.
        request.writeInterfaceToken(descriptor);
        return request;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Transact an operation and reply to caller.
     *
     * @param request must have been called {@link #obtainRequestParcel()} to retrieve
     *
     * @return the response Parcel.
     */
    protected final Parcel transactWithReply(int code, Parcel request)
    throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking call that waits for the reply.
            binder.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }

        // The request is already recycled; the caller owns the reply and must recycle it.
        return reply;
    }

    /**
     * Transact an operation and discard the reply.
     *
     * @param request must have been called {@link #obtainRequestParcel()} to retrieve
     */
    protected final void transactOneWay(int code, Parcel request) {
        try {
            Parcel reply = Parcel.obtain();

            try {
                // Sent with flag 0, so it waits for the reply, which is checked for a remote
                // exception and then discarded.
                binder.transact(code, request, reply, 0);
                reply.readException();
            } finally {
                // Both parcels are recycled whether or not the call fails.
                request.recycle();
                reply.recycle();
            }

        } catch (Throwable thrown) {
            // Anything thrown, including a checked RemoteException, leaves without being declared.
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
