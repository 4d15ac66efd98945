/*
 * Header row for one project, carrying its project, a position and a label. It sorts after the
 * project's top separator and before its config rows and bottom separator. Against another project
 * row only the projects decide, so position and label never affect ordering. Equality, though,
 * needs kind, position, label and project to match, and the hash combines the same values.
 */
package d.a.a.a.navigation.sender.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.common.CommonUtils;

public class ProjectRow extends RowItem {

	// ================================================================================================================
	// ATTRIBUTES
	// ================================================================================================================
	
	public final Project project;
	public final int position;
	public final String label;
	
	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================
	
	public ProjectRow (final Project project, final int position, final String label) {
		super(RowType.PROJECT);
		this.project = project;
		this.position = position;
		this.label = label;
	}

	// ================================================================================================================
	// OVERRIDE METHODS
	// ================================================================================================================
	@Override
	public int compareTo (final RowItem other) {
		switch (other.kind) {
			// Passing true makes an equal project give -1, which places this row before that
			// config row. The top-separator case passes false, giving 1 and placing this row after
			// it.
			case CONFIG : return RowItem.compareProjects(this.project, true, ((ConfigRow) other).recap.project());
      case PROJECT : return this.project.compareTo(((ProjectRow) other).project);
      case PROJECT_TOP_SEPARATOR : return RowItem.compareProjects(this.project, false, ((TopSeparatorRow) other).project);
      case PROJECT_BOTTOM_SEPARATOR : return RowItem.compareProjects(this.project,true,  ((BottomSeparatorRow) other).project);
      default: return 1;
    }
	}

	@Override
	public boolean equals (final Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		
		// The cast cannot fail because super.equals has already matched the runtime class.
		final ProjectRow other = (ProjectRow) obj;
		if (!CommonUtils.equalsNullSafe(this.position, other.position)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(this.label, other.label)) {
			return false;
		}
		return CommonUtils.equalsNullSafe(this.project, other.project);
	}

	@Override
	public int hashCode () {
		return CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(super.hashCode(), this.position), this.label), this.project);
	}

}
