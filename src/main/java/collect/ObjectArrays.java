package collect;

/**
 * Checks on the elements of object arrays.
 */
final class ObjectArrays {

  private ObjectArrays() {
  }

  static Object checkElementNotNull(Object element, int index) {
    if (element == null) {
      throw new NullPointerException("at index " + index);
    }
    return element;
  }
}
