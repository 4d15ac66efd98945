package app.core

import app.assets.descriptors.SourcedDescriptor
import app.view.overlay.EditorIcons
import com.badlogic.gdx.Gdx

/**
 * Icons and screen metrics shared by the 3D editor's toolbars and overlays.
 */
object Assets {

    /** Side of a toolbar button in pixels: 60 density-independent pixels (60 when no graphics backend runs yet). */
    @JvmField
    val BUTTON_SIZE: Int = if (Gdx.graphics != null) Math.round(60 * Gdx.graphics.density) else 60

    /** Descriptor of an editor icon, by its file name in the icon folder. */
    @JvmStatic
    fun icon(fileName: String): SourcedDescriptor = EditorIcons.loadIcon(fileName)
}
