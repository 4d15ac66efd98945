package app.ui.flip;

import app.assets.AssetLoader2;
import app.assets.descriptors.SourcedDescriptor;
import graphics.texture.Texture2;
import app.comparator.OrientedBox;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderComponents;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;
import app.render.scene2.Pointer;
import app.ar.camera.CameraController;
import app.ui.editor.EditorScene;
import shader.defaults.ShaderUtils;
import app.toolbar.ModeObj;
import app.tween.CameraTweenAccessor;
import app.tween.ManipulatorController;
import gesture.listeners.LifecycleListener;
import app.furniture.FurnitureObj;
import app.furniture.QuadObj;
import app.render.dimension.DimensionObj;
import app.labels.LabelledObj;
import app.model2.ObjSettings;
import app.editor.factory.ScreenSize;
import app.view.overlay.EditorIcons;
import app.view.overlay.GeometryUtils;
import app.view.overlay.PhysicsMode;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

/**
 * Displays the dimensions of an object with labels, text readouts and a mode handle.
 *
 * <p>The widget shows either:
 * <ul>
 * <li>the configured values of the object ({@link Mode#OVERALL})
 * <li>its measured size ({@link Mode#DIMENSION})
 * </ul>
 */
public final class FlipWidget extends ComposedObj implements LifecycleListener {
  /** Asset descriptor for the "hors tout" flip texture. */
  public static final SourcedDescriptor TEXTURE_HORS_TOUT = EditorIcons.loadTexture("flip_2_horsTout.png");
  /** Asset descriptor for the normal flip texture. */
  public static final SourcedDescriptor TEXTURE_NORMAL = EditorIcons.loadTexture("flip_2_normal.png");

  /** Gives access to the view used to project points on screen. */
  public final ManipulatorController editorContext;

  /** Handle to change widget modes. */
  public ModeObj handles;
  /** Label which is visible in {@link Mode#OVERALL}. */
  public DimensionObj dimensionLabels;
  /** Label which is visible in {@link Mode#DIMENSION}. */
  public DimensionObj overallLabels;
  /** Text readouts. */
  public LabelledObj readout;

  /** Texture loaded from the editor icons. */
  public final Texture2 highlightColor;

  /** When true, the readouts always show the measured size. */
  public boolean customText;

  /** The object bounding box in world coordinates. */
  public final OrientedBox measureBox = new OrientedBox();
  /** The measured size of the object. */
  public final Vector32 sizeBox;
  /** For animations. */
  public final TweenManager tweenManager = new TweenManager();

  /** {@link #mode}. */
  public Mode mode;
  /** When true, the handle and readouts follow the object on screen. */
  public boolean animated;

  /** The object whose dimensions are shown. */
  public FurnitureObj style;
  /** When set, its matrix is used to measure the object. */
  public ComposedObj pickable;
  /** First leader line. */
  public QuadObj leaderA;
  /** Second leader line. */
  public QuadObj leaderB;

  /**
   * Constructor.
   *
   * @param widget        Not used
   * @param editorContext {@link #editorContext}
   * @param style         A style for the widget and its labels
   */
  public FlipWidget(final BasicObj widget, final ManipulatorController editorContext, FlipStyle style) {
    // There is no parent at construction; the widget argument is never read.
    super(null);
    // Registers the tween accessor for this class, which the fade tweens below rely on.
    Tween.registerAccessor(FlipWidget.class, new CameraTweenAccessor());
    mode = Mode.DIMENSION;
    animated = true;

    final AssetLoader2 assetLoader = EditorScene.getInputSystem();
    this.editorContext = editorContext;

    setPhysicalSupport(false);
    setPhysicMode(PhysicsMode.NO_PHYSIC);
    setSelectable(false);
    // Must run before the loads below; it creates the labels, readout and handle that show and
    // hide use.
    setStyle(style);

    // Loaded once for the widget's life; remove unloads only the two flip textures.
    this.highlightColor = (Texture2) assetLoader.load(EditorIcons.gridTexture);

    sizeBox = new Vector32(0.0f);

    // Starts hidden, which also clears the shown object and pickable.
    hide();
  }

  /** Fades the widget in. */
  @Override
  public void onBegin() {
    fadeIn();
  }

  /** Fades the widget in. */
  public final void fadeIn() {
    // Builds a one-step sequence that tweens type 1 up to 1.0 in 0.2 seconds, run by this widget's
    // manager.
    Timeline timeline = Timeline.createSequence();
    Tween tween = Tween.to(this, 1, 0.2f);
    tween.target(1.0f);
    timeline.push(tween);
    timeline.start(tweenManager);
  }

  /** Fades the widget out. */
  @Override
  public void onFinish() {
    // Mirrors fadeIn but tweens to 0.0, so the widget is left faded out, not hidden.
    Timeline timeline = Timeline.createSequence();
    Tween tween = Tween.to(this, 1, 0.2f);
    tween.target(0.0f);
    timeline.push(tween);
    timeline.start(tweenManager);
  }

