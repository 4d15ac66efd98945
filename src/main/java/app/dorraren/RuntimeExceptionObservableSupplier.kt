package app.dorraren

import app.command.CommandService
import app.configurator2.RxUtils
import app.controller2.AppImplementation
import io.reactivex.rxjava3.disposables.Disposable

class RuntimeExceptionObservableSupplier(val appImplementation: AppImplementation) :
    () -> Disposable {

    override fun invoke(): Disposable {
        // Runtime exceptions from the command service are delivered on the timeSource scheduler; a
        // failure of the stream itself goes to SilentThrowableConsumer.
        return RxUtils.toFlowable(CommandService.getRuntimeExceptionListener())
            .observeOn(appImplementation.timeSource)
            .subscribe(SilentExceptionConsumer(this), SilentThrowableConsumer(this))
    }
}
