/*
 * Refuses every call with an IllegalStateException, whatever the arguments.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Rejects world-readable shared preferences.
 */
public class SharedPrefsGuard {

  @Deprecated
  public static void rejectWorldReadable(Context context, SharedPreferences.Editor editor,
      String fileName) {
    // None of the arguments is read; each call ends here without touching the editor.
    throw new IllegalStateException("world-readable shared preferences should only be used by apk");
  }
}
