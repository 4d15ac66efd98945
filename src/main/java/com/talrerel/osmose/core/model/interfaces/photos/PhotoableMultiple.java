/*
 * Contract for a documentable item that holds several photos in a list; PhotoableSingle is the
 * single-photo counterpart.
 */
package com.talrerel.osmose.core.model.interfaces.photos;

import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.List;

public interface PhotoableMultiple extends Documentable {

  /**
   * @return the photos, a list the document loader fills and sorts
   */
  List<Photo> photos();
}
