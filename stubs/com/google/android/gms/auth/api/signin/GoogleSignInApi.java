// Stand-in for Google sign-in (play-services-auth): turns the result intent the host returned for the
// sign-in intent into a sign-in result. Success when it carries GoogleSignInAccount.EXTRA_ACCOUNT
// (the display name); otherwise failure, with the status message from EXTRA_STATUS if any.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /** Extra of a failed result: the status message. */
    public static final String EXTRA_STATUS = "status";

    public GoogleSignInApi() {}

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        String name = data.getStringExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
        if (name == null) {
            return new GoogleSignInResult(null,
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, data.getStringExtra(EXTRA_STATUS)));
        }
        String id = data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
        String[] uris = data.getStringArrayExtra(GoogleSignInClient.EXTRA_SCOPES);
        Scope[] scopes = new Scope[uris == null ? 0 : uris.length];
        for (int i = 0; i < scopes.length; i++) scopes[i] = new Scope(uris[i]);
        return new GoogleSignInResult(new GoogleSignInAccount(id != null ? id : name, name, scopes),
                new Status(CommonStatusCodes.SUCCESS));
    }
}
