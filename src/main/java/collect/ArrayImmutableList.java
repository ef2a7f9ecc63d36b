/*
 * Wraps an array reference as it is given, without copying, and exposes slots 0..length-1 as a
 * list. It reports that same range through internalArray so other code can read the backing
 * storage directly.
 */
package collect;

import com.google.common.base.Preconditions;

/**
 * Immutable list over the first length slots of an array.
 */
final class ArrayImmutableList<E> extends ImmutableList<E> {
  static final ImmutableList<Object> EMPTY = new ArrayImmutableList<>(new Object[0], 0);

  private final transient Object[] array;
  private final transient int length;

  ArrayImmutableList(Object[] array, int length) {
    this.array = array;
    this.length = length;
  }

  @Override
  public E get(int index) {
    // Bounds come from length, not array.length, so slots past length stay unreachable.
    Preconditions.checkElementIndex(index, length);
    return (E) array[index];
  }

  @Override
  public int size() {
    return length;
  }

  @Override
  Object[] internalArray() {
    return array;
  }

  @Override
  int internalArrayStart() {
    return 0;
  }

  @Override
  int internalArrayEnd() {
    return length;
  }
}
