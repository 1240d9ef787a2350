package org.valtara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the native game's stand-in logged during the current test, line by line. */
public final class NativeLog {
    private NativeLog() {}

    public static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Valtara")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The lines once the main looper has run what the bridges and Tasks posted to it. */
    public static List<String> afterIdle() {
        shadowOf(Looper.getMainLooper()).idle();
        return lines();
    }
}
