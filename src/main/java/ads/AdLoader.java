/*
 * Declares an ad object that can switch immersive mode, take a listener and be shown on an
 * Activity. It also declares a static load entry point that checks its four arguments and starts
 * the load, with the outcome delivered to the given callback.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.e80;

import p1.f_2;
import p1.l_2;

import r2.j_2;

public abstract class AdLoader {

    public abstract void setImmersiveMode(boolean immersive);

    public abstract void setListener(l_2 l);

    public abstract void show(@RecentlyNonNull Activity activity);

    public static void load(@RecentlyNonNull Context context, @RecentlyNonNull String adUnitId,
                            @RecentlyNonNull f_2 adRequest, @RecentlyNonNull AdLoadCallback loadCallback) {
        // Each argument goes through j_2.j with its own cannot-be-null message before any loading
        // work starts.
        j_2.j(context, "Context cannot be null.");
        j_2.j(adUnitId, "AdUnitId cannot be null.");
        j_2.j(adRequest, "AdRequest cannot be null.");
        j_2.j(loadCallback, "LoadCallback cannot be null.");
        // The request is converted through a() before e80 receives it. The callback is passed on
        // as given, so load returns nothing and results arrive only through loadCallback.
        new e80<>(context, adUnitId).e(adRequest.a(), loadCallback);
    }
}
