package collect;

import java.util.Arrays;

/**
 * Builder that keeps its elements in an array. After the array was handed to a built collection,
 * forceCopy makes the next add copy it first.
 */
abstract class ArrayBasedBuilder<E> extends ImmutableBuilder<E> {
  Object[] contents;
  int size;
  boolean forceCopy;

  ArrayBasedBuilder(int initialCapacity) {
    this.contents = new Object[initialCapacity];
  }

  void addUnchecked(E element) {
    if (forceCopy || size == contents.length) {
      contents = Arrays.copyOf(contents, Math.max(size + 1, contents.length * 2));
      forceCopy = false;
    }
    contents[size++] = element;
  }
}
