/*
 * Implements j3.a_2 with no members of its own beyond a public no-argument constructor.
 */
package collect;

public final class EmptyPlugin implements j3.a_2 {

  public EmptyPlugin() {
  }

}
