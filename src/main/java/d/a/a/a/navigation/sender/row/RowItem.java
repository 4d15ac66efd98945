/*
 * Base of the rows of a project list, each tagged with a RowType that subclasses switch on in
 * compareTo to cast the other row. compareProjects lets different kinds share one ordering by
 * project, breaking ties with a flag instead of returning 0. Equality starts with exact runtime
 * class and kind, and subclasses extend it with their own fields.
 */
package d.a.a.a.navigation.sender.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.common.CommonUtils;

import java.io.Serializable;

public abstract class RowItem implements Serializable, Comparable<RowItem> {

	// ================================================================================================================
	// ATTRIBUTES
	// ================================================================================================================
	
	public final RowType kind;

  /**
   * Mutable selection flag, left out of equals and hashCode.
   */
  public boolean selected = false;
	
	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================
	
	public RowItem (final RowType kind) {
		super();
		this.kind = kind;
	}

  // ================================================================================================================
	// PUBLIC METHODS
	// ================================================================================================================

  // Orders by project and never returns 0: on equal projects the row goes first when reverse is true, last otherwise
  static public int compareProjects (final Project one, boolean reverse, final Project two) {
    // Only the sign of the comparison matters: 5 with reverse true gives 1, and -3 with reverse
    // false gives -1. one must not be null.
    final int comparison = one.compareTo(two);
  if (reverse) {
      return comparison > 0 ? 1 : -1;
    }
    return comparison < 0 ? -1 : 1;
  }

	// ================================================================================================================
	// OVERRIDE METHODS
	// ================================================================================================================


	@Override
	public boolean equals (final Object obj) {
		// Requiring the same runtime class lets subclasses cast obj right after this check passes.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		final RowItem other = (RowItem) obj;
		return this.kind.equals(other.kind);
	}

	@Override
	public int hashCode () {
		return CommonUtils.combineHash(0,  this.kind);
	}

  public enum RowType {
    CONFIG,
    PROJECT,
    PROJECT_BOTTOM_SEPARATOR,
    PROJECT_TOP_SEPARATOR
  }
	
}
