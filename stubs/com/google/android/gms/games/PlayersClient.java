// Stand-in for Play Games' PlayersClient: the player of a signed-in account, fetched over the network.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null) return Task.forException(new Exception("Not signed in"));
        if (!GoogleSignIn.isOnline()) return Task.forException(new Exception("Network error"));
        return Task.forResult(new Player(account));
    }
}
