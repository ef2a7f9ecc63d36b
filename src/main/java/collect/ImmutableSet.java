package collect;

import com.google.common.collect.UnmodifiableIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Immutable set over the first size slots of an array of distinct elements.
 */
public class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
  private final transient Object[] elements;
  private final transient int size;

  ImmutableSet(Object[] elements, int size) {
    this.elements = elements;
    this.size = size;
  }

  public static <E> ImmutableSet<E> of(E element) {
    return new ImmutableSet<>(new Object[] {element}, 1);
  }

  /**
   * Moves the distinct ones of the first n elements, in their first order, to the front of
   * elements and returns the set over them; the array is shared with the set.
   */
  static <E> ImmutableSet<E> construct(int n, Object[] elements) {
    Set<Object> seen = new HashSet<>();
    int distinct = 0;
    for (int i = 0; i < n; i++) {
      if (seen.add(elements[i])) {
        elements[distinct++] = elements[i];
      }
    }
    Arrays.fill(elements, distinct, n, null);
    return new ImmutableSet<>(elements, distinct);
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public UnmodifiableIterator<E> unmodifiableIterator() {
    return ImmutableList.<E>constructFrom(elements, size).unmodifiableIterator();
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this
        || (obj instanceof Set && ((Set<?>) obj).size() == size && containsAll((Set<?>) obj));
  }

  @Override
  public int hashCode() {
    int hash = 0;
    for (int i = 0; i < size; i++) {
      hash += elements[i].hashCode();
    }
    return hash;
  }
}
