package d.a.a.b.a.lifecycle

import java.io.Serializable

interface Presenter {


    /*
     * Lifecycle management.
     */

    /**
     * Instructs the presenter to bind its view.
     */
    fun bind()

    /**
     * Instructs the presenter to unbind its view.
     */
    fun unbind()

    /**
     * Indicates whether this presenter is started
     */
    val isActive: Boolean

    /**
     * Lifecycle callbacks mirroring the host screen.
     */
    fun onResume()
    fun onStart()
    fun onStop()
    fun onPause()

    /*
     * State / recovery management.
     */
    /**
     * Gives the presenter current state to persist.
     */
    fun saveState(outState: MutableMap<Enum<*>, Serializable>)


    /**
     * Gives the presenter the state with which it can recover.
     */
    fun restoreState(savedState: Map<Enum<*>, Serializable>)
}
