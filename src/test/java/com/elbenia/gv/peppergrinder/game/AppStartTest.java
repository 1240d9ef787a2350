package com.elbenia.gv.peppergrinder.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.valtara.NativeLog;

// Named to run first (surefire runs classes in alphabetical order): the game's library loads
// once per run, so only the first start logs its load line.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startLoadsTheGameWithTheActivityAsContext() {
        ValtaraActivity activity = Robolectric.buildActivity(ValtaraActivity.class).setup().get();

        assertEquals(Collections.singletonList("JNI_OnLoad: libValtara loaded"), NativeLog.lines());
        assertSame(activity, SDLActivity.getContext());
        assertEquals("Valtara", activity.getString(R.string.app_name));
        assertEquals("Valtara", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }
}
