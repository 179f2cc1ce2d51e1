package com.privador.library.util.rx;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.privador.library.ui.base.HActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import me.ActivityHolder;

import np.e0_2;
import np.f0_2;
import np.i0_2;
import np.j_2;
import np.o0_2;
import np.p0_2;
import np.p_2;
import np.z_2;

import us.b_2;

import app.util.Logger;

/**
 * Provides AutoDispose converters and the scheduler chains used with them.
 */
public class RxTransformers {

    /**
     * Binds to the activity that ActivityHolder reports as current. If that activity is not an
     * HActivity, the cast fails, the error is logged, and the method falls through to the fallback
     * below.
     */
    public static <T> AutoDisposeConverter<T> autoDisposeCurrent() {
        Activity curActivity = ActivityHolder.getInstance().getActivity();
        if (curActivity != null) {
            try {
                return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((HActivity) curActivity));
            } catch (Exception e) {
                Logger.d(e.getMessage());
                e.printStackTrace();
            }
        }
        // Fallback used when there is no usable current activity: the scope provider's lifecycle
        // supplier returns null.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(() -> nullActivityLifecycle()));
    }

    public static <T> AutoDisposeConverter<T> autoDisposeFor(@Nullable LifecycleOwner lifecycleOwner) {
        // A null owner means the current activity is used instead.
        if (lifecycleOwner == null) {
            return autoDisposeCurrent();
        }

        try {
            return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner));
        } catch (Exception e) {
            Logger.d(e.getMessage());
            e.printStackTrace();
        }

        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(() -> nullLifecycle()));
    }

    public static Lifecycle nullLifecycle() {
        return null;
    }

    public static Lifecycle nullActivityLifecycle() {
        return null;
    }

    /**
     * Subscription and unsubscription both run on pq.a_2.b(), and emissions are delivered on
     * qp.a_2.a(). The two methods below apply the same chain.
     */
    public static e0_2 applySingleSchedulers(z_2 upstream) {
        return upstream.observeOn(qp.a_2.a())
                .subscribeOn(pq.a_2.b())
                .unsubscribeOn(pq.a_2.b());
    }

    public static b_2 applyObservableSchedulers(j_2 upstream) {
        return upstream.observeOn(qp.a_2.a())
                .subscribeOn(pq.a_2.b())
                .unsubscribeOn(pq.a_2.b());
    }


    public static o0_2 applyMaybeSchedulers(i0_2 upstream) {
        return upstream.observeOn(qp.a_2.a())
                .subscribeOn(pq.a_2.b())
                .unsubscribeOn(pq.a_2.b());
    }


    /**
     * Each call returns a reference to applySingleSchedulers. T is the same on both sides, because
     * the schedulers do not change the item type.
     */
    public static <T> f0_2<T, T> singleTransformer() {
        return RxTransformers::applySingleSchedulers;
    }


    public static <T> p_2<T, T> observableTransformer() {
        return RxTransformers::applyObservableSchedulers;
    }


    public static <T> p0_2<T, T> maybeTransformer() {
        return RxTransformers::applyMaybeSchedulers;
    }

}
