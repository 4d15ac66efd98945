/*
 * An empty BackgroundVariant; BackgroundRenderer casts its listener field to this type.
 */
package app.render.background.strategy;

import app.render.background.BackgroundStrategy;

public class BackgroundFallback extends BackgroundStrategy.BackgroundVariant {
    
}
