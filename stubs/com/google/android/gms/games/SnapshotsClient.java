// Stand-in for Play Games' SnapshotsClient: saved games are kept in memory, by unique name, and the
// saved-games screen is an intent whose result names a save (EXTRA_SNAPSHOT_METADATA) or asks for a
// new one (EXTRA_SNAPSHOT_NEW). Opening a save fails off the network.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, byte[]> saves = new HashMap<>();

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
            int maxSnapshots) {
        // Only the title is kept; the add and delete buttons and the save limit are ignored here.
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title));
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        // The conflict policy is ignored, as saves here never conflict.
        if (!GoogleSignIn.isOnline()) return Task.forException(new Exception("Network error"));
        if (!saves.containsKey(uniqueName)) {
            if (!createIfNotFound) return Task.forException(new Exception("No save " + uniqueName));
            saves.put(uniqueName, new byte[0]);
        }
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(uniqueName),
                new SnapshotContents(saves.get(uniqueName)));
        return Task.forResult(new DataOrConflict<>(snapshot));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            // The metadata change is dropped here; only the bytes are stored, and this commit
            // works off the network too.
            saves.put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
            return Task.forResult(snapshot.getMetadata());
        } catch (IOException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Task.forResult(null);
    }

    /** The saves are kept on this device alone, so an open never meets a conflict. */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public boolean isConflict() {
            return false;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public abstract static class SnapshotConflict {
        public abstract Snapshot getConflictingSnapshot();
    }
}
