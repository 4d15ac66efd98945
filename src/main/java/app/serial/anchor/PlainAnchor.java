/*
 * Entity record adding no fields of its own to EntityRecord.
 */
package app.serial.anchor;

import app.scene.serial.EntityRecord;

public class PlainAnchor extends EntityRecord {}
