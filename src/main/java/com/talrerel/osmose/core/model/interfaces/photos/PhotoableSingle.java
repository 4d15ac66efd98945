/*
 * Contract for a documentable item with a single photo, read with photo and replaced with
 * setPhoto.
 */
package com.talrerel.osmose.core.model.interfaces.photos;

import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

public interface PhotoableSingle extends Documentable {

  Photo photo();

  void setPhoto(Photo photo);
}
