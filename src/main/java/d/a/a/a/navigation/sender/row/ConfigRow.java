/*
 * Row for one project recap inside a project's group; its project comes from recap.project().
 * Among rows of the same project it sorts after the top separator and the project row but before
 * the bottom separator. Among other config rows it follows the recap's own order.
 */
package d.a.a.a.navigation.sender.row;

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

import app.common.CommonUtils;

public class ConfigRow extends RowItem {

	// ================================================================================================================
	// ATTRIBUTES
	// ================================================================================================================
	
	public final ProjectRecapView recap;
	
	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================
	
	public ConfigRow (final ProjectRecapView recap) {
		super(RowType.CONFIG);
		this.recap = recap;
	}

	// ================================================================================================================
	// OVERRIDE METHODS
	// ================================================================================================================
	@Override
	public int compareTo (final RowItem other) {
		switch (other.kind) {
			// Only this case orders by recap; every other case compares projects. The
			// bottom-separator case passes true, so an equal project puts this row first.
			case CONFIG : return this.recap.compareTo(((ConfigRow) other).recap);
      case PROJECT : return RowItem.compareProjects(this.recap.project(), false, ((ProjectRow) other).project);
      case PROJECT_TOP_SEPARATOR : return RowItem.compareProjects(this.recap.project(), false, ((TopSeparatorRow) other).project);
      case PROJECT_BOTTOM_SEPARATOR: return RowItem.compareProjects(this.recap.project(), true, ((BottomSeparatorRow) other).project);
    }
    return 1;
	}

	@Override
	public boolean equals (final Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		
		// super.equals has already matched runtime class and kind, so the cast cannot fail. recap
		// must be non-null here and in hashCode.
		final ConfigRow other = (ConfigRow) obj;
		return this.recap.equals(other.recap);
	}

	@Override
	public int hashCode () {
		return CommonUtils.combineHash(super.hashCode(), this.recap.hashCode());
	}

}
