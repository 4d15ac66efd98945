/*
 * Declares navigation types: the four top-level tabs and a Serializable factory whose call()
 * returns a Fragment. The constructor accepts a tab and an optional back tab.
 */
package d.a.a.a.navigation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class Navigation implements Serializable {

	// ================================================================================================================
	// PUBLIC INTERFACES
	// ================================================================================================================
	
	public interface FragmentFactory extends Serializable {
		/**
		 * Because the interface extends Serializable, every implementation and any state it
		 * captures must itself be serializable for serialization to succeed.
		 */
		Fragment call();
	}

	// ================================================================================================================
	// PUBLIC ENUMS
	// ================================================================================================================

	public enum Tab {
		BOOKMARKS, CATALOG, PROJECTS, SEARCH
	}

	// ================================================================================================================
	// PUBLIC CONSTRUCTORS
	// ================================================================================================================
	
	public Navigation (final Tab tab, @Nullable final Tab backTab) {

	}
	
}
