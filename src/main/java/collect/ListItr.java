/*
 * List iterator over an ImmutableList that gives its base class the list size and starting
 * position. It reads each element through the list's get.
 */
package collect;

/**
 * cursor for list.
 */
final class ListItr<E> extends AbstractIndexedListIterator<E> {
  private final ImmutableList<E> list;

  ListItr(ImmutableList<E> list, int index) {
    super(list.size(), index);
    this.list = list;
  }

  @Override
  protected final E get(int index) {
    return this.list.get(index);
  }
}
