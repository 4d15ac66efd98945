/*
 * Base for content fragment factories; it gives them a shared fragment tag built from the item's
 * fields and the target placement, and leaves createFragment to subclasses.
 */
package app.navigation.content

import app.controller.ItemScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.navigation.FragmentStack
import app.navigation.FragmentStack.FragmentManagerProvider
import app.navigation.FragmentStack.StackItem

/**
 * Base class for fragments factories working with content navigation items.
 */
abstract class ContentFragmentFactory(
    navigationIndex: Int,
    listener: ItemScreen<ContentNavigationItem>,
    managerProvider: FragmentManagerProvider,
    targetedController: ScreenPlacement
) : FragmentStack<ContentNavigationItem>( navigationIndex, listener, managerProvider, targetedController ) {

    public override fun getKey( navigationItem: ContentNavigationItem ): String {
        val contentItem = navigationItem as ContentNavigationItem
        return StringBuilder().apply {
            append( "NavigationFragmentTag_" )
            append( contentItem.displayMode.name )
            append( "_" )
            append( targetedController.name )
            append( "_" )
            append( contentItem.categoryId ?: "nosection" )
            append( "_" )
            append( contentItem.itemIdOrNone() )
        }.toString()
    }

}
