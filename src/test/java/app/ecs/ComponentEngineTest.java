package app.ecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.command.action.AdvancedSelectionCommand;
import app.render.shader4.ValueHolder;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import gfx.math.Spherical;
import gfx.math.vector3.Vector32;
import org.junit.Test;

/** The 3D scene (J6) creates its render systems through the component engine. */
public class ComponentEngineTest {

    static class TestSystem extends ComponentSystem<ComponentSystem.Key, Component> {
        final int id;
        final int[] required;

        TestSystem(int id, int... required) {
            this.id = id;
            this.required = required;
        }

        @Override public boolean accepts(Entity entity, Key key) { return false; }
        @Override public int getComponentId() { return id; }
        @Override public int[] getRequiredComponentIds() { return required; }
        @Override public Component createRepresentation(Entity entity, Key key) { return null; }
    }

    @Test
    public void twoRequiredSystemsSharingADependencyResolve() {
        final int[] ids = new int[4];
        ids[0] = ComponentEngine.registerFactory(engine -> new TestSystem(ids[0]));
        ids[1] = ComponentEngine.registerFactory(engine -> new TestSystem(ids[1], ids[0]));
        ids[2] = ComponentEngine.registerFactory(engine -> new TestSystem(ids[2], ids[0]));
        ids[3] = ComponentEngine.registerFactory(engine -> new TestSystem(ids[3], ids[1], ids[2]));
        ComponentEngine engine = new ComponentEngine();

        ComponentSystem top = engine.getSystem(ids[3]);

        assertSame(top, engine.findSystem(ids[3]));
        assertSame(engine.findSystem(ids[0]), engine.getSystem(ids[0]));
    }

    /** The selection styles, first read as a model's load reads the outline mode, give each group the base colour. */
    @Test
    public void selectionStylesReadFirstGiveTheGroupsTheBaseColour() {
        assertSame(SelectionStyles.OutlineMode.MESH_MODE, ((ValueHolder.ValueBox<?>) SelectionStyles.outlineMode).value);
        assertEquals(0.925f, SelectionStyles.SelectionGroup.SELECTION_GROUP_2.getColor().green, 0f);
    }

    /** Turning advanced selection off while the selection is outlined by its mesh outlines it by its box. */
    @Test
    public void advancedSelectionOffLeavesMeshModeForBoxMode() {
        @SuppressWarnings("unchecked")
        ValueHolder.ValueBox<SelectionStyles.OutlineMode> mode = (ValueHolder.ValueBox<SelectionStyles.OutlineMode>) SelectionStyles.outlineMode;
        mode.value = SelectionStyles.OutlineMode.MESH_MODE;
        try {
            new AdvancedSelectionCommand(null).run();
            assertSame(SelectionStyles.OutlineMode.BOX_MODE, mode.value);
        } finally {
            mode.value = SelectionStyles.OutlineMode.MESH_MODE;
        }
    }

    /** A camera straight above its target (a top view) keeps its place. */
    @Test
    public void aPointStraightUpConvertsBackToItself() {
        assertEquals(new Vector32(0f, 2f, 0f), new Spherical(0f, 2f, 0f).toCartesian());
    }
}
