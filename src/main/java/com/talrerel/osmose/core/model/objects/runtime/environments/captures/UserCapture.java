/*
 * A capture of type USER with no state of its own. from builds one through BaseCapture.fill, and
 * copy clones it with copyIn, which keeps the ids and shares the files.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import d.a.a.b.g.geometry.Item;

import java.util.Date;

/**
 * A photo taken or imported by the user, with the camera pose furniture is shown from.
 */
public class UserCapture extends BaseCapture {

  public UserCapture() {
    super();
  }

  public UserCapture(long id, Date date) {
    super(id, date);
  }

  /**
   * @return a new capture from the item the factory builds (see BaseCapture.fill)
   */
  public static UserCapture from(Item.Factory<? extends Item> factory) {
    return fill(new UserCapture(), factory);
  }

  @Override
  public CaptureType type() {
    return CaptureType.USER;
  }

  @Override
  public UserCapture copy() {
    // Starts unsaved, then copyIn overwrites the id and date with this capture's values.
    final UserCapture copy = new UserCapture();
    copyIn(copy);
    return copy;
  }
}
