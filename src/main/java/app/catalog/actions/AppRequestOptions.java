/*
 * Final subclass of d.d.a.t.e and the options type that AppRequestManager.u hands to its
 * superclass. Most overrides call the superclass method of the same name and cast the result back
 * to AppRequestOptions. There are two exceptions: q sets z to true without calling the superclass,
 * and F calls the inherited G with true. applyOptions merges another options object into this one
 * through the superclass b, and clone is routed through g_4.
 */
package app.catalog.actions;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import d.d.a.p.b;
import d.d.a.t.a;

public final class AppRequestOptions extends d.d.a.t.e implements Cloneable
{
    @Override
    @NonNull
    public a q()
    {
        // The superclass q is never reached; setting z to true is its only effect here, and it
        // returns this object, not a copy.
        z = true;
        return this;
    }

    @Override
    @CheckResult
    public a g_4()
    {
        return (AppRequestOptions)super.g_4();
    }

    @CheckResult
    @NonNull
    public AppRequestOptions applyOptions(@NonNull a<?> options)
    {
        // Makes the same superclass call as b below, but its return type is AppRequestOptions,
        // which lets AppRequestManager.u wrap foreign options in this subtype.
        return (AppRequestOptions)super.b(options);
    }

    @NonNull
    @Override
    public a d()
    {
        return (AppRequestOptions)super.d();
    }

    @Override
    @CheckResult
    public Object clone()
    {
        // clone calls the superclass g_4 rather than super.clone, so it yields whatever g_4
        // copies, cast to this type.
        return (AppRequestOptions)super.g_4();
    }

    @NonNull
    @CheckResult
    @Override
    public a h(@NonNull Class type)
    {
        // From here on, each override forwards to the superclass method of the same name, except
        // F, and casts its result. A cast works only if that method returns this object or a copy
        // of the same runtime class; otherwise it throws ClassCastException.
        return (AppRequestOptions)super.h(type);
    }

    @NonNull
    @CheckResult
    @Override
    public a i(@NonNull d.d.a.p.u.k strategy)
    {
        return (AppRequestOptions)super.i(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public a j()
    {
        return (AppRequestOptions)super.j();
    }

    @NonNull
    @CheckResult
    @Override
    public a n()
    {
        return (AppRequestOptions)super.n();
    }

    @NonNull
    @CheckResult
    @Override
    public a k(@NonNull d.d.a.p.w.d.m strategy)
    {
        return (AppRequestOptions)super.k(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public a w(int width, int height)
    {
        return (AppRequestOptions)super.w(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public a y(@NonNull d.d.a.h priority)
    {
        return (AppRequestOptions)super.y(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public a l(@DrawableRes int resId)
    {
        return (AppRequestOptions)super.l(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public a x(@DrawableRes int resId)
    {
        return (AppRequestOptions)super.x(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public a r()
    {
        return (AppRequestOptions)super.r();
    }

    @NonNull
    @CheckResult
    @Override
    public a o(@NonNull b format)
    {
        return (AppRequestOptions)super.o(format);
    }

    @NonNull
    @CheckResult
    @Override
    public a D(@FloatRange(from = 0, to = 1) float fraction)
    {
        return (AppRequestOptions)super.D(fraction);
    }

    @NonNull
    @CheckResult
    @Override
    public a E(boolean flag)
    {
        return (AppRequestOptions)super.E(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public a J(boolean flag)
    {
        return (AppRequestOptions)super.J(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public a t()
    {
        return (AppRequestOptions)super.t();
    }

    @NonNull
    @CheckResult
    @Override
    public a e()
    {
        return (AppRequestOptions)super.e();
    }

    @NonNull
    @CheckResult
    @Override
    public a f()
    {
        return (AppRequestOptions)super.f();
    }

    @NonNull
    @CheckResult
    @Override
    public a b(@NonNull a options)
    {
        // b and applyOptions make the same superclass call; b keeps the base return type a.
        return (AppRequestOptions)super.b(options);
    }

    @NonNull
    @CheckResult
    @Override
    public a s()
    {
        return (AppRequestOptions)super.s();
    }

    @NonNull
    @CheckResult
    @Override
    public a F(@NonNull d.d.a.p.s transformation)
    {
        // G is inherited, so the superclass F is bypassed and G runs with true as its second
        // argument.
        return (AppRequestOptions)G(transformation, true);
    }

    @NonNull
    @CheckResult
    @Override
    public a A(@NonNull d.d.a.p.n option, @NonNull Object value)
    {
        return (AppRequestOptions)super.A(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public a C(@NonNull d.d.a.p.m key)
    {
        return (AppRequestOptions)super.C(key);
    }
}
