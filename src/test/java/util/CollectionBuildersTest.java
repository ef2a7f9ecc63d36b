/*
 * Pins down CollectionBuilders' map and set factories. A later duplicate key overrides an earlier
 * one, duplicate set elements collapse, and key and value arrays must match in length. The
 * collections checked must reject changes with UnsupportedOperationException. Sizes run from empty
 * to 300 entries.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class CollectionBuildersTest {

  @Test
  public void mapOfHoldsTheEntriesAndRefusesChanges() {
    // Key "a" appears twice, and the map must keep its later value, 3, as the expected map shows.
    Map<String, Integer> map = CollectionBuilders.mapOf("a", 1, "b", 2, "a", 3);

    Map<String, Integer> expected = new HashMap<>();
    expected.put("a", 3);
    expected.put("b", 2);
    assertEquals(expected, map);
    assertThrows(UnsupportedOperationException.class, () -> map.put("c", 4));
  }

  @Test
  public void mapOfArraysPairsKeysWithValues() {
    assertEquals(Collections.emptyMap(), CollectionBuilders.mapOfArrays(new String[0], new Integer[0]));
    assertEquals(Collections.singletonMap("a", 1),
        CollectionBuilders.mapOfArrays(new String[] {"a"}, new Integer[] {1}));

    // 300 pairs, from "k0" to 0 up to "k299" to 299, test a map far larger than the one- and
    // three-entry cases.
    String[] keys = new String[300];
    Integer[] values = new Integer[300];
    for (int i = 0; i < 300; i++) {
      keys[i] = "k" + i;
      values[i] = i;
    }
    Map<String, Integer> big = CollectionBuilders.mapOfArrays(keys, values);
    assertEquals(300, big.size());
    assertEquals(Integer.valueOf(299), big.get("k299"));
    Map<String, Integer> three = CollectionBuilders.mapOfArrays(
        new String[] {"a", "b", "c"}, new Integer[] {1, 2, 3});
    assertEquals(Integer.valueOf(2), three.get("b"));
    assertThrows(UnsupportedOperationException.class, () -> three.remove("a"));
  }

  @Test
  public void mapOfArraysRefusesUnequalLengths() {
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> CollectionBuilders.mapOfArrays(new String[] {"a", "b"}, new Integer[] {1, 2, 3}));
    // The message gives the key array length first, then the value array length.
    assertEquals("Key and values array lengths not equal: 2 != 3", e.getMessage());
  }

  @Test
  public void setsCollapseDuplicatesForEverySize() {
    assertEquals(new HashSet<>(Arrays.asList("a", "b")), CollectionBuilders.setOf("a", "b", "a"));
    // n runs from 0 to 6, and "e" + (i / 2) writes each element twice: n = 5 gives e0, e0, e1, e1,
    // e2, a set of three.
    for (int n = 0; n <= 6; n++) {
      String[] elements = new String[n];
      for (int i = 0; i < n; i++) {
        elements[i] = "e" + (i / 2);
      }
      Set<String> set = CollectionBuilders.setOfArray(elements);
      assertEquals(new HashSet<>(Arrays.asList(elements)), set);
      assertThrows(UnsupportedOperationException.class, () -> set.add("new"));
    }
    Integer[] many = new Integer[300];
    for (int i = 0; i < 300; i++) {
      // i % 280 wraps after 279, so 280 to 299 repeat 0 to 19 and the set holds 280 elements.
      many[i] = i % 280;
    }
    assertEquals(280, CollectionBuilders.setOfArray(many).size());
  }
}
