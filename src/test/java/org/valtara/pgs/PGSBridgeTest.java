/*
 * Tests PGSBridge's sign-in, saved games and restart inside Robolectric. Each test gets a fresh
 * activity, an empty log and a hasInit flag forced back to false by reflection. Play Services
 * counts as present only after installPlayServices puts a package of that name into the shadow
 * package manager. Answers reach the game as nativeOn lines, which NativeLog.afterIdle reads once
 * the main looper has run.
 */
package org.valtara.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.elbenia.gv.peppergrinder.game.ValtaraActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.valtara.NativeLog;

@RunWith(RobolectricTestRunner.class)
public class PGSBridgeTest {
    private ValtaraActivity activity;

    // The bridge's statics outlive a test: each test starts from a bridge that was never set up.
    @Before
    public void startAppWithFreshBridge() throws Exception {
        activity = Robolectric.buildActivity(ValtaraActivity.class).setup().get();
        // This reflects on the private field by name, so renaming hasInit makes every test here
        // fail with NoSuchFieldException.
        Field hasInit = PGSBridge.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.setBoolean(null, false);
        ShadowLog.clear();
    }

    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void initFailsWithoutPlayServices() {
        PGSBridge.init();

        assertEquals(Collections.singletonList("nativeOnInit(false)"), NativeLog.afterIdle());
    }

    @Test
    public void initSignsInOnceWithPlayServices() {
        installPlayServices();
        PGSBridge.init();
        // The second init adds no second nativeOnInit line.
        PGSBridge.init();

        assertEquals(Collections.singletonList("nativeOnInit(true)"), NativeLog.afterIdle());
    }

    @Test
    public void savedGamesAreListedLoadedAndDeleted() throws Exception {
        installPlayServices();
        PGSBridge.init();
        NativeLog.afterIdle();
        PGSBridge.save("slot1", "level=3".getBytes(StandardCharsets.UTF_8));
        PGSBridge.save("slot2", "level=7".getBytes(StandardCharsets.UTF_8));
        NativeLog.afterIdle();
        // The number passed comes back as the last argument of nativeOnList, just as 8, 9 and 10
        // come back in nativeOnLoad.
        PGSBridge.list(7);
        // load is not public, so it is found with getDeclaredMethod and run through reflection
        // with a String name and a long.
        Method load = PGSBridge.class.getDeclaredMethod("load", String.class, long.class);
        load.setAccessible(true);
        load.invoke(null, "slot2", 8L);
        NativeLog.afterIdle();
        // Loading and deleting close what they open, so the same save opens again.
        load.invoke(null, "slot2", 9L);
        NativeLog.afterIdle();
        // A name with no save gives nativeOnLoad with null data.
        load.invoke(null, "none", 10L);
        NativeLog.afterIdle();
        PGSBridge.delete("slot1");
        NativeLog.afterIdle();
        PGSBridge.save("slot1", "level=1".getBytes(StandardCharsets.UTF_8));
        NativeLog.afterIdle();
        // After slot1 is deleted and saved again it lists after slot2, so the list follows save
        // order. Delete and save add no log line of their own.
        PGSBridge.list(11);

        assertEquals(Arrays.asList(
                "nativeOnInit(true)",
                "nativeOnList([slot1,slot2], 7)",
                "nativeOnLoad(level=7, 8)",
                "nativeOnLoad(level=7, 9)",
                "nativeOnLoad(null, 10)",
                "nativeOnList([slot2,slot1], 11)"), NativeLog.afterIdle());
    }

    @Test
    @SuppressWarnings("removal")
    public void restartStartsTheLaunchActivityAsAFreshTaskThenExits() {
        // This turns System.exit into a SecurityException naming the status, while the empty
        // checkPermission lets every other check pass, including the reset in finally. From Java
        // 18 on, setSecurityManager throws UnsupportedOperationException unless the JVM runs with
        // -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            PGSBridge.restartApp();
            fail("restartApp returned without exiting");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }

        // The start was recorded before the exit was stopped, so the shadow still holds the
        // intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValtaraActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set; other flags may be set too.
        assertTrue((started.getFlags() & flags) == flags);
    }
}
