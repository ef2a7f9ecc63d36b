// Stand-in for the Google Play services client that collect/ names: it has no members.
package k3;

public class k_2 {
}
