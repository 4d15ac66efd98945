/*
 * Exposes the polygon editor actor that a screen holds.
 */
package app.door.layout.panels;

public interface PolygonProvider {
	PolygonEditorActor getPolygon();
}
