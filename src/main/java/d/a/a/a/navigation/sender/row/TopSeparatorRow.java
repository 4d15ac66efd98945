/*
 * Row that opens a project's group in a sorted row list and carries that project. It sorts before
 * every other row of the same project and equals another top separator with an equal project.
 */
package d.a.a.a.navigation.sender.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.common.CommonUtils;

public class TopSeparatorRow extends RowItem {

	// ================================================================================================================
	// ATTRIBUTES
	// ================================================================================================================
	
	public final Project project;
	
	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================
	
	public TopSeparatorRow (final Project project) {
		super(RowType.PROJECT_TOP_SEPARATOR);
		this.project = project;
	}

	// ================================================================================================================
	// OVERRIDE METHODS
	// ================================================================================================================
	@Override
	public int compareTo (final RowItem other) {
		// Every other kind passes true to compareProjects, so an equal project gives -1. With
		// projects O < P, comparing against a project row of P returns -1. Against a bottom
		// separator of O the comparison is positive, which gives 1.
		switch (other.kind) {
			case CONFIG : return RowItem.compareProjects(this.project, true, ((ConfigRow) other).recap.project());
      case PROJECT : return RowItem.compareProjects(this.project, true, ((ProjectRow) other).project);
      case PROJECT_TOP_SEPARATOR : return this.project.compareTo(((TopSeparatorRow) other).project);
      case PROJECT_BOTTOM_SEPARATOR : return RowItem.compareProjects(this.project, true, ((BottomSeparatorRow) other).project);
      default: return 1;
    }
	}

	@Override
	public boolean equals (final Object obj) {
		// The superclass check requires the same runtime class, so the cast below cannot fail.
		if (!super.equals(obj)) {
			return false;
		}
		
		final TopSeparatorRow other = (TopSeparatorRow) obj;
		return CommonUtils.equalsNullSafe(this.project, other.project);
	}

	@Override
	public int hashCode () {
		return CommonUtils.combineHash(super.hashCode(), this.project);
	}

}
