package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import d.a.a.b.g.geometry.Item;
import d.a.a.b.g.geometry.Vector32;

import java.util.Date;

/**
 * A photo the user took or imported, shown behind the project's furniture.
 */
public class UserCapture extends BaseCapture {

  public UserCapture() {
    this(-1, new Date());
  }

  public UserCapture(long id, Date date) {
    super(id, date);
  }

  /**
   * Creates a new user capture from a captured background: the factory saves the image under a
   * new capture file name (the item's title is the saved file) and gives its pose.
   */
  public static UserCapture from(Item.Factory<Item> factory) {
    final Item item = factory.create(captureFileName());
    final UserCapture capture = new UserCapture();
    capture.originalPhoto = item.title;
    capture.cameraPosition = new Vector32(item.position);
    capture.cameraDirection = new Vector32(item.rotation);
    capture.originalCameraPosition = new Vector32(item.position);
    capture.originalCameraDirection = new Vector32(item.rotation);
    return capture;
  }

  @Override
  public CaptureType type() {
    return CaptureType.USER;
  }

  @Override
  public UserCapture copy() {
    final UserCapture copy = new UserCapture(id(), date());
    copyIn(copy);
    return copy;
  }
}
