/*
 * Supplies reusable RxJava 2 pieces for Android callers: AutoDispose converters that tie a
 * subscription to an activity or lifecycle owner, and transformers that subscribe on the io
 * scheduler while delivering results on the main thread. autoDisposeFor defers to
 * autoDisposeCurrent when given no owner, and both return an unbound converter when no lifecycle
 * scope can be built, so a converter is always returned. The transformer factories wrap the
 * apply*Schedulers methods, either as method references or through SchedulersTransformer, which
 * serves both Single and Observable with one object.
 */
package com.privador.library.util.rx;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.privador.library.ui.base.HActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import me.ActivityHolder;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import app.util.Logger;

public class RxTransformers {

    /**
     * Binds to whichever activity ActivityHolder reports as current when this is called, not when
     * the stream is later subscribed. The cast to HActivity throws for a current activity of any
     * other type; that exception, like any other thrown while building the provider, is logged
     * before falling through to the unbound converter.
     */
    public static <T> AutoDisposeConverter<T> autoDisposeCurrent() {
        Activity curActivity = ActivityHolder.getInstance().currentActivity();
        if (curActivity != null) {
            try {
                return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((HActivity) curActivity));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                e.printStackTrace();
            }
        }
        // Fallback used when there is no usable current activity: the stream is bound to no scope.
        return AutoDispose.autoDisposable(ScopeProvider.UNBOUND);
    }

    /**
     * A null owner defers to the current-activity lookup. Otherwise the scope follows the given
     * owner's lifecycle, with AutoDispose ending the stream at the event that closes the one it
     * started in. For example, a stream subscribed after onStart is disposed at onStop.
     */
    public static <T> AutoDisposeConverter<T> autoDisposeFor(@Nullable LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return autoDisposeCurrent();
        }

        try {
            return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner));
        } catch (Exception e) {
            Logger.log(e.getMessage());
            e.printStackTrace();
        }

        // Reached only when building the provider threw. The stream then lasts until it completes
        // or is disposed by hand.
        return AutoDispose.autoDisposable(ScopeProvider.UNBOUND);
    }

    /**
     * Subscription and unsubscription both run on Schedulers.io(), and emissions are delivered on
     * AndroidSchedulers.mainThread(). The two methods below apply the same chain.
     */
    public static <T> SingleSource<T> applySingleSchedulers(Single<T> upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    public static <T> Publisher<T> applyObservableSchedulers(Flowable<T> upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }


    public static <T> MaybeSource<T> applyMaybeSchedulers(Maybe<T> upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }


    /**
     * Returns a new instance on each call. Because it implements both transformer interfaces, the
     * result can be passed to compose on a Single or an Observable.
     */
    public static <T> SchedulersTransformer<T> singleTransformer() {
        return new SchedulersTransformer<>();
    }


    /**
     * Meant for Flowable.compose. The method reference adapts applyObservableSchedulers to the
     * FlowableTransformer interface.
     */
    public static <T> FlowableTransformer<T, T> observableTransformer() {
        return RxTransformers::applyObservableSchedulers;
    }


    public static <T> MaybeTransformer<T, T> maybeTransformer() {
        return RxTransformers::applyMaybeSchedulers;
    }

    /**
     * The chain of applySingleSchedulers for a Single or an Observable (timers such as
     * Observable.interval are composed with singleTransformer() too).
     */
    public static final class SchedulersTransformer<T> implements SingleTransformer<T, T>, ObservableTransformer<T, T> {
        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return applySingleSchedulers(upstream);
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // Applies the same three operators as applySingleSchedulers. It is written out here
            // because Observable declares its own versions of these operators, separate from
            // Single's.
            return upstream.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        }
    }
}
