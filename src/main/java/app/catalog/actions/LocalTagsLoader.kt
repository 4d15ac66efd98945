/*
 * Loads the locally stored project tags off the main thread and turns them into suggestion
 * adapters for the project form inputs. Invoking the loader wraps a TagObserver over the data
 * layer's local tags in a Single. TagSuggestionsMapper converts the result on a computation
 * thread. The adapters are handed to AdapterBinder on the main thread, because they are set on
 * views. Errors go to SilentErrorReporter, which shows them through callback.
 */
package app.catalog.actions

import android.content.Context
import android.widget.EditText
import app.data.cached.DataLayerManager
import app.configuration.loading.TagObserver
import app.main.MainView
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Encapsulate the tags loading action
 */
class LocalTagsLoader(val context: Context,
                      val project: Project?,
                      val tags: Map<ProjectInputsForm.InputType, EditText?>,
                      val callback: MainView) : () -> Disposable
{
    // Returns the subscription's Disposable so the caller can cancel the load.
    override fun invoke(): Disposable {
        val observer = TagObserver(DataLayerManager.instance!!.localTags, Taggable.TaggableType.PROJECT)
        return Single.create(observer)
            .subscribeOn(Schedulers.computation())
            .map(TagSuggestionsMapper<Any, Any>(this))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AdapterBinder(this), SilentErrorReporter(this))
    }
}
