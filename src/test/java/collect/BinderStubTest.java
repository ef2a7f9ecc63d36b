/*
 * Runs a BinderStub subclass and a TaskProxy subclass against each other in one process. The proxy
 * writes a string into a request parcel and sends it under a transaction code, with or without a
 * reply. The stub's handleTransaction reads the string and writes a reply. Tests cover a returned
 * value, one-way sends that still carry a written exception back, and exceptions rethrown from
 * calls with reply. They also cover refusal with SecurityException when the proxy's interface name
 * differs from the stub's.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderStubTest {
  private static final String NAME = "test.IRecorder";
  /**
   * Codes start at FIRST_CALL_TRANSACTION, the lowest code available to user calls, and the next
   * two follow by one.
   */
  private static final int ECHO = IBinder.FIRST_CALL_TRANSACTION;
  private static final int RECORD = IBinder.FIRST_CALL_TRANSACTION + 1;
  private static final int FAIL = IBinder.FIRST_CALL_TRANSACTION + 2;

  /** ECHO replies with the string, RECORD keeps it, FAIL writes an exception into the reply. */
  static final class Recorder extends BinderStub {
    final List<String> recorded = new ArrayList<>();

    Recorder() {
      super(NAME);
    }

    @Override
    protected boolean handleTransaction(int code, Parcel request, Parcel reply, int flags) {
      // The string is read before branching, so every code, FAIL included, consumes the one string
      // the proxy wrote.
      String value = request.readString();
      if (code == FAIL) {
        reply.writeException(new IllegalStateException("refused " + value));
        return true;
      }
      if (code == RECORD) {
        recorded.add(value);
      }
      // The proxy's call rethrows what writeException wrote, so a success reply carries the
      // no-exception header ahead of the string it returns.
      reply.writeNoException();
      reply.writeString(value);
      return true;
    }
  }

  static final class RecorderProxy extends TaskProxy {
    RecorderProxy(IBinder binder, String name) {
      super(binder, name);
    }

    String call(int code, String value) throws RemoteException {
      Parcel request = obtainRequestParcel();
      request.writeString(value);
      // The reply parcel returned here is recycled in finally, even when readString throws.
      Parcel reply = transactWithReply(code, request);
      try {
        return reply.readString();
      } finally {
        reply.recycle();
      }
    }

    /**
     * No reply is read, yet a FAIL send still surfaces the stub's exception here, as the one-way
     * test checks.
     */
    void send(int code, String value) {
      Parcel request = obtainRequestParcel();
      request.writeString(value);
      transactOneWay(code, request);
    }
  }

  @Test
  public void callReturnsTheStubsReply() throws RemoteException {
    // The stub's asBinder() result and the stub itself, as used in the other tests, both serve as
    // the binder handed to the proxy.
    assertEquals("hi", new RecorderProxy(new Recorder().asBinder(), NAME).call(ECHO, "hi"));
  }

  @Test
  public void oneWayCallReachesTheStubAndCarriesItsExceptionBack() {
    Recorder stub = new Recorder();
    RecorderProxy proxy = new RecorderProxy(stub, NAME);

    proxy.send(RECORD, "first");
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> proxy.send(FAIL, "second"));

    assertEquals("refused second", e.getMessage());
    // Only "first" is kept, because the FAIL branch writes its exception without adding to the
    // list.
    assertEquals(List.of("first"), stub.recorded);
  }

  @Test
  public void exceptionWrittenByTheStubIsThrownFromACallWithReply() {
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> new RecorderProxy(new Recorder(), NAME).call(FAIL, "x"));
    assertEquals("refused x", e.getMessage());
  }

  @Test
  public void callsWithAnotherInterfaceTokenAreRefused() {
    Recorder stub = new Recorder();
    RecorderProxy wrongName = new RecorderProxy(stub, "other.IRecorder");
    assertThrows(SecurityException.class, () -> wrongName.call(ECHO, "x"));
    assertThrows(SecurityException.class, () -> wrongName.send(RECORD, "x"));
    // The empty list shows the mismatched token is refused before handleTransaction could record
    // anything.
    assertEquals(List.of(), stub.recorded);
  }
}
