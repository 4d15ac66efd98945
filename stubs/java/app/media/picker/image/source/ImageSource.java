/*
 * Stand-in for the image-picker library that the app imports under shortened names and that no
 * registry serves: where a picked image comes from.
 */
package app.media.picker.image.source;

public enum ImageSource {
    CAMERA, GALLERY, BOTH
}
