package collect;

/**
 * The empty immutable set, shared by every empty build.
 */
final class EmptyImmutableSet extends ImmutableSet<Object> {
  static final ImmutableSet<Object> EMPTY = new EmptyImmutableSet();

  private EmptyImmutableSet() {
    super(new Object[0], 0);
  }
}
