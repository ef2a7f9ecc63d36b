/*
 * Pairs a RemoteStub subclass with a RemoteProxy subclass in one process. The proxy writes an int,
 * transacts with a reply, and reads an int back. The stub's handleTransaction answers DOUBLE,
 * writes an exception for FAIL, and returns false for other codes. Tests check a doubled reply and
 * SecurityException when the proxy's descriptor differs from the stub's. They also check that an
 * exception written by the stub is thrown at the caller with its message.
 */
package ipc.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteStubTest {
  private static final String NAME = "test.IDoubler";
  private static final int DOUBLE = IBinder.FIRST_CALL_TRANSACTION;
  private static final int FAIL = IBinder.FIRST_CALL_TRANSACTION + 1;

  /** Doubles an int; FAIL writes an exception into the reply; other codes are unhandled. */
  static final class Doubler extends RemoteStub {
    Doubler() {
      super(NAME);
    }

    @Override
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
      if (code == DOUBLE) {
        // With 21 read here, the reply carries 42 after the no-exception header.
        int value = data.readInt();
        reply.writeNoException();
        reply.writeInt(value * 2);
        return true;
      }
      if (code == FAIL) {
        // The int is read only for the message, so FAIL with 7 gives "bad 7".
        reply.writeException(new IllegalArgumentException("bad " + data.readInt()));
        return true;
      }
      // Returning false reports the code as unhandled; the tests here send only DOUBLE and FAIL.
      return false;
    }
  }

  static final class DoublerProxy extends RemoteProxy {
    DoublerProxy(IBinder binder, String descriptor) {
      super(binder, descriptor);
    }

    int call(int code, int value) throws RemoteException {
      Parcel request = obtainRequestParcel();
      request.writeInt(value);
      // The reply parcel is recycled in finally, so it is released even if readInt throws.
      Parcel reply = transactWithReply(code, request);
      try {
        return reply.readInt();
      } finally {
        reply.recycle();
      }
    }
  }

  @Test
  public void callReturnsTheStubsReply() throws RemoteException {
    assertEquals(42, new DoublerProxy(new Doubler().asBinder(), NAME).call(DOUBLE, 21));
  }

  @Test
  public void callWithAnotherInterfaceTokenIsRefused() {
    // The stub itself serves as the binder here, while the first test passes asBinder(); the
    // refusal comes from the descriptor alone.
    DoublerProxy wrongName = new DoublerProxy(new Doubler(), "other.IDoubler");
    assertThrows(SecurityException.class, () -> wrongName.call(DOUBLE, 1));
  }

  @Test
  public void exceptionWrittenByTheStubIsThrownToTheCaller() {
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> new DoublerProxy(new Doubler(), NAME).call(FAIL, 7));
    assertEquals("bad 7", e.getMessage());
  }

}
