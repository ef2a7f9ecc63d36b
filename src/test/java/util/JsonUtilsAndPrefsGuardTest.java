/*
 * Checks that JsonUtils.appendMapJson appends a map as a JSON object after any text already in the
 * builder, and that SharedPrefsGuard.rejectWorldReadable throws IllegalStateException.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import org.junit.Test;

public class JsonUtilsAndPrefsGuardTest {

  @Test
  public void appendMapJsonWritesEveryEntryAfterExistingText() {
    HashMap<String, String> map = new HashMap<>();
    map.put("a", "1");
    map.put("b", null);
    StringBuilder builder = new StringBuilder("x=");

    JsonUtils.appendMapJson(builder, map);

    // A null value must appear as a bare, unquoted null.
    assertEquals("x={\"a\":\"1\",\"b\":null}", builder.toString());
    StringBuilder empty = new StringBuilder();
    JsonUtils.appendMapJson(empty, new HashMap<>());
    assertEquals("{}", empty.toString());
  }

  @Test
  public void sharedPrefsGuardAlwaysRefuses() {
    assertThrows(IllegalStateException.class,
        () -> SharedPrefsGuard.rejectWorldReadable(null, null, "prefs"));
  }
}
