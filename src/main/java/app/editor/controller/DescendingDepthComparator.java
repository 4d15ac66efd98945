package app.editor.controller;

import app.comparator.OrientedBox;

import java.util.Comparator;

/**
 * Compares two boxes by the length of their corner vector, in descending order.
 */
public final class DescendingDepthComparator implements Comparator {

  public static final DescendingDepthComparator INSTANCE = new DescendingDepthComparator();

  @Override
  public final int compare(Object bbA, Object bbB) {
    // Arguments are swapped so longer corner vectors sort first. Casting means non-OrientedBox
    // input throws ClassCastException.
    return Float.compare(
        ((OrientedBox) bbB).getCorner().len(), ((OrientedBox) bbA).getCorner().len());
  }
}