  /** Fades the widget in. */
  @Override
  public void onReset() {
    fadeIn();
  }

  /**
   * Display readout values with one decimal place.
   *
   * @param value The value to format
   *
   * @return the format results as string
   */
  public final String formatValue(final float value) {
    // Truncates instead of rounding: 12.39 gives "12.3". In exponent form such as "1.0E10" the
    // mantissa is cut and the exponent is kept.
    final String valueString = Float.toString(value);
    final int decimalPlaceIndex = valueString.indexOf('.');
    final int exponentIndex = valueString.indexOf('E');
    return decimalPlaceIndex == -1 ? valueString : valueString.substring(0, decimalPlaceIndex + 2)
        + (exponentIndex == -1 ? "" : valueString.substring(exponentIndex));
  }

  /**
   * Replace this widgets style.
   *
   * @param style The style to use
   */
  public void setStyle(final FlipStyle style) {
    // Old children are cleared first so that switching styles does not stack label sets.
    clearAll();
    // The primary factory fills overallLabels and the secondary fills dimensionLabels, the reverse
    // of the field docs.
    overallLabels = style.primaryLabelFactory.create(this, style);
    dimensionLabels = style.secondaryLabelFactory.create(this, style);
    readout = style.modelFactory.create(this, style);

    final AssetLoader2 assetCache = EditorScene.getInputSystem();
    final Texture2 horsToutTexture = (Texture2) assetCache.load(TEXTURE_HORS_TOUT);
    final Texture2 normalTexture = (Texture2) assetCache.load(TEXTURE_NORMAL);
    handles = new ModeObj(this, horsToutTexture, normalTexture);
    // Reapplies the current visibility so the new children match the widget state.
    if (getVisibility()) {
      show();
    } else {
      hide();
    }
  }

  /**
   * Set the object whose dimensions are shown.
   *
   * @param obj A furniture object
   */
  public void setObject(final FurnitureObj obj) {
    // Ignored while pickable is set, so a measured pick cannot be replaced by a new object.
    if (obj == null || pickable != null) {
      return;
    }

    // show runs after this assignment, because hide would clear it.
    this.style = obj;
    show();

    // Leader lines from an earlier object are detached and freed before the new object is shown.
    if (leaderA != null) {
      removeChild(leaderA);
      leaderA.remove();
      leaderA = null;
    }
    if (leaderB != null) {
      removeChild(leaderB);
      leaderB.remove();
      leaderB = null;
    }

    // A new object always opens in dimension mode.
    mode = Mode.DIMENSION;
    handles.applyMode(mode);
    if (style != null) {
      updateValues();
    }

    if (obj.hasMoved()) {
      handles.showBase();
    }

    // Seeds the size from the object box; the updateValues call after it recomputes the size from
    // the world box.
    sizeBox.setVector(obj.getObjectBoundingBox().getOrigin());
    updateValues();
  }

  @Override
  public void hide() {
    super.hide();
    style = null;
    pickable = null;
  }

  /** Refresh labels. */
  public final void refreshLabels() {
    switch (mode) {
      case OVERALL:
        dimensionLabels.updateGeometry(editorContext.view, measureBox);
        overallLabels.hide();
        dimensionLabels.show();
        break;
      case DIMENSION:
        overallLabels.updateGeometry(editorContext.view, measureBox);
        dimensionLabels.hide();
        overallLabels.show();
        if (leaderA != null) {
          leaderA.show();
        }
        if (leaderB != null) {
          leaderB.show();
        }
        break;
      default:
        break;
    }

    updateReadout();
  }

