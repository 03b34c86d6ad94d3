// Stand-in for Google Play services' GoogleSignInOptions: the scopes that a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new String[] {"https://www.googleapis.com/auth/games_lite"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    /**
     * Returns scope strings here; the library's getScopeArray returns Scope objects.
     */
    public String[] getScopeArray() {
        return scopes;
    }

    public static final class Builder {
        private final String[] scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = options.scopes;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
