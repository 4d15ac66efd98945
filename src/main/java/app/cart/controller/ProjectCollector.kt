/*
 * Appends each emitted item, cast to Project, to the owner ProjectHolder's collected list.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

class ProjectCollector<T>(private val owner: ProjectHolder) : Consumer<T> {

    override fun accept(o: T) {
        owner.collected.add(o as Project)
    }
}
