// Stand-in for libGDX's Android backend class of the same name (the real backend needs GL and its
// Android natives, which Robolectric lacks). Holds the surface settings that the app sets; the
// headless host of AndroidFragmentApplication ignores them.
package com.badlogic.gdx.backends.android;

/**
 * Only the surface fields are here; libGDX's class also has input, sensor and wake-lock settings
 * that this stub lacks.
 */
public class AndroidApplicationConfiguration {
    public int r = 8, g = 8, b = 8, a = 0;
    public int depth = 16, stencil = 0, numSamples = 0;
    public boolean useGL30 = false;
}
