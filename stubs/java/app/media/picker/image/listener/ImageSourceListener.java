/*
 * Stand-in for the image-picker library that the app imports under shortened names and that no
 * registry serves: told which source the user chose, or null when the choice was cancelled.
 */
package app.media.picker.image.listener;

import app.media.picker.image.source.ImageSource;

public interface ImageSourceListener {
    void onSourceSelected(ImageSource source);
}
