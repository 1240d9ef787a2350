// Stand-in for SDL's Java side (org.libsdl.app.SDLActivity), which is not served as a package.
// It keeps only what this project calls: the activity as the context for the Java bridges, and
// the loading of the native libraries that getLibraries() names.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class SDLActivity extends Activity {
    private static SDLActivity sSingleton;

    public static Context getContext() {
        return sSingleton;
    }

    // The libraries to load at start, in order; a subclass names its game's library.
    protected String[] getLibraries() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSingleton = this;
        for (String library : getLibraries()) {
            System.loadLibrary(library);
        }
    }
}
