/*
 * Lets a documentable object list the keys of the photos it needs and receive each Photo by key.
 */
package com.talrerel.osmose.core.model.interfaces.photos;

import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.List;

public interface PhotoableWithKeys extends Documentable {

  List<String> photoKeys();

  void setPhoto(String key, Photo photo);
}
