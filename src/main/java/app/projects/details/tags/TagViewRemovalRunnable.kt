/*
 * When run, removes the owning listener's tag row from the details holder's tags container.
 */
package app.projects.details.tags

class TagViewRemovalRunnable(
    val owner: TagRemoveClickListener,
) : Runnable {
    override fun run() {
        owner.details.tagsContainer.removeView(owner.tagView)
    }
}
