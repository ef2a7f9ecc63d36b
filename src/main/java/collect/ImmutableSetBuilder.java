/*
 * Collects non-null elements in the array held by ArrayBasedBuilder and turns them into an
 * ImmutableSet. Zero and one element take fixed paths; larger counts go through
 * ImmutableSet.construct.
 */
package collect;

import com.google.common.base.Preconditions;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Builder for immutable sets.
 */
public final class ImmutableSetBuilder<E> extends ArrayBasedBuilder<E> {
  /**
   * Reset to null on every add and after a multi-element build.
   */
  @NullableDecl
  private Object[] table;

  /**
   * Passes an initial capacity of 4 to ArrayBasedBuilder.
   */
  public ImmutableSetBuilder() {
    super(4);
  }

  @Override
  public final ImmutableBuilder<E> addAll(Iterable<? extends E> elements) {
    // Rejects a null iterable up front; the elements are then checked one by one in add.
    Preconditions.checkNotNull(elements);
    super.addAll(elements);
    return this;
  }

  @Override
  public final ImmutableBuilder<E> add(E element) {
    // Null elements are rejected before anything is stored.
    Preconditions.checkNotNull(element);
    this.table = null;
    super.addUnchecked(element);
    return this;
  }

  public final ImmutableSet<E> build() {
    switch (this.size) {
      case 0:
        return (ImmutableSet<E>) EmptyImmutableSet.EMPTY;
      case 1:
        return ImmutableSet.of((E) this.contents[0]);
      // After construct, size takes the result's size and forceCopy is set, so the builder's state
      // matches the set just returned before further adds.
      default:
        ImmutableSet<E> result = ImmutableSet.construct(this.size, this.contents);
        this.size = result.size();
        this.forceCopy = true;
        this.table = null;
        return result;
    }
  }
}
