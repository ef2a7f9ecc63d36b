package collect;

import com.google.common.collect.UnmodifiableIterator;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the immutable collections: every mutator throws UnsupportedOperationException.
 */
public abstract class ImmutableCollection<E> extends AbstractCollection<E> {

  ImmutableCollection() {
  }

  public abstract UnmodifiableIterator<E> unmodifiableIterator();

  @Override
  public Iterator<E> iterator() {
    return unmodifiableIterator();
  }

  /**
   * Copies the elements into dst from offset and returns the next free slot.
   */
  int copyIntoArray(Object[] dst, int offset) {
    for (E element : this) {
      dst[offset++] = element;
    }
    return offset;
  }

  public ImmutableList<E> asImmutableList() {
    return ImmutableList.copyOf(toArray());
  }

  /**
   * The array that holds the elements, or null when there is none to share.
   */
  Object[] internalArray() {
    return null;
  }

  int internalArrayStart() {
    throw new UnsupportedOperationException();
  }

  int internalArrayEnd() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final boolean add(E element) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final boolean remove(Object object) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final boolean addAll(Collection<? extends E> newElements) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final boolean removeAll(Collection<?> oldElements) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final boolean retainAll(Collection<?> elementsToKeep) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final void clear() {
    throw new UnsupportedOperationException();
  }
}
