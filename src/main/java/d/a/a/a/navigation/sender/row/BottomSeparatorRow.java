/*
 * Row that closes a project's group in a sorted row list and carries that project. It sorts after
 * every other row of the same project and equals another bottom separator with an equal project.
 */
package d.a.a.a.navigation.sender.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.common.CommonUtils;

public class BottomSeparatorRow extends RowItem {

	// ================================================================================================================
	// ATTRIBUTES
	// ================================================================================================================
	
	public final Project project;
	
	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================
	
	public BottomSeparatorRow (final Project project) {
		super(RowType.PROJECT_BOTTOM_SEPARATOR);
		this.project = project;
	}

	// ================================================================================================================
	// OVERRIDE METHODS
	// ================================================================================================================
	@Override
	public int compareTo (final RowItem other) {
		// Against another kind, ties are broken by passing false to compareProjects. With projects
		// P < Q, comparing against a config row of Q gives -1. Against a config row of P the
		// comparison is 0 and the result is 1, so this row comes after it.
		switch (other.kind) {
			case CONFIG : return RowItem.compareProjects(this.project, false, ((ConfigRow) other).recap.project());
			case PROJECT : return RowItem.compareProjects(this.project, false, ((ProjectRow) other).project);
      case PROJECT_TOP_SEPARATOR : return RowItem.compareProjects(this.project, false, ((TopSeparatorRow) other).project);
      case PROJECT_BOTTOM_SEPARATOR : return this.project.compareTo(((BottomSeparatorRow) other).project);
      default: return 1;
    }
	}

	@Override
	public boolean equals (final Object obj) {
		// The superclass check requires the same runtime class, so the cast below cannot fail.
		if (!super.equals(obj)) {
			return false;
		}
		
		final BottomSeparatorRow other = (BottomSeparatorRow) obj;
		return CommonUtils.equalsNullSafe(this.project, other.project);
	}

	@Override
	public int hashCode () {
		return CommonUtils.combineHash(super.hashCode(), this.project);
	}

}
