/*
 * Lets a group find its topmost group and have that group refresh its layout.
 */
package app.furniture.group;

public interface GroupContainer {
	GroupContainer getRoot();

	void refreshLayout();
}
