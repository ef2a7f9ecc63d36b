/*
 * Checks AdLoader.load against Robolectric's application context. A full set of arguments reaches
 * onAdLoaded on a recording callback. A null in any one of the four arguments throws
 * NullPointerException with a message naming that argument, and the callback hears nothing.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import com.google.android.gms.ads.LoadAdError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import p1.f_2;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

  /**
   * Keeps the last outcome each method receives, so a test can read after load returns which path
   * ran. Both fields stay null until a method is called.
   */
  static final class Callback extends AdLoadCallback {
    AdLoader loaded;
    LoadAdError failed;

    @Override
    public void onAdLoaded(AdLoader ad) {
      loaded = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
      failed = error;
    }
  }

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void loadReachesTheCallbackWithAnAd() {
    Callback callback = new Callback();

    AdLoader.load(context, "unit", new f_2(), callback);

    // This is read right after load returns, so the callback must already have been reached within
    // the call. Failed staying null shows that only the success path ran.
    assertNotNull(callback.loaded);
    assertNull(callback.failed);
  }

  @Test
  public void loadRefusesEachMissingArgumentBeforeLoading() {
    Callback callback = new Callback();
    f_2 request = new f_2();

    // Each lambda nulls exactly one argument and keeps the others valid, so the message pins which
    // check fired, in the order context, ad unit id, request, callback.
    assertEquals("Context cannot be null.", assertThrows(NullPointerException.class,
        () -> AdLoader.load(null, "unit", request, callback)).getMessage());
    assertEquals("AdUnitId cannot be null.", assertThrows(NullPointerException.class,
        () -> AdLoader.load(context, null, request, callback)).getMessage());
    assertEquals("AdRequest cannot be null.", assertThrows(NullPointerException.class,
        () -> AdLoader.load(context, "unit", null, callback)).getMessage());
    assertEquals("LoadCallback cannot be null.", assertThrows(NullPointerException.class,
        () -> AdLoader.load(context, "unit", request, null)).getMessage());
    // One callback is shared by all four calls, so loaded still being null shows no refused call
    // reached onAdLoaded.
    assertNull(callback.loaded);
  }
}
