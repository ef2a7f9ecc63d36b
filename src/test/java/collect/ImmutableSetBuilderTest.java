/*
 * Checks ImmutableSetBuilder. Elements gathered by add and addAll build into an ImmutableSet that
 * drops repeats, keeps first-seen order, and matches a HashSet in equals and hashCode. The builder
 * stays usable after build without changing sets already built. An empty build returns
 * EmptyImmutableSet.EMPTY, and nulls are refused.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class ImmutableSetBuilderTest {

  /**
   * Copying into an ArrayList follows the set's iterator, so comparing the copy with a List checks
   * iteration order, which set equality would ignore.
   */
  private static List<Object> inOrder(ImmutableSet<?> set) {
    return new ArrayList<>(set);
  }

  @Test
  public void buildDropsDuplicatesAndKeepsFirstOrder() {
    ImmutableSetBuilder<String> builder = new ImmutableSetBuilder<>();
    builder.add("a");
    // a, then b, a, c, b: the later a and b are dropped, leaving a, b, c in the order first seen.
    builder.addAll(Arrays.asList("b", "a", "c", "b"));

    ImmutableSet<String> set = builder.build();

    assertEquals(3, set.size());
    assertEquals(Arrays.asList("a", "b", "c"), inOrder(set));
    assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), set);
    assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")).hashCode(), set.hashCode());
  }

  @Test
  public void buildingAgainLeavesEarlierSetsUnchanged() {
    ImmutableSetBuilder<String> builder = new ImmutableSetBuilder<>();
    builder.addAll(Arrays.asList("a", "b", "a"));
    ImmutableSet<String> first = builder.build();

    // first holds a, b. Adding c, a, d, e and building again gives a to e with a in its first
    // place, while first still iterates as a, b.
    builder.addAll(Arrays.asList("c", "a", "d", "e"));
    ImmutableSet<String> second = builder.build();

    assertEquals(Arrays.asList("a", "b"), inOrder(first));
    assertEquals(Arrays.asList("a", "b", "c", "d", "e"), inOrder(second));
  }

  @Test
  public void emptyAndSingleBuilds() {
    assertSame(EmptyImmutableSet.EMPTY, new ImmutableSetBuilder<String>().build());
    ImmutableSetBuilder<String> builder = new ImmutableSetBuilder<>();
    builder.add("x");
    assertEquals(Arrays.asList("x"), inOrder(builder.build()));
  }

  @Test
  public void builderRefusesNulls() {
    ImmutableSetBuilder<String> builder = new ImmutableSetBuilder<>();
    assertThrows(NullPointerException.class, () -> builder.add(null));
    assertThrows(NullPointerException.class, () -> builder.addAll(null));
    // A null inside the collection is refused, not only a null collection.
    assertThrows(NullPointerException.class, () -> builder.addAll(Arrays.asList("a", null)));
  }
}
