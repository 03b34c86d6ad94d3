// Stand-in for Google Play services' GoogleSignIn, with the device's one Google account behind it.
// A test or run puts the account on the device; the sign-in screen's result signs it in (a result
// with no data is a cancelled sign-in), and it stays signed in until sign-out or revoke. Off the
// network, the calls that reach Google's servers fail.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount deviceAccount;
    static GoogleSignInAccount signedIn;
    private static boolean online = true;

    private GoogleSignIn() {}

    /** Puts a Google account on the device; a null id takes it away, and signs it out. */
    public static void setDeviceAccount(String id, String displayName) {
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, displayName);
        signedIn = null;
    }

    /** Takes the device off the network (false) or puts it back on (true). */
    public static void setOnline(boolean online) {
        GoogleSignIn.online = online;
    }

    public static boolean isOnline() {
        return online;
    }

    /** Signs the device's account in, as Play Games does without a screen; false with none. */
    public static boolean signInDeviceAccount() {
        signedIn = deviceAccount;
        return signedIn != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The context and options are ignored here; every client shares the one signed-in account.
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        // The scopes are ignored here: any non-null account passes, unlike Google Play services,
        // which also checks that the account has granted each scope.
        return account != null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Task.forException(new Exception("Sign-in cancelled"));
        if (!signInDeviceAccount()) return Task.forException(new Exception("No Google account"));
        return Task.forResult(signedIn);
    }
}
