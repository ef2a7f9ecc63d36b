/*
 * Read-only List base that reaches elements only through size() and get(i) supplied by subclasses,
 * so every search, comparison and hash walks the list by index. Every mutator throws
 * UnsupportedOperationException. Empty results share ArrayImmutableList.EMPTY and EMPTY_ITERATOR
 * instead of allocating. Sub lists are views built by subListImpl, which ImmutableSubList
 * overrides so that nested views point at the parent.
 */
package collect;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableIterator;
import com.google.common.collect.UnmodifiableListIterator;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * implementation of ImmutableList.
 */
public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>,
    RandomAccess {

  /**
   * Shared iterator that listIterator returns for every empty list, so iterating an empty list
   * allocates nothing.
   */
  private static final UnmodifiableListIterator<Object> EMPTY_ITERATOR = new ListItr<>(
      ArrayImmutableList.EMPTY, 0);

  ImmutableList() {
  }

  static <E> ImmutableList<E> copyOf(Object[] elements) {
    return constructFrom(elements, elements.length);
  }

  /**
   * A length of 0 always yields the shared EMPTY instance. Only lengths above 0 build a new
   * ArrayImmutableList over the first length slots.
   */
  static <E> ImmutableList<E> constructFrom(Object[] elements, int length) {
    return length == 0 ? (ImmutableList<E>) ArrayImmutableList.EMPTY
        : new ArrayImmutableList<>(elements, length);
  }

  public static <E> ImmutableList<E> of() {
    return (ImmutableList<E>) ArrayImmutableList.EMPTY;
  }

  /**
   * The single element is checked for null with its index (0) before the list is built.
   */
  public static <E> ImmutableList<E> of(E element1) {
    Object[] elements = {element1};
    for (int i = 0; i < elements.length; i++) {
      ObjectArrays.checkElementNotNull(elements[i], i);
    }
    return constructFrom(elements, 1);
  }

  @Override
  @Deprecated
  public final void add(int index, E element) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final boolean addAll(int index, Collection<? extends E> newElements) {
    throw new UnsupportedOperationException();
  }

  /**
   * Writes elements starting at offset and returns the next free slot. For example, size 3 and
   * offset 2 fill dst[2] to dst[4] and return 5. dst must have at least offset + size slots.
   */
  @Override
  int copyIntoArray(Object[] dst, int offset) {
    int size = this.size();

    for (int i = 0; i < size; ++i) {
      dst[offset + i] = this.get(i);
    }

    return offset + size;
  }

  @Override
  public final UnmodifiableIterator<E> unmodifiableIterator() {
    return (UnmodifiableListIterator) this.listIterator();
  }

  @Override
  public boolean contains(@NullableDecl Object object) {
    return this.indexOf(object) >= 0;
  }

  /**
   * Equal only to a List with the same size and pairwise equal elements in order. A RandomAccess
   * list is compared by index; any other list is walked with its iterator.
   */
  @Override
  public boolean equals(@NullableDecl Object obj) {
    if (obj == Preconditions.checkNotNull(this)) {
      return true;
    } else {
      if (obj instanceof List) {
        List that = (List) obj;
        int size = this.size();
        if (size == that.size()) {
          int i;
          if (that instanceof RandomAccess) {
            for (i = 0; i < size; ++i) {
              if (!Objects.equal(this.get(i), that.get(i))) {
                return false;
              }
            }

            return true;
          } else {
            size = this.size();
            Iterator it = that.iterator();

            for (i = 0; i < size; ++i) {
              if (!it.hasNext()) {
                return false;
              }

              Object element1 = this.get(i);
              Object element2 = it.next();
              if (!Objects.equal(element1, element2)) {
                return false;
              }
            }

            // After size matching pairs, the other list's iterator must also be exhausted for
            // equality to hold.
            return !it.hasNext();
          }
        }
      }

      return false;
    }
  }

  /**
   * Uses the List hash formula, starting at 1 and folding in 31 * hash + element hash. For
   * example, a one-element list hashes to 31 + e.hashCode(). Each element's hashCode is called
   * directly, so a null element would throw here.
   */
  @Override
  public int hashCode() {
    int size = this.size();
    int hash = 1;

    for (int i = 0; i < size; ++i) {
      hash = 31 * hash + this.get(i).hashCode();
      hash = ~~hash;
    }

    return hash;
  }

  @Override
  public final ImmutableList<E> asImmutableList() {
    return this;
  }

  /**
   * A null argument returns -1 without scanning. Otherwise the scan returns the first index whose
   * element equals the argument.
   */
  @Override
  public int indexOf(@NullableDecl Object object) {
    if (object == null) {
      return -1;
    } else {
      int size = this.size();

      for (int i = 0; i < size; ++i) {
        if (object.equals(this.get(i))) {
          return i;
        }
      }

      return -1;
    }
  }

  @Override
  public Iterator iterator() {
    return this.unmodifiableIterator();
  }

  @Override
  public int lastIndexOf(@NullableDecl Object object) {
    if (object == null) {
      return -1;
    } else {
      // The scan runs from the end, so the highest matching index is returned.
      for (int i = this.size() - 1; i >= 0; --i) {
        if (object.equals(this.get(i))) {
          return i;
        }
      }

      return -1;
    }
  }

  @Override
  public ListIterator listIterator() {
    return (UnmodifiableListIterator) this.listIterator(0);
  }

  /**
   * The index may equal size, which places the cursor after the last element. An empty list
   * accepts only 0 and gets the shared iterator.
   */
  @Override
  public ListIterator listIterator(int index) {
    Preconditions.checkPositionIndex(index, this.size());
    return this.isEmpty() ? EMPTY_ITERATOR : new ListItr<>(this, index);
  }

  @Override
  @Deprecated
  public final E remove(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final E set(int index, E element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List subList(int fromIndex, int toIndex) {
    return this.subListImpl(fromIndex, toIndex);
  }

  /**
   * A full range returns this, and an empty range returns the shared EMPTY. Any other range
   * becomes a view without copying. For example, size 5 with (1, 4) gives a view of offset 1 and
   * length 3.
   */
  public ImmutableList<E> subListImpl(int fromIndex, int toIndex) {
    Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size());
    int length = toIndex - fromIndex;
    if (length == this.size()) {
      return this;
    } else {
      return length == 0 ? (ImmutableList<E>) ArrayImmutableList.EMPTY
          : new ImmutableSubList<>(this, fromIndex, length);
    }
  }
}
