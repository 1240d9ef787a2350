// Stand-in for Play Games' SnapshotMetadataChange; the stand-in keeps no description, cover image
// or played time, so a change holds nothing.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private SnapshotMetadataChange() {}

    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
