package app.catalog.actions;

/**
 * An insignificant argument only used to provide a custom constructor.
 */
public class PlaceholderArgs
{
}
