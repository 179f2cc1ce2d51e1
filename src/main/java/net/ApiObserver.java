package net;

import androidx.annotation.Nullable;

import com.privador.library.util.http.HttpErrorException;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Receives one API reply: onSuccess with the envelope's data, onError with the reply's code and
 * message (code -1 when the request did not get through). A reply with code 0 and no data reaches
 * onSuccess(null).
 */
public abstract class ApiObserver<T> implements SingleObserver<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public final void onError(Throwable e) {
        if (e instanceof HttpErrorException) {
            HttpErrorException error = (HttpErrorException) e;
            if (error.getCode() == 0) {
                onSuccess(null);
            } else {
                onError(error);
            }
        } else {
            onError(new HttpErrorException(-1, e.getMessage()));
        }
    }

    public void onError(HttpErrorException e) {
    }

    /** Declared @Nullable so that callers may take the reply as nullable (it is null when the reply has no data). */
    @Override
    public abstract void onSuccess(@Nullable T t);
}
