/*
 * Read-only view of a range of a parent ImmutableList, given by an offset and a length. Each read
 * maps index i to i + offset in the parent. Sub lists of a view are taken from the parent
 * directly, so views never stack more than one level.
 */
package collect;

import com.google.common.base.Preconditions;
import java.util.List;

/**
 * View of a range of another immutable list.
 */
final class ImmutableSubList<E> extends ImmutableList<E> {
  private final transient int offset;
  private final transient int length;
  private final ImmutableList<E> list;

  ImmutableSubList(ImmutableList<E> list, int offset, int length) {
    this.list = list;
    this.offset = offset;
    this.length = length;
  }

  @Override
  final Object[] internalArray() {
    return this.list.internalArray();
  }

  @Override
  final int internalArrayStart() {
    // The view's start in the shared array is the parent's start plus offset. For example, a
    // parent starting at 0 with offset 2 gives 2.
    return this.list.internalArrayStart() + this.offset;
  }

  @Override
  public final E get(int i) {
    // The index is checked against this view's length before shifting. Index length therefore
    // fails even when the parent has more elements.
    Preconditions.checkElementIndex(i, this.length);
    return this.list.get(i + this.offset);
  }

  @Override
  final int internalArrayEnd() {
    // The end lies length past the start. For example, parent start 0, offset 2 and length 3 give
    // 5.
    return this.list.internalArrayStart() + this.offset + this.length;
  }

  @Override
  public final int size() {
    return this.length;
  }

  @Override
  public final ImmutableList<E> subListImpl(int fromIndex, int toIndex) {
    // Bounds are checked against the view, then shifted into the parent. For example, with offset
    // 2, a request for (1, 3) asks the parent for (3, 5).
    Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
    return (ImmutableList<E>) this.list.subList(fromIndex + this.offset, toIndex + this.offset);
  }

  @Override
  public final List subList(int fromIndex, int toIndex) {
    return this.subListImpl(fromIndex, toIndex);
  }
}
