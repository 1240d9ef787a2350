/*
 * Tests ValtaraWebView's static overlay calls inside the activity's content FrameLayout. Setup
 * clears the sInstance static by reflection so no overlay is left over from another test.
 * ShadowWebView records the last URL loaded and the last script run, and the path from page to
 * game is exercised through the object registered as external.
 */
package org.valtara.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elbenia.gv.peppergrinder.game.ValtaraActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.valtara.NativeLog;

@RunWith(RobolectricTestRunner.class)
public class ValtaraWebViewTest {
    private FrameLayout content;

    // The overlay is a static that outlives a test: each test starts without one.
    @Before
    public void startAppWithoutOverlay() throws Exception {
        ValtaraActivity activity = Robolectric.buildActivity(ValtaraActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        Field instance = ValtaraWebView.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
    }

    @Test
    public void callsBeforeEnsureCreatedDoNothing() {
        // With no overlay created, these calls add no view and throw nothing.
        ValtaraWebView.loadLocalUrl("file:///android_asset/menu.html");
        ValtaraWebView.eval("1");
        ValtaraWebView.hide();

        assertEquals(0, content.getChildCount());
    }

    @Test
    public void overlayIsAddedOnceThenLoadsRunsScriptAndHides() {
        ValtaraWebView.ensureCreated();
        // The second call finds the overlay and adds no second child.
        ValtaraWebView.ensureCreated();

        assertEquals(1, content.getChildCount());
        ValtaraWebView webView = (ValtaraWebView) content.getChildAt(0);
        // The overlay is created hidden and at full size; loading a page is what shows it.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);

        ValtaraWebView.loadLocalUrl("file:///android_asset/menu.html");
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///android_asset/menu.html", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        ValtaraWebView.eval("showScore(3)");
        assertEquals("showScore(3)", shadow.getLastEvaluatedJavascript());

        ValtaraWebView.hide();
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void pageMessagesReachTheGame() throws Exception {
        ValtaraWebView.ensureCreated();
        Object external = shadowOf((ValtaraWebView) content.getChildAt(0)).getJavascriptInterface("external");
        Method postMessage = external.getClass().getMethod("postMessage", String.class);
        // setAccessible lets the reflective call through even if the interface's class is not
        // public.
        postMessage.setAccessible(true);
        postMessage.invoke(external, "{\"buy\":\"coins\"}");

        // The message arrives without idling the looper and is passed to nativeOnMessage
        // unchanged.
        assertEquals(Collections.singletonList("nativeOnMessage({\"buy\":\"coins\"})"), NativeLog.lines());
        // WebView exposes a method to page scripts only if it carries @JavascriptInterface, on API
        // 17 and later.
        assertTrue(postMessage.isAnnotationPresent(android.webkit.JavascriptInterface.class));
    }
}
