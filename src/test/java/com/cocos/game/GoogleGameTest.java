/*
 * Drives GoogleGame's static calls against the stub sign-in and saved-games services and checks
 * the scripts sent back: sign-in reports the player's name or an error, the saved-games screen
 * picks the snapshot that Save and GetData use, and offline every call answers Network error.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

public class GoogleGameTest extends AppTestCase {

    @Test
    public void signInSendsThePlayerOrUnsigned() {
        GoogleGame.Sigin();
        GoogleSignIn.setDeviceAccount("p1", "Ann O'Neil");
        // The account is only put on the device here, not signed in, and Sigin still answers with
        // its name.
        GoogleGame.Sigin();
        // The apostrophe reaches the script escaped as \' so the single-quoted argument stays
        // whole.
        assertEquals(List.of("googleGame.errorCallBack('unSigin');",
                "googleGame.siginCallBack('Ann O\\'Neil','');"), scripts());
    }

    @Test
    public void savedGamesScreenPicksTheSaveThatSaveAndGetDataUse() {
        chooseSave(new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("slot-a")));
        GoogleGame.Save("it's a \\ path\nline two");
        GoogleGame.GetData();

        chooseSave(new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        String newSave = scripts().get(2);
        GoogleGame.Save("second");
        GoogleGame.GetData();

        chooseSave(new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("slot-a")));
        GoogleGame.GetData();

        assertEquals("googleGame.errorCallBack('slot-a');", scripts().get(0));
        // Save's text comes back escaped for a single-quoted script string: the apostrophe as \',
        // the backslash doubled and the newline as \n.
        assertEquals("googleGame.getDataCallBack('it\\'s a \\\\ path\\nline two');", scripts().get(1));
        assertTrue(newSave.matches("googleGame\\.errorCallBack\\('snapshotTemp-[0-9a-c]+'\\);"));
        assertEquals("googleGame.getDataCallBack('second');", scripts().get(3));
        // Script 4 names slot-a again and GetData returns the first text, so each snapshot keeps
        // its own data after another was chosen.
        assertEquals("googleGame.getDataCallBack('it\\'s a \\\\ path\\nline two');", scripts().get(5));
    }

    @Test
    public void failuresOffTheNetworkReachTheGameAsErrors() {
        GoogleSignIn.setOnline(false);
        GoogleGame.Sigin();
        GoogleGame.Save("kept");
        GoogleGame.GetData();
        GoogleSignIn.setDeviceAccount("p1", "Ann");
        GoogleSignIn.signInDeviceAccount();
        GoogleGame.Sigin();
        // Even after the account signs in, Sigin fails while offline; Save and GetData give the
        // same error.
        assertEquals(Collections.nCopies(4, "googleGame.errorCallBack('Network error');"), scripts());
    }

    private void chooseSave(Intent result) {
        GoogleGame.ShowUI();
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(9009, screen.requestCode);
        finishScreen(screen, Activity.RESULT_OK, result);
    }
}
