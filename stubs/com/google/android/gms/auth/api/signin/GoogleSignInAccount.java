// Stand-in for Google sign-in (play-services-auth): a signed-in account, an id, a display name and the
// scopes granted to it. Built from the extras of the host's result intent (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInAccount {
    /** Extra of a successful result: the account's display name (also its id without EXTRA_ID). */
    public static final String EXTRA_ACCOUNT = "account";
    /** Optional extra of a successful result: the account id. */
    public static final String EXTRA_ID = "account_id";

    private final String id;
    private final String displayName;
    private final Set<Scope> scopes;

    public GoogleSignInAccount(String id, String displayName, Scope... scopes) {
        this.id = id;
        this.displayName = displayName;
        this.scopes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(scopes)));
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public Set<Scope> getGrantedScopes() { return scopes; }
}
