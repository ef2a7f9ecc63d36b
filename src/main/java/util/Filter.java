package util;

/**
 * Predicate on elements.
 */
public interface Filter<T> {
  /**
   * Decides whether or not {@code element} is accepted.
   *
   * @param element the element to be tested
   * @return {@code true} if {@code element} is accepted
   */
  boolean accept(T element);
}
