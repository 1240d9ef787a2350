/*
 * Manages a single full-screen WebView layered over the SDL activity's content view. Native code
 * drives it through static calls, and page scripts send messages back through nativeOnMessage.
 * ensureCreated must run first: it builds the view hidden and stores it in the shared static
 * instance, and until then eval, hide and loadLocalUrl do nothing. Every operation is passed to
 * the activity's runOnUiThread, which runs it at once on the UI thread or queues it from any other
 * thread.
 */
package org.valtara.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.libsdl.app.SDLActivity;

public class ValtaraWebView extends WebView {
    /**
     * Assigned by ensureCreated and read only inside runnables executed on the UI thread.
     */
    private static ValtaraWebView sInstance;

    public ValtaraWebView(Context context) {
        super(context);
        initInternal();
    }

    public ValtaraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal();
    }

    /**
     * Repeated calls add only one view, because the null check runs on the UI thread and queued
     * runnables cannot interleave there.
     */
    public static void ensureCreated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    return;
                }

                Activity activity = getActivity();

                if (activity == null) {
                    return;
                }

                FrameLayout layout = activity.findViewById(android.R.id.content);

                if (layout == null) {
                    return;
                }

                ValtaraWebView webView = new ValtaraWebView(activity);
                webView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                // Starts GONE so it neither draws nor takes touches over the game until
                // loadLocalUrl shows it.
                webView.setVisibility(View.GONE);
                layout.addView(webView);
                sInstance = webView;
            }
        });
    }

    public static void eval(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }

                // A null callback discards whatever value the script returns.
                sInstance.evaluateJavascript(js, null);
            }
        });
    }

    /**
     * Returns null rather than throwing when the SDL context is not an Activity, which turns every
     * public call into a no-op.
     */
    private static Activity getActivity() {
        Context context = SDLActivity.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public static void hide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }

                sInstance.setVisibility(View.GONE);
            }
        });
    }

    private void initInternal() {
        // Page scripts cannot reach the bridge below unless JavaScript is enabled.
        getSettings().setJavaScriptEnabled(true);

        // Exposed to page scripts as window.external.postMessage
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String data) {
                // WebView calls interface methods on its own background thread rather than the UI
                // thread; the string is passed on unchanged.
                nativeOnMessage(data);
            }
        }, "external");
    }

    public static void loadLocalUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }

                // The view becomes visible as soon as loading is requested, so the page may still
                // be loading when it appears.
                sInstance.loadUrl(url);
                sInstance.setVisibility(View.VISIBLE);
            }
        });
    }

    private static native void nativeOnMessage(String data);

    /**
     * The runnable is silently dropped when no Activity is available.
     */
    private static void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
