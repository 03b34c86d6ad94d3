// Stand-in for Play Games' GamesSignInClient: signing in takes the device's Google account, and
// stays unauthenticated when the device has none; it fails off the network.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(GoogleSignIn.getLastSignedInAccount(null) != null));
    }

    public Task<AuthenticationResult> signIn() {
        if (!GoogleSignIn.isOnline()) return Task.forException(new Exception("Network error"));
        return Task.forResult(new AuthenticationResult(GoogleSignIn.signInDeviceAccount()));
    }
}
