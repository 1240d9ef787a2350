package com.elbenia.gv.peppergrinder.game;

import org.libsdl.app.SDLActivity;

/**
 * Asks SDL to load libValtara.so at startup; the native game code lives there.
 */
public class ValtaraActivity extends SDLActivity {
    @Override
    protected String[] getLibraries() {
        return new String[] {
            "Valtara"
        };
    }
}
