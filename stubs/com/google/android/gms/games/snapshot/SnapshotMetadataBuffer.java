// Stand-in for Play Games' SnapshotMetadataBuffer: the loaded saved games, empty once released.
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> entries;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return entries.iterator();
    }

    public void release() {
        entries.clear();
    }
}
