/*
 * Fixes the type parameter of d_2 to AdLoader; AdLoader.load takes a subclass of it as its
 * callback.
 */
package ads;

import p1.d_2;

public abstract class AdLoadCallback extends d_2<AdLoader> {
}
