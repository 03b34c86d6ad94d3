/*
 * Connects Google Play Games sign-in and saved-game snapshots to the Cocos JavaScript side through
 * one lazily created instance. The static entry points Sigin, ShowUI, GetData and Save forward to
 * that instance. init must run first, because every client is built from the stored Activity.
 * Results come back asynchronously: each Task listener builds a JavaScript call string and
 * evaluates it on the game thread through googleGame.siginCallBack, getDataCallBack or
 * errorCallBack. mCurrentSaveName is shared state: onActivityResult sets it from the snapshot
 * picker, and both save and loadSnapshot open the slot with that name.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

public class GoogleGame {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static GoogleGame instance;
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the picker's
     * result apart from other results.
     */
    private static final int RC_SAVED_GAMES = 9009;
    private Activity _activity = null;
    /**
     * Holds the snapshot most recently opened by save or loadSnapshot; each open overwrites it.
     */
    private Snapshot snapshot;
    private String TAG = "GoogleGame";
    /**
     * Slot name used by both save and load; it stays snapshotTemp until the picker in
     * onActivityResult changes it.
     */
    private String mCurrentSaveName = "snapshotTemp";

    public static GoogleGame getInstance() {
        if (instance == null) instance = new GoogleGame();
        return instance;
    }

    public void init(Activity activity) {
        _activity = activity;
        // Initializes the Play Games SDK once, before sigin or any snapshot client uses the same
        // Activity.
        PlayGamesSdk.initialize(_activity);
    }

    /**
     * First checks the existing authentication without asking the user; only when that fails does
     * it call signIn. Any authenticated result leads to getPlayer, and every other outcome ends in
     * errorCallBack.
     */
    public void sigin() {
        Log.i(TAG, "sigin start");
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(_activity);

        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed check task counts as not authenticated, so it falls through to an explicit
            // signIn instead of reporting an error.
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());

            if (isAuthenticated) {
                getPlayer();
            } else {
                Log.i(TAG, "isauth: error" + task.getException());
                Task<AuthenticationResult> result = gamesSignInClient.signIn();
                result.addOnCompleteListener((t) -> {
                    Log.i(TAG, "result:" + (t.isSuccessful() ? t.getResult() : null) + "e:" + t.getException());
                    if (t.isSuccessful()) {
                        if (t.getResult().isAuthenticated()) {
                            getPlayer();
                        } else {
                            Log.i(TAG, "sigin: resultError");
                            // signIn completed but the user is still not authenticated, so
                            // JavaScript receives the fixed message unSigin.
                            sendError("unSigin");
                        }
                    } else {
                        Log.i(TAG, "sigin: error again:" + t.getException());
                        sendError(t.getException().getLocalizedMessage());
                    }

                });
            }

        });


    }

    /**
     * Fetches the current player and passes the display name and icon URI to siginCallBack; a
     * failed fetch goes to errorCallBack instead.
     */
    private void getPlayer() {
        Task<Player> playerTask = PlayGames.getPlayersClient(_activity).getCurrentPlayer();
        playerTask.addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                sendError(task.getException().getLocalizedMessage());
                return;
            }
            final Player player = task.getResult();

            // Both values sit inside single-quoted JavaScript literals, so they are escaped.
            // String.valueOf turns a null icon URI into the text null. For example, the name
            // O'Neil becomes O\'Neil.
            final String jsCall = String.format("googleGame.siginCallBack('%s','%s');", escapeJs(player.getDisplayName()), escapeJs(String.valueOf(player.getIconImageUri())));

            // Task listeners do not run on the game thread, so the JavaScript evaluation is queued
            // there through runOnGameThread.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, jsCall);
                    CocosJavascriptJavaBridge.evalString(jsCall);
                }
            });
        });
    }

    private void sendError(String msg) {

        // Because escapeJs(null) returns null, String.format writes the word null into the call.
        final String jsCall = String.format("googleGame.errorCallBack('%s');", escapeJs(msg));

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(jsCall);
            }
        });
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String s) {
        // null passes through unchanged, and the caller's String.format then prints it as null.
        if (s == null) return null;
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. For example, a'b\ becomes a\'b\\.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Opens the Play Games saved-games picker with the title See My Saves, allowing add and delete
     * and showing up to 5 snapshots. The user's choice comes back through onActivityResult under
     * RC_SAVED_GAMES.
     */
    private void showSavedGamesUI() {
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(_activity);


        Task<Intent> intentTask = snapshotsClient.getSelectSnapshotIntent("See My Saves", true,
                true, 5);

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {

                _activity.startActivityForResult(intent, RC_SAVED_GAMES);
            }
        });
    }

    /**
     * The hosting Activity must forward its results here. It acts only on RC_SAVED_GAMES with
     * non-null data.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == RC_SAVED_GAMES && data != null) {
            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                // Load a snapshot.
                SnapshotMetadata snapshotMetadata =
                        data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                // Later save and load calls open this existing snapshot by its unique name.
                mCurrentSaveName = snapshotMetadata.getUniqueName();
                Log.i(TAG, "result:" + snapshotMetadata.getUniqueName());


            } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                // Create a new snapshot named with a unique string
                String unique = new BigInteger(281, new Random()).toString(13);
                // The new name uses a random number of up to 281 bits written in base 13. No
                // snapshot exists yet; save or loadSnapshot creates it later, because they open
                // with create set to true.
                mCurrentSaveName = "snapshotTemp-" + unique;
                Log.i(TAG, "result:creat new " + mCurrentSaveName);


            }
            // JavaScript receives the chosen name, or the old name if neither extra was present,
            // through errorCallBack.
            sendError(mCurrentSaveName);
        }
    }

    /**
     * Writes the bytes into the open snapshot and commits it with the slot name as its
     * description. Returns null, not a Task, when no snapshot is given.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot,
                                                 byte[] data) {
        // Set the data payload for the snapshot.
        if (snapshot == null) return null;

        SnapshotsClient snapshotsClient =
                PlayGames.getSnapshotsClient(_activity);

        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(mCurrentSaveName)
                .build();

        // Commit the operation.
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Opens the slot named mCurrentSaveName, creating it if missing and resolving conflicts by
     * most recent change, then writes playData into it. An open failure is reported by the failure
     * listener.
     */
    private void save(String playData) {
        SnapshotsClient client = PlayGames.getSnapshotsClient(_activity);
        // 打开或创建快照（游戏存档）
        client.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Error while opening Snapshot.", e);
                        sendError(e.getLocalizedMessage());
                    }
                }).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            // 快照（游戏存档）打开完成后回调此方法，在此方法中把存档的信息写入快照（游戏存档）
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                // The open error has already been reported.
                if (!task.isSuccessful()) return;
                // getData gives no snapshot when the result is a conflict, which is why the
                // conflict branch below returns before writing.
                snapshot = task.getResult().getData();

                // On a conflict the code only logs the other snapshot's contents and reports
                // conflict; nothing is saved.
                if (task.getResult().isConflict()) {

                    try {
                        String s = new String(task.getResult().getConflict().getConflictingSnapshot().getSnapshotContents().readFully());
                        Log.e(TAG, "conflict: " + s);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A conflict leaves no snapshot to write into.
                    sendError("conflict");
                    return;
                }

                // getBytes uses the platform default charset, and loadSnapshot decodes with new
                // String the same way. The commit result is only logged and is never sent to
                // JavaScript.
                writeSnapshot(snapshot, playData.getBytes()).addOnCompleteListener(commitTask -> Log.i(TAG, "save: " + (commitTask.isSuccessful() ? commitTask.getResult().getUniqueName() : commitTask.getException())));


            }

        });
    }

    /**
     * Opens the same slot, creating it if missing, reads all its bytes, and closes it without
     * committing. The text goes to getDataCallBack. The returned Task lets callers chain on the
     * bytes; GetData ignores it.
     */
    Task<byte[]> loadSnapshot() {

        SnapshotsClient client = PlayGames.getSnapshotsClient(_activity);

        final Task<byte[]> task = client.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)

                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Error while opening Snapshot.", e);
                        sendError(e.getLocalizedMessage());
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        // If the open failed, getResult throws, so this continuation fails and the
                        // completion listener below sees an unsuccessful task.
                        snapshot = task.getResult().getData();

                        try {
                            // Extract the raw data from the snapshot, then close it unchanged.
                            byte[] data = snapshot.getSnapshotContents().readFully();
                            // The snapshot was only read, so it is closed with discardAndClose
                            // instead of committing an unchanged copy.
                            client.discardAndClose(snapshot);
                            return data;
                        } catch (IOException e) {
                            Log.e(TAG, "Error while reading Snapshot.", e);
                            sendError(e.getLocalizedMessage());

                        }
                        // Reached only after a read error that has already been reported; a null
                        // result makes the listener below skip the data callback.
                        return null;
                    }
                });

        task.addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(Task<byte[]> task) {
                byte[] playData = task.isSuccessful() ? task.getResult() : null;
                // An open or read error has already been reported; a conflict leaves no data.
                if (playData == null) return;
                sendPlayData(new String(playData));
                Log.i(TAG, "get Snapshot" + new String(playData));


            }


        });

        return task;
    }

    /**
     * The save text may contain quotes or line breaks, so it is escaped before it goes into the
     * single-quoted argument.
     */
    private void sendPlayData(String playData) {
        final String jsCall = String.format("googleGame.getDataCallBack('%s');", escapeJs(playData));

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(jsCall);
            }
        });
    }

    /**
     * Static wrappers give the JavaScript bridge entry points that need no instance; each one
     * forwards to getInstance().
     */
    public static void Sigin() {
        getInstance().sigin();
    }

    public static void ShowUI() {
        getInstance().showSavedGamesUI();
    }

    public static void GetData() {
        getInstance().loadSnapshot();
    }

    public static void Save(String playData) {
        getInstance().save(playData);
    }
}