  /** Refresh the readout values and the measured box. */
  public final void updateValues() {
    // Does nothing while hidden, because hide clears the object.
    if (style == null) {
      return;
    }

    final Model3D.DimensionUnit dimensionUnit = style.config.dimensionUnit;
    measureBox.reset();

    final Matrix42 transform;
    if (pickable != null) {
      transform = new Matrix42(pickable.getMatrix());
    } else {
      transform = new Matrix42(style.getMatrix());
    }
    // A zero translation that leaves the matrix as it is.
    transform.translate(0, 0, 0);
    measureBox.setFrom(style.getWorldBoundingBox(transform));
    sizeBox.setVector(measureBox.getOrigin());

    switch (mode) {
      case OVERALL:
        final ObjSettings config = style.config;
        // Get the min values to show in the readouts
        final Vector32 minPoint = config.minPoint;
        final String minX = formatValue(minPoint.x);
        final String minY = formatValue(minPoint.y);
        final String minZ = formatValue(minPoint.z);
        final String unit = " " + dimensionUnit.symbol;
        readout.setTexts(minX, minY, minZ, unit);

        // Grow the measured size by the configured extents
        final Vector32 maxPoint = new Vector32(config.maxPoint);
        // The config extents are turned into millimetres before they are added to the millimetre
        // size.
        maxPoint.scale(dimensionUnit.conversionToMm);
        sizeBox.addVector(maxPoint);
        final Vector32 bounds = new Vector32(config.bounds);
        bounds.scale(dimensionUnit.conversionToMm);
        sizeBox.addVector(bounds);

        measureBox.setBounds(sizeBox);
        break;
      case DIMENSION:
        Vector32 objectBounds = style.computeBounds();

        String xSize = "";
        final String ySize;
        final String zSize;
        // Object bounds are used unless custom text is on, or the size is finite and the bounds
        // are infinite or degenerate.
        if (!customText && (!GeometryUtils.isFinite(sizeBox)
            || GeometryUtils.isFinite(objectBounds) && !GeometryUtils.isDegenerate(objectBounds))) {
          if (GeometryUtils.isFinite(objectBounds)) {
            // In this unit all three axes show 3275.0 whatever the object measures.
            if (dimensionUnit == Model3D.DimensionUnit.REBEL) {
              objectBounds.setValues(3275.0f, 3275.0f, 3275.0f);
            }

            xSize = formatValue(objectBounds.x);
            ySize = formatValue(objectBounds.y);
            zSize = formatValue(objectBounds.z);
          } else {
            ySize = "";
            zSize = "";
          }
        } else {
          // The size is held in millimetres and is converted to the display unit only for the
          // text.
          xSize = formatValue(sizeBox.x * dimensionUnit.conversionFromMm);
          ySize = formatValue(sizeBox.y * dimensionUnit.conversionFromMm);
          zSize = formatValue(sizeBox.z * dimensionUnit.conversionFromMm);
        }

        final String valueString = " " + dimensionUnit.symbol;
        readout.setTexts(xSize, ySize, zSize, valueString);

        measureBox.setBounds(sizeBox);
        break;
      default:
        break;
    }

    // Refreshing the labels also re-anchors the readout.
    refreshLabels();
  }

  /** Anchor the readouts to the labels. */
  public final void updateReadout() {
    // A hidden readout is not repositioned.
    if (!readout.getVisibility()) {
      return;
    }

    switch (mode) {
      case OVERALL:
        readout.placeLabels(editorContext.view, dimensionLabels);
        break;
      case DIMENSION:
        readout.placeLabels(editorContext.view, overallLabels);
        break;
      default:
        break;
    }
  }

  @Override
  public void remove() {
    // The cache is fetched before super.remove, and the textures are released after the children
    // are gone.
    final AssetLoader2 assetCache = EditorScene.getInputSystem();
    super.remove();

    assetCache.unload(TEXTURE_HORS_TOUT);
    assetCache.unload(TEXTURE_NORMAL);
  }

  @Override
  public void show() {
    // Only one label set is hidden here; the visible set follows on the next refreshLabels.
    super.show();
    if (mode == Mode.OVERALL) {
      overallLabels.hide();
    } else {
      dimensionLabels.hide();
    }
  }

  @Override
  public void update(final CameraController cameraController) {
    super.update(cameraController);
    final float delta = Gdx.graphics.getDeltaTime();
    // Tweens advance even when the widget is hidden, so a fade-out can finish.
    tweenManager.update(delta);
    if (!animated || !getVisibility()) {
      return;
    }

    final Pointer projector = editorContext.view;
    final Vector32 start = measureBox.getCorner();
    projector.project(start);

    final Vector2 startV = new Vector2(start.x, start.y);

    // The handle follows the object only when the shader utils are not initialized and the object
    // has moved.
    if (!ShaderUtils.initialized && style != null && style.hasMoved()) {
      // Project the opposite corner on screen and push it away from the first one
      final Vector32 max = measureBox.getMax();
      final ScreenSize screenSize = (ScreenSize) ShaderUtils.getCamera();
      final float screenWidth = screenSize.getWidth();
      final float screenHeight = screenSize.getHeight();
      projector.project(max);
      final Vector2 endV = new Vector2(max.x, max.y);
      final Vector2 endVStart = endV.cpy().sub(startV);
      // Pushes the end point 20% further from the start: from 100 to 200, it moves to 220.
      endV.add(endVStart.scl(0.2f));
      // Only the right and top edges are checked; negative coordinates are not.
      if (endV.x >= screenWidth || endV.y >= screenHeight) {
        // Off screen: use the minimum corner instead
        final Vector32 min = measureBox.getMin();
        projector.project(min);
        endV.set(min.x, min.y);
        endV.add(endV.cpy().sub(startV).scl(0.2f));
      }

      if (handles.getVisibility()) {
        final float handleX = endV.x;
        final float handleY = endV.y;
        final RenderComponent component = (RenderComponent) handles.getComponent(RenderComponents.RENDER_COMPONENT_ID);
        if (component != null) {
          component.setPosition(handleX, handleY);
        }
      }
    }

    updateReadout();
  }

  /** How the label around the object is displayed. */
  public enum Mode {
    /** Show the configured values of the object. */
    OVERALL,
    /** Show the measured size of the object. */
    DIMENSION;

    /** @return the next mode */
    public Mode next() {
      return this == OVERALL ? DIMENSION : OVERALL;
    }
  }
}
