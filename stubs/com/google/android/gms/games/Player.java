// Stand-in for Play Games' Player: the player of a Google account, with its id and display name;
// the profile's other fields are empty.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final String playerId;
    private final String displayName;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(GoogleSignInAccount account) {
        playerId = account.getId();
        displayName = account.getDisplayName();
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    public String getTitle() {
        return "";
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public Uri getIconImageUri() {
        return Uri.EMPTY;
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getHiResImageUrl() {
        return "";
    }

    public String getBannerImageLandscapeUrl() {
        return "";
    }

    public String getBannerImagePortraitUrl() {
        return "";
    }

    /**
     * This and getRelationshipInfo return empty strings here; the library returns
     * CurrentPlayerInfo and PlayerRelationshipInfo objects.
     */
    public String getCurrentPlayerInfo() {
        return "";
    }

    public String getRelationshipInfo() {
        return "";
    }
}
