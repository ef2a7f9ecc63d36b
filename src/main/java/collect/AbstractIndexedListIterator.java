/*
 * A read-only list iterator whose whole state is one cursor in 0..size. next reads get(position)
 * and then advances, while previous steps back and then reads, so a subclass only has to supply
 * get for indexes in 0..size-1.
 */
package collect;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;
import java.util.NoSuchElementException;

/**
 * List iterator over the indexes 0 to size - 1, reading each element through get.
 */
abstract class AbstractIndexedListIterator<E> extends UnmodifiableListIterator<E> {
  private final int size;
  private int position;

  protected AbstractIndexedListIterator(int size, int position) {
    // Allows position == size, which starts the cursor past the last element. Anything outside
    // 0..size throws IndexOutOfBoundsException.
    Preconditions.checkPositionIndex(position, size);
    this.size = size;
    this.position = position;
  }

  protected abstract E get(int index);

  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return get(position++);
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public final E previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    // Decrementing first makes next followed by previous return the same element. From 2, next
    // reads index 2 and moves to 3, then previous moves back to 2 and reads index 2.
    return get(--position);
  }

  @Override
  public final int previousIndex() {
    // At the start this gives -1.
    return position - 1;
  }
}
