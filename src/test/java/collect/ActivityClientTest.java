/*
 * Drives ActivityClient's callTask and callTaskAsync through a subclass built on a fully set-up
 * Robolectric Activity. It checks that a value passed through the call's result completes the
 * returned task. It checks that a RemoteException or SecurityException thrown by the call becomes
 * the task's exception. An IllegalArgumentException instead escapes to the caller.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityClientTest {

  /**
   * Both protected entry points are exposed through one method, and the boolean picks
   * callTaskAsync or callTask so each test can aim at either path.
   */
  static final class Client extends ActivityClient {
    Client() {
      // buildActivity().setup() takes the activity through create, start and resume before the
      // client is built on it.
      super(Robolectric.buildActivity(Activity.class).setup().get(), new h3.a_2.a_3(null));
    }

    e4.h_2<String> call(boolean async, p2.j_2<k3.k_2, e4.i_2<String>> call) {
      return async ? callTaskAsync(call) : callTask(call);
    }
  }

  @Test
  public void callTaskCompletesWithTheCallsResult() {
    e4.h_2<String> task = new Client().call(false, (client, result) -> {
      assertNotNull(client);
      result.c("done");
    });

    // This is asserted straight after call returns, so the synchronous path must have completed
    // the task within callTask.
    assertTrue(task.isSuccessful());
    assertEquals("done", task.getResult());
  }

  @Test
  public void remoteAndSecurityExceptionsOfTheCallFailTheTask() {
    RemoteException remote = new RemoteException("gone");
    SecurityException security = new SecurityException("denied");

    // The sync path gets the RemoteException and the async path the SecurityException. assertSame
    // below proves the very object thrown becomes the task's exception, not a wrapper.
    e4.h_2<String> failedSync = new Client().call(false, (client, result) -> {
      throw remote;
    });
    e4.h_2<String> failedAsync = new Client().call(true, (client, result) -> {
      throw security;
    });

    assertFalse(failedSync.isSuccessful());
    assertSame(remote, failedSync.getException());
    assertFalse(failedAsync.isSuccessful());
    assertSame(security, failedAsync.getException());
  }

  @Test
  public void otherExceptionsOfTheCallAreNotCaught() {
    // The exception propagates out of call itself instead of being recorded in a task, unlike the
    // two types above.
    assertThrows(IllegalArgumentException.class, () -> new Client().call(true, (client, result) -> {
      throw new IllegalArgumentException();
    }));
  }
}
