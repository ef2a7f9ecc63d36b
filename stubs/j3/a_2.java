// Stand-in for the Google Play services interface that collect.EmptyPlugin implements: it has no members.
package j3;

public interface a_2 {
}
