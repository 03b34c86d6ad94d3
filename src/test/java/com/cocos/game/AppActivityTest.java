/*
 * Checks the wiring in AppActivity with a real launch: billing is already connected when the test
 * starts, and the results of the saved-games and sign-in screens travel through onActivityResult
 * to GoogleGame and to the plugins.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.cocos.sdkhub.framework.googleplay.UserGooglePlay;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.Test;

public class AppActivityTest extends AppTestCase {

    @Test
    public void startConnectsBillingAndHandsResultsToGameAndPlugins() {
        BillingClient.addProduct("coins", BillingClient.ProductType.INAPP, "$0.99");
        GooglePayUtils.checkSku("[\"coins\"]");
        assertEquals("googlePay.getCatalogBack('[{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$0.99\"}]');",
                scripts().get(0));

        GoogleGame.ShowUI();
        finishScreen(nextScreen(), Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        // Index 1 because the catalog answer is script 0; the new-save name only arrives if
        // AppActivity passed the screen's result on to GoogleGame.
        assertTrue(scripts().get(1).startsWith("googleGame.errorCallBack('snapshotTemp-"));

        GoogleSignIn.setDeviceAccount("p1", "Ann");
        new UserGooglePlay(activity).login();
        finishScreen(nextScreen(), Activity.RESULT_OK, new Intent());
        assertTrue(logged("UserWrapper").get(1).startsWith("UserGooglePlay 2 {"));
        // Still two scripts: the sign-in result also reached GoogleGame, which sent the game
        // nothing for it.
        assertEquals(2, scripts().size());
    }
}
