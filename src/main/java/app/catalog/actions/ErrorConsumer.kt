package app.catalog.actions

/** A consumer of errors that will forward them to the owner's callback  */
internal class ErrorConsumer<T>(private val owner: ConfigurationCleanLoader) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    @Throws(Throwable::class)
    override fun accept(throwable: Throwable) {
        // The type parameter T is unused; every throwable goes straight to the owner's callback.
        this.owner.callback(throwable)
    }
}
