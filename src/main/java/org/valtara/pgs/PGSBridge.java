/*
 * Connects the SDL-hosted game to Google Play Games saved-game snapshots and reports results back
 * to native code through the nativeOn callbacks. init must succeed first: it initializes the SDK,
 * checks Play Services, and checks for or requests sign-in. Only when all of that succeeds does it
 * create the shared static SnapshotsClient and report true; each failure path reports false. list,
 * load, save and delete all depend on that client and work asynchronously: open yields a snapshot
 * or a conflict, the snapshot is read, written or deleted, and then it is closed. list and load
 * echo the caller's requestId so native code can match each reply to its request.
 */
package org.valtara.pgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.libsdl.app.SDLActivity;

public final class PGSBridge {
    private static final String TAG = "PGSBridge";

    /**
     * Assigned only in onAuth, so it stays null until init has reported success; every snapshot
     * operation here goes through it.
     */
    private static SnapshotsClient client;
    /**
     * Set before the Play Services check, so a second init call returns at once without any
     * callback, even if the first call reported failure.
     */
    private static boolean hasInit = false;

    private PGSBridge() {}

    /**
     * The cast assumes the SDL context is an Activity; any other context makes it throw
     * ClassCastException.
     */
    private static Activity activity() {
        return (Activity) SDLActivity.getContext();
    }

    /**
     * Opens the named snapshot without creating it, closes the handle unwritten, then deletes by
     * its metadata; a conflict is only logged, and native code is never told the outcome.
     */
    public static void delete(String name) {
        Log.d(TAG, "delete: " + name);

        open(name, false)
                .addOnSuccessListener(dataOrConflict -> {
                    if (dataOrConflict.isConflict()) {
                        Log.w(TAG, "delete: conflict");
                        return;
                    }

                    Snapshot snapshot = dataOrConflict.getData();
                    // Closes the open handle without writing; the metadata still held by snapshot
                    // is then passed to delete.
                    client.discardAndClose(snapshot);

                    client.delete(snapshot.getMetadata())
                            .addOnSuccessListener(v -> Log.d(TAG, "Delete snapshot successful"))
                            .addOnFailureListener(e -> Log.e(TAG, "Delete snapshot failed", e));
                })
                .addOnFailureListener(e -> Log.e(TAG, "Open snapshot failed", e));
    }

