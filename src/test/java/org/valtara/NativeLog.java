package org.valtara;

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
}
