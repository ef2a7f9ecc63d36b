/*
 * Base for builders that take elements one at a time through the subclass's add; addAll feeds each
 * element to add in turn.
 */
package collect;

/**
 * Base class for immutable collection builders.
 */
public abstract class ImmutableBuilder<E> {

  ImmutableBuilder() {
  }

  public abstract ImmutableBuilder<E> add(E element);

  /**
   * Returns this so calls can be chained, and any checks in the subclass's add apply to every
   * element.
   */
  public ImmutableBuilder<E> addAll(Iterable<? extends E> elements) {
    for (E element : elements) {
      add(element);
    }

    return this;
  }
}
