// Stand-in for Play Games v2's SnapshotsClient. Saved games live in memory for the life of the
// process, shared by every client; the one process writes them, so no conflict ever arises. A saved
// game opens once until it is committed or discarded.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    // The saved bytes by unique name.
    private static final Map<String, byte[]> saved = new LinkedHashMap<>();
    // The names of the saved games that are open.
    private static final Set<String> open = new HashSet<>();

    SnapshotsClient() {}

    /**
     * Opens a copy of the saved game; a missing name fails unless it is to be created empty, and
     * one that is already open fails.
     */
    public Task<DataOrConflict<Snapshot>> open(
            String name, boolean createIfNotFound, int conflictPolicy) {
        byte[] data = saved.get(name);
        if (data == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException("No saved game named " + name));
        }
        if (!open.add(name)) {
            return Tasks.forException(new IllegalStateException("Saved game " + name + " is open"));
        }
        byte[] copy = data == null ? new byte[0] : data.clone();
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(name), copy)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        saved.put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().bytes);
        open.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        open.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> entries = new ArrayList<>();
        for (String name : saved.keySet()) {
            entries.add(new SnapshotMetadata(name));
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(entries)));
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        saved.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getUniqueName());
    }

    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }
}
