/*
 * Raw comparator that orders GroupObj instances by ascending index; any other object throws
 * ClassCastException. Integer.compare cannot overflow the way a subtraction of the two indexes
 * could.
 */
package app.command.action;

import app.furniture.GroupObj;

import java.util.Comparator;

public final class ZOrderComparator implements Comparator {
  @Override
  public final int compare(Object o1, Object o2) {
    return Integer.compare(((GroupObj) o1).index, ((GroupObj) o2).index);
  }

  public static final ZOrderComparator INSTANCE = new ZOrderComparator();
}
