// Stand-in for Google Play services' GoogleSignInClient: the sign-in screen, sign-out and revoke, which
// fail off the network.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        if (!GoogleSignIn.isOnline()) return Task.forException(new Exception("Network error"));
        GoogleSignIn.signedIn = null;
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // Revoke is the same as sign-out here; Google Play services also withdraws the access the
        // account granted.
        return signOut();
    }
}
