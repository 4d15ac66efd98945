/*
 * Declares an empty interface; implementing it adds no methods or behaviour.
 */
package app.render.shader;

public interface EffectMarker
{
}
