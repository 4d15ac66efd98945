/*
 * Subclass of d.d.a.j whose chainable methods hand back this builder typed as AppRequestBuilder,
 * so a chain of calls keeps this type. Many overrides call the superclass method of the same name
 * and cast its result. The model setters Z, a0, W and X skip the superclass: they store their
 * argument in L and set P to true. V and L pass a listener on to the superclass L.
 * AppRequestManager.k is where instances are created, and clone and g_4 produce copies.
 */
package app.catalog.actions;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import d.d.a.c;
import d.d.a.t.a;

import java.io.File;

public class AppRequestBuilder<TranscodeType> extends d.d.a.j<TranscodeType> implements Cloneable
{
    /**
     * All four arguments go straight to the superclass; AppRequestManager.k supplies its own a and
     * b and passes itself as the request manager.
     */
    public AppRequestBuilder(@NonNull c glide,
                             @NonNull d.d.a.k requestManager,
                             @NonNull Class<TranscodeType> transcodeClass,
                             @NonNull Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone()
    {
        // The cast assumes the superclass clone returns an object of this runtime class; otherwise
        // it throws ClassCastException.
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }

    @Override
    @CheckResult
    public a g_4()
    {
        // g_4 routes to clone above, so both return the same kind of typed copy.
        return clone();
    }

    /**
     * Stores any model object, null included, in L and sets P to true, then returns this same
     * builder rather than a copy; a0, W and X below do the same for a String, Uri and File.
     */
    @NonNull
    @CheckResult
    @Override
    public d.d.a.j Z(@Nullable Object model)
    {
        L = model;
        P = true;
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j a0(@Nullable String path)
    {
        L = path;
        P = true;
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j W(@Nullable Uri uri)
    {
        L = uri;
        P = true;
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j X(@Nullable File file)
    {
        L = file;
        P = true;
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j Y(@DrawableRes @Nullable @RawRes Integer resId)
    {
        // Unlike the other model setters, Y goes through the superclass method, and the cast
        // expects that method to return this builder.
        return (AppRequestBuilder)super.Y(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j V(@Nullable d.d.a.t.d_2 listener)
    {
        // V differs from L below only in clearing M before the listener reaches super.L.
        M = null;
        super.L(listener);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j M_2(@NonNull a options)
    {
        return (AppRequestBuilder)super.M_2(options);
    }

    /**
     * From h through C, each override forwards to the superclass, casting the result to
     * AppRequestBuilder so chained calls stay on this type; F and b are the exceptions noted
     * below.
     */
    @NonNull
    @CheckResult
    @Override
    public a h(@NonNull Class type)
    {
        return (AppRequestBuilder)super.h(type);
    }

    @NonNull
    @CheckResult
    @Override
    public a i(@NonNull d.d.a.p.u.k strategy)
    {
        return (AppRequestBuilder)super.i(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public a j()
    {
        return (AppRequestBuilder)super.j();
    }

    @NonNull
    @CheckResult
    @Override
    public a k(@NonNull d.d.a.p.w.d.m strategy)
    {
        return (AppRequestBuilder)super.k(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public a w(int width, int height)
    {
        return (AppRequestBuilder)super.w(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public a l(@DrawableRes int resId)
    {
        return (AppRequestBuilder)super.l(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public a x(@DrawableRes int resId)
    {
        return (AppRequestBuilder)super.x(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public a r()
    {
        return (AppRequestBuilder)super.r();
    }

    @NonNull
    @CheckResult
    @Override
    public a D(@FloatRange(from = 0, to = 1) float fraction)
    {
        return (AppRequestBuilder)super.D(fraction);
    }

    @NonNull
    @CheckResult
    @Override
    public a E(boolean flag)
    {
        return (AppRequestBuilder)super.E(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public a J(boolean flag)
    {
        return (AppRequestBuilder)super.J(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public a t()
    {
        return (AppRequestBuilder)super.t();
    }

    @NonNull
    @CheckResult
    @Override
    public a e()
    {
        return (AppRequestBuilder)super.e();
    }

    @NonNull
    @CheckResult
    @Override
    public a b(@NonNull a options)
    {
        // b forwards to the superclass M_2, the same call M_2 above makes, and not to a superclass
        // b.
        return (AppRequestBuilder)super.M_2(options);
    }

    @NonNull
    @CheckResult
    @Override
    public a s()
    {
        return (AppRequestBuilder)super.s();
    }

    @NonNull
    @CheckResult
    @Override
    public a F(@NonNull d.d.a.p.s transformation)
    {
        // F calls G with true as the second argument; G is inherited unchanged, so the superclass
        // F is not called.
        return (AppRequestBuilder)G(transformation, true);
    }

    @NonNull
    @CheckResult
    @Override
    public a A(@NonNull d.d.a.p.n option, @NonNull Object value)
    {
        return (AppRequestBuilder)super.A(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public a C(@NonNull d.d.a.p.m key)
    {
        return (AppRequestBuilder)super.C(key);
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j c0(float fraction)
    {
        // The superclass result is ignored and this builder is returned, so the chain keeps the
        // AppRequestBuilder type.
        super.c0(fraction);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j L(@Nullable d.d.a.t.d_2 listener)
    {
        super.L(listener);
        return this;
    }
}
