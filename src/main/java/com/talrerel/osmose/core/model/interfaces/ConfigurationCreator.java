/*
 * Callback contract for building a Configuration. createConfiguration receives mappers that each
 * turn the new Configuration into a Theme, and createTheme builds one theme. Implementers learn of
 * readiness or non-fatal failures through the last two methods.
 */
package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Theme;

import app.common.function.Mapper;

import java.util.List;

public interface ConfigurationCreator extends PartsCreator {
	Configuration createConfiguration(
		String name,
		List< Mapper< Configuration, Theme > > themesCreations,
		boolean constructionNeeded
	);

	Theme createTheme(
		Configuration configuration,
		Long id,
		String name
	);

	void onConfigurationReady( Configuration configuration );

	void onNonFatalError( Throwable throwable );
}
