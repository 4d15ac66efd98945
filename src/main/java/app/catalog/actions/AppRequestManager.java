/*
 * Subclass of d.d.a.k that hands out AppRequestBuilder instances and keeps its stored options as
 * AppRequestOptions. k is the only method here that constructs a builder, and l starts from
 * k(Bitmap.class). o, p, q and r each start from m() and set their model on the builder it
 * returns. u turns any other options object into AppRequestOptions before the superclass receives
 * it.
 */
package app.catalog.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import d.d.a.c;

import java.io.File;

public class AppRequestManager extends d.d.a.k
{
    public AppRequestManager(@NonNull c glide,
                             @NonNull d.d.a.q.h lifecycle,
                             @NonNull d.d.a.q.m requestTracker,
                             @NonNull Context context)
    {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public void u(@NonNull d.d.a.t.e options)
    {
        // Options that are already AppRequestOptions pass through as they are; anything else is
        // merged into a fresh AppRequestOptions by applyOptions, so the superclass u only ever
        // receives that type.
        if (options instanceof AppRequestOptions)
        {
            super.u(options);
        } else
        {
            super.u(new AppRequestOptions().applyOptions(options));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j l()
    {
        return (AppRequestBuilder)k(Bitmap.class).M_2(d.d.a.k.r);
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j k(@NonNull Class type)
    {
        return new AppRequestBuilder(a, this, type, b);
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j m()
    {
        return (AppRequestBuilder)super.m();
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j o(@Nullable Uri uri)
    {
        d.d.a.j request = m();
        // W stores the Uri on the same builder and returns it, which is why its return value can
        // be dropped.
        request.W(uri);
        return (AppRequestBuilder)request;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j p(@Nullable File file)
    {
        d.d.a.j request = m();
        // The same two steps AppRequestBuilder.X performs, done directly on the builder's L and P.
        request.L = file;
        request.P = true;
        return (AppRequestBuilder)request;
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j q(@DrawableRes @Nullable @RawRes Integer resId)
    {
        return (AppRequestBuilder)m().Y(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public d.d.a.j r(@Nullable String path)
    {
        d.d.a.j request = m();
        request.a0(path);
        return (AppRequestBuilder)request;
    }
}
