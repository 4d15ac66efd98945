/*
 * animate and animateValues share one sequence of steps. They fetch or create the holder in the
 * view's tag and cancel any animator running on the properties they touch. Then they build an
 * ObjectAnimator, record it per property, and add a listener that drops those entries when it is
 * cancelled or ends. The animator is returned unstarted, so the caller must start it.
 * cancelAnimations is the shared step that stops and forgets animators, for the given properties
 * or for every AnimatedProperty.
 */
package app.catalog.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import androidx.annotation.NonNull;

import app.common.Pair2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running animators of a view, stored as a view tag, so that a new
 * animation of a property cancels the previous one.
 */
public class ViewAnimators implements Serializable
{

    /**
     * animateValues maps several keys to one animator, so cancelling any one of those keys stops
     * all of that animator's properties.
     */
    public final Map<AnimatedProperty, ObjectAnimator> animators = new HashMap<>();

    public static ObjectAnimator animate(@NonNull View view,
                                         @NonNull AnimatedProperty property,
                                         float... values)
    {
        // the holder is kept in the view's tag under this key
        ViewAnimators holder = (ViewAnimators)view.getTag(-1323758828);
        if (null == holder)
        {
            holder = new ViewAnimators();
            view.setTag(-1323758828, holder);
        }

        // Because the old animator is cancelled before the new one is stored, any removal its
        // listener makes while being cancelled finishes before the new entry exists under the same
        // key.
        holder.cancelAnimations(property);
        // ObjectAnimator resolves the property name to the view's matching setter, such as
        // setTranslationX for "translationX".
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property.propertyName, values);
        final ViewAnimators finalHolder = holder;
        objectAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                objectAnimator.removeListener(this);
                finalHolder.animators.remove(property);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                objectAnimator.removeListener(this);
                finalHolder.animators.remove(property);
            }
        });
        holder.animators.put(property, objectAnimator);
        return objectAnimator;
    }

    public static ObjectAnimator animateValues(@NonNull View view, final PropertyFloats... properties)
    {
        ViewAnimators holder = (ViewAnimators)view.getTag(-1323758828);
        if (null == holder)
        {
            holder = new ViewAnimators();
            view.setTag(-1323758828, holder);
        }

        for (PropertyFloats propertyFloats : properties)
        {
            // Every listed property is cancelled first; with an animateValues(ALPHA,
            // TRANSLATION_Y) running, animateValues(ALPHA, SCALE_X) cancels that shared animator,
            // which stops its TRANSLATION_Y change as well.
            holder.cancelAnimations(propertyFloats.first);
        }

        final PropertyValuesHolder[] propertyValuesHolders = new PropertyValuesHolder[properties.length];
        for (int i = 0; i < properties.length; i++)
        {
            // Each property becomes one values holder, and all of them run on a single animator
            // with one shared duration and timing.
            propertyValuesHolders[i] = PropertyValuesHolder.ofFloat(properties[i].first.propertyName,
                                                                    properties[i].second);
        }

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolders);
        for (PropertyFloats property : properties)
        {
            holder.animators.put(property.first, objectAnimator);
        }

        final ViewAnimators finalHolder = holder;
        objectAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                objectAnimator.removeListener(this);
                // The captured properties array drives the cleanup, so the keys removed are the
                // ones this animator was stored under.
                for (PropertyFloats property : properties)
                {
                    finalHolder.animators.remove(property.first);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                objectAnimator.removeListener(this);
                for (PropertyFloats property : properties)
                {
                    finalHolder.animators.remove(property.first);
                }
            }
        });
        return objectAnimator;
    }

    public final void cancelAnimations(AnimatedProperty... property)
    {
        // no properties given: cancel all of them
        if (property.length <= 0)
        {
            property = AnimatedProperty.values();
        }
        // The loop runs over the property array, not the map, so removals that a cancelled
        // animator's listener makes in the map do not disturb it.
        for (AnimatedProperty animatedProperty : property)
        {
            ObjectAnimator objectAnimator = animators.get(animatedProperty);
            if (null != objectAnimator)
            {
                objectAnimator.cancel();
                // The entry is removed here too, so it goes even when cancel triggers no listener
                // callback.
                animators.remove(animatedProperty);
            }
        }
    }

    public enum AnimatedProperty
    {
        ALPHA("alpha"),
        TRANSLATION_X("translationX"),
        TRANSLATION_Y("translationY"),
        SCALE_X("scaleX"),
        SCALE_Y("scaleY");

        private final String propertyName;

        AnimatedProperty(String propertyName)
        {
            this.propertyName = propertyName;
        }

    }

    /**
     * Pairs one property with the float values it animates through; animateValues reads the
     * property from first and the values from second.
     */
    public static class PropertyFloats extends Pair2<AnimatedProperty, float[]>
    {
        public PropertyFloats(AnimatedProperty first, float... second)
        {
            super(first, second);
        }
    }

}
