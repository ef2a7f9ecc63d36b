// Stand-in for Google sign-in (play-services-auth): makes the sign-in intent. Nothing here answers it;
// the host that receives it returns the result (see GoogleSignInApi for the result extras).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** String[] of the scope URIs asked for; a result intent may carry the same extra for the granted ones. */
    public static final String EXTRA_SCOPES = "scopes";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

    public Intent getSignInIntent() {
        Scope[] scopes = options.getScopeArray();
        String[] uris = new String[scopes.length];
        for (int i = 0; i < uris.length; i++) uris[i] = scopes[i].getScopeUri();
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SCOPES, uris);
    }
}
