/*
 * Pins ImmutableList to the java.util.List contract. It checks element-wise equals and hashCode
 * with other lists in both directions, indexOf and lastIndexOf, and range-checked subList views
 * that share the backing array. It also checks list iterators that walk both ways, and refusal of
 * nulls and of each mutator tried. Lists are built from varargs through copyOf. The empty and
 * full-range cases return existing instances rather than new ones.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import org.junit.Test;

public class ImmutableListTest {

  /**
   * copyOf of an empty varargs array yields the very instance ImmutableList.of() returns, as the
   * first test asserts with assertSame.
   */
  private static ImmutableList<String> list(String... elements) {
    return ImmutableList.copyOf(elements);
  }

  @Test
  public void listBehavesAsTheListOfItsElements() {
    ImmutableList<String> abca = list("a", "b", "c", "a");

    assertEquals(Arrays.asList("a", "b", "c", "a"), abca);
    // Equality is checked both ways because List.equals must hold symmetrically with
    // Arrays.asList; the hash must match too.
    assertEquals(abca, Arrays.asList("a", "b", "c", "a"));
    assertEquals(Arrays.asList("a", "b", "c", "a").hashCode(), abca.hashCode());
    assertEquals(0, abca.indexOf("a"));
    // With "a" at 0 and 3, indexOf and lastIndexOf find opposite ends. An absent value or a null
    // query gives -1 rather than throwing.
    assertEquals(3, abca.lastIndexOf("a"));
    assertEquals(-1, abca.indexOf("z"));
    assertEquals(-1, abca.lastIndexOf(null));
    assertEquals(Arrays.asList("x"), ImmutableList.of("x"));
    assertSame(ImmutableList.of(), list());
  }

  @Test
  public void equalsComparesElementsInOrderWithAnyList() {
    ImmutableList<String> abc = list("a", "b", "c");

    assertEquals(abc, new LinkedList<>(Arrays.asList("a", "b", "c")));
    assertNotEquals(abc, new LinkedList<>(Arrays.asList("a", "c", "b")));
    assertNotEquals(abc, Arrays.asList("a", "c", "b"));
    assertNotEquals(abc, Arrays.asList("a", "b"));
    assertNotEquals(abc, new LinkedList<>(Arrays.asList("a", "b", "c", "d")));
    // A HashSet with the same elements is not equal, since List equality requires the other object
    // to be a List.
    assertFalse(abc.equals(new java.util.HashSet<>(abc)));
  }

  @Test
  public void subListsAreViewsOfTheirRange() {
    ImmutableList<String> abcde = list("a", "b", "c", "d", "e");

    // subList(1, 4) of a to e covers indices 1 to 3, so bcd is b, c, d. Its own indices restart at
    // 0, which is why indexOf("d") is 2.
    List<String> bcd = abcde.subList(1, 4);
    assertEquals(Arrays.asList("b", "c", "d"), bcd);
    assertEquals(Arrays.asList("c", "d"), bcd.subList(1, 3));
    assertEquals(Arrays.asList("d"), bcd.subList(1, 3).subList(1, 2));
    assertEquals(2, bcd.indexOf("d"));
    assertFalse(bcd.contains("a"));
    // The full range returns the list itself, and an empty range of a view returns the shared
    // empty list.
    assertSame(abcde, abcde.subList(0, 5));
    assertSame(ImmutableList.of(), bcd.subList(2, 2));
    // Bounds follow the view's size of 3, not the parent's 5, so get(3) and subList(0, 4) fail
    // although the parent has those positions. A from index above the to index fails as well.
    assertThrows(IndexOutOfBoundsException.class, () -> bcd.get(3));
    assertThrows(IndexOutOfBoundsException.class, () -> bcd.subList(0, 4));
    assertThrows(IndexOutOfBoundsException.class, () -> abcde.subList(3, 2));

    // subListImpl on a view adds its offset: the view starts at 1, so 1 + 1 gives start 2 and 1 +
    // 3 gives end 4, both in abcde's own array.
    ImmutableList<String> cd = ((ImmutableList<String>) bcd).subListImpl(1, 3);
    assertSame(abcde.internalArray(), cd.internalArray());
    assertEquals(2, cd.internalArrayStart());
    assertEquals(4, cd.internalArrayEnd());
  }

  @Test
  public void listIteratorsWalkBothWaysFromTheirStart() {
    // Starting at 1, the first next() returns index 1, and previous() can later walk back past the
    // start down to index 0.
    ListIterator<String> it = list("a", "b", "c").listIterator(1);

    assertEquals(1, it.nextIndex());
    assertEquals("b", it.next());
    assertEquals("c", it.next());
    assertFalse(it.hasNext());
    assertThrows(NoSuchElementException.class, it::next);
    assertEquals("c", it.previous());
    assertEquals("b", it.previous());
    assertEquals(0, it.previousIndex());
    assertEquals("a", it.previous());
    assertFalse(it.hasPrevious());
    assertThrows(NoSuchElementException.class, it::previous);
    // remove is refused even right after a successful previous().
    assertThrows(UnsupportedOperationException.class, it::remove);

    assertFalse(list().listIterator().hasNext());
    // Start indices above the size are refused: 2 for a one-element list, 1 for an empty one.
    assertThrows(IndexOutOfBoundsException.class, () -> list("a").listIterator(2));
    assertThrows(IndexOutOfBoundsException.class, () -> list().listIterator(1));
  }

  @Test
  public void listRefusesNullsAndChanges() {
    // The null is refused when the list is created, not later on access.
    assertThrows(NullPointerException.class, () -> ImmutableList.of((String) null));
    ImmutableList<String> ab = list("a", "b");
    assertThrows(UnsupportedOperationException.class, () -> ab.add("c"));
    assertThrows(UnsupportedOperationException.class, () -> ab.add(0, "c"));
    assertThrows(UnsupportedOperationException.class, () -> ab.set(0, "c"));
    assertThrows(UnsupportedOperationException.class, () -> ab.remove(0));
    assertThrows(UnsupportedOperationException.class, () -> ab.remove("a"));
    assertThrows(UnsupportedOperationException.class, ab::clear);
    // The refused mutators leave the contents unchanged.
    assertEquals(Arrays.asList("a", "b"), ab);
  }

}
