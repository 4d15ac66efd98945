/*
 * Identifies a project-view entry on a fragment stack by its display mode and an optional project
 * id, and lets that entry be saved to and restored from a Parcel. Equality and hashing use only
 * those two values, so two items match without loading anything. The project itself is loaded
 * lazily from the projects data layer and is not written to the parcel, so a restored item loads
 * it again when read. writeToParcel and the creator must read and write the fields in the same
 * order: mode name, presence flag, then the id.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.projects

import android.os.Parcel
import android.os.Parcelable
import app.navigation.FragmentStack
import app.data.cached.DataLayerManager
import app.configuration.loading.ProjectData
import com.talrerel.osmose.core.model.objects.runtime.Project
import app.common.CommonUtils

/**
 * Bare-bone wrapper around a [Project], for use with [FragmentStack].
 */
class ProjectNavigationItem(val displayMode: DisplayMode, val projectId: Long? = null) :
    FragmentStack.StackItem, Parcelable {

    /**
     * Loads at most once per instance and stays null when projectId is null. On first access it
     * throws if DataLayerManager.instance is unset or the PROJECTS layer is not a ProjectData.
     */
    val project: Project? by lazy {
        projectId?.let {
            (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData).loadProject(
                projectId
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is ProjectNavigationItem) {
            if (!CommonUtils.equalsNullSafe(displayMode, other.displayMode)) {
                false
            } else {
                CommonUtils.equalsNullSafe(projectId, other.projectId)
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var hashCode = 0
        hashCode = CommonUtils.combineHash(hashCode, displayMode)
        hashCode = CommonUtils.combineHash(hashCode, projectId)
        return hashCode
    }

    override val isTransient: Boolean get() = false

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayMode.name)
        // A leading flag marks whether a project id follows
        if (projectId != null) {
            parcel.writeInt(1)
            parcel.writeLong(projectId.toLong())
        } else {
            parcel.writeInt(0)
        }
    }

    enum class DisplayMode {
        PROJECT_LIST, SEARCH_RESULT, SINGLE_PROJECT
    }

    class ProjectNavigationItemCreator : Parcelable.Creator<ProjectNavigationItem> {
        override fun createFromParcel(source: Parcel): ProjectNavigationItem {
            // valueOf throws if the stored name is not a current DisplayMode constant, so renaming
            // a constant breaks parcels written under the old name.
            val displayMode = ProjectNavigationItem.DisplayMode.valueOf(source.readString()!!)
            var projectId: Long? = null
            // Any nonzero flag means a long id follows; zero leaves projectId null.
            if (source.readInt() != 0) {
                projectId = source.readLong()
            }
            return ProjectNavigationItem(displayMode, projectId)
        }

        override fun newArray(size: Int): Array<ProjectNavigationItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectNavigationItem> = ProjectNavigationItemCreator()
    }
}