    public static void init() {
        if (hasInit)
            return;
        PlayGamesSdk.initialize(SDLActivity.getContext());
        hasInit = true;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        // Any result other than SUCCESS, such as a required update, counts as unavailable and ends
        // init with false.
        if (api.isGooglePlayServicesAvailable(activity()) != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Google Play Services not available");
            nativeOnInit(false);
            return;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity());
        // Checking the existing session first spares an already signed-in player a prompt; only an
        // unauthenticated result leads to the interactive signIn.
        gamesSignInClient.isAuthenticated()
                .addOnSuccessListener(
                        authResult -> {
                            if (authResult.isAuthenticated()) {
                                Log.d(TAG, "Already authenticated");
                                onAuth();
                                return;
                            }

                            gamesSignInClient.signIn()
                                    .addOnSuccessListener(signin -> {
                                        // The signIn task can complete successfully yet leave the
                                        // player unauthenticated, and that case is treated as
                                        // failure.
                                        if (!signin.isAuthenticated()) {
                                            Log.e(TAG, "signIn: not authenticated");
                                            nativeOnInit(false);
                                            return;
                                        }

                                        Log.d(TAG, "signIn successful");
                                        onAuth();
                                    })
                                    .addOnFailureListener(e -> {
                                        Log.e(TAG, "signIn failed", e);
                                        nativeOnInit(false);
                                    });
                        })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "isAuthenticated failed", e);
                    nativeOnInit(false);
                });
    }

    /**
     * Replies with the unique names of all snapshots in buffer order, or null on failure; an
     * account with no saves yields an empty array, not null. The false argument allows cached data
     * instead of forcing a reload.
     */
    public static void list(long requestId) {
        client.load(false)
                .addOnSuccessListener(annotatedData -> {
                    SnapshotMetadataBuffer buffer = annotatedData.get();
                    Log.d(TAG, "list: found " + buffer.getCount() + " snapshots");
                    List<String> ids = new ArrayList<>();
                    for (SnapshotMetadata meta : buffer) {
                        ids.add(meta.getUniqueName());
                        Log.d(TAG, "Found snapshot: " + meta.getUniqueName());
                    }
                    // The buffer holds native resources, so it is released once the names are
                    // copied into the list.
                    buffer.release();
                    nativeOnList(ids.toArray(new String[0]), requestId);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Load snapshots failed", e);
                    nativeOnList(null, requestId);
                });
    }

    /**
     * Reads the whole named snapshot without creating it; success, conflict, read error and open
     * failure each send exactly one nativeOnLoad, with null for every failure.
     */
    private static void load(String name, long requestId) {
        Log.d(TAG, "loadInitial");
        open(name, false)
                .addOnSuccessListener(dataOrConflict -> {
                    if (dataOrConflict.isConflict()) {
                        Log.w(TAG, "loadInitial: conflict");
                        nativeOnLoad(null, requestId);
                        return;
                    }

                    Snapshot snapshot = dataOrConflict.getData();

                    try {
                        byte[] data = snapshot
                                .getSnapshotContents()
                                .readFully();
                        // The snapshot was only read, so it is closed without committing; the
                        // bytes are already in data.
                        client.discardAndClose(snapshot);
                        Log.d(TAG, "loadInitial: snapshot loaded");
                        nativeOnLoad(data, requestId);
                    } catch (IOException ex) {
                        Log.e(TAG, "Snapshot read failed", ex);
                        client.discardAndClose(snapshot);
                        nativeOnLoad(null, requestId);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Open snapshot failed", e);
                    nativeOnLoad(null, requestId);
                });
    }

    /**
     * nativeOnInit receives true only from onAuth.
     */
    private static native void nativeOnInit(
            boolean success
    );
    private static native void nativeOnLoad(
            byte[] data,
            long requestId
    );
    private static native void nativeOnList(
            String[] ids,
            long requestId
    );

    /**
     * Creates the client before reporting success, so native code can start snapshot calls as soon
     * as it receives true.
     */
    private static void onAuth() {
        client = PlayGames.getSnapshotsClient(activity());
        nativeOnInit(true);
    }

    /**
     * Under this resolution policy the service keeps the most recently modified version when
     * versions disagree; callers still check isConflict and abandon the operation if it is set.
     */
    public static Task<SnapshotsClient.DataOrConflict<Snapshot>> open(
            String name,
            boolean createIfNotFound
    ) {
        return client.open(
                name,
                createIfNotFound,
                SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED
        );
    }

    // Relaunches the app through its launch intent, then exits this process.
    public static void restartApp() {
        Context context = SDLActivity.getContext();
        // Resolves the package's launcher component; makeRestartActivityTask starts it as the root
        // of a fresh task, clearing the current one.
        Intent intent = Intent.makeRestartActivityTask(
                context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName())
                        .getComponent()
        );
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
        // Runs after startActivity so the relaunch request has already been handed to the system
        // before this process ends.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Creates the snapshot if it is missing, overwrites its contents and commits them; native code
     * gets no reply, and on a conflict or a failed write nothing is committed.
     */
    public static void save(String name, byte[] data) {
        Log.d(TAG, "save: " + data.length);

        open(name, true)
                .addOnSuccessListener(dataOrConflict -> {
                    if (dataOrConflict.isConflict()) {
                        Log.w(TAG, "save: conflict");
                        return;
                    }

                    Snapshot snapshot = dataOrConflict.getData();

                    // writeBytes reports failure by returning false; the handle is then discarded
                    // so no partial contents are committed.
                    if (!snapshot.getSnapshotContents().writeBytes(data)) {
                        Log.e(TAG, "Snapshot write failed");
                        client.discardAndClose(snapshot);
                        return;
                    }

                    // A change with no fields set leaves the snapshot's metadata as it was, so
                    // only the contents are committed.
                    SnapshotMetadataChange change =
                            new SnapshotMetadataChange.Builder().build();

                    client.commitAndClose(snapshot, change)
                            .addOnSuccessListener(meta -> Log.d(TAG, "Snapshot saved"))
                            .addOnFailureListener(e -> Log.e(TAG, "Commit snapshot failed", e));
                })
                .addOnFailureListener(e -> Log.e(TAG, "Open snapshot failed", e));
    }
}
