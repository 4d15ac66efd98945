/*
 * Joins navigation-screen lifecycle and libGDX fragment callbacks into one controller type.
 */
package app.controller

import com.badlogic.gdx.backends.android.AndroidFragmentApplication

interface ControllerCallbacks: NavigationScreen, AndroidFragmentApplication.Callbacks
