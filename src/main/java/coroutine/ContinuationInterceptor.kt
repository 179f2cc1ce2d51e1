package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Context element that intercepts coroutine continuations.
 */
public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The key that defines the context interceptor.
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * Returns a [Continuation] that wraps the given [continuation].
     */
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * Releases a continuation returned by [interceptContinuation].
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>)

    /** Returns this interceptor for its own key or for a matching sub-key. */
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        /**
         * A plain key matches only the Key companion itself. A polymorphic key matches when this
         * key is its sub-key and the cast succeeds.
         */
        if(key !is AbstractContextKey<*,*>) {
            @Suppress("UNCHECKED_CAST")
            return if (ContinuationInterceptor == key) this as E else null
        }
        @Suppress("UNCHECKED_CAST")
        return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
    }

    /** Removes this interceptor for its own key or for a matching sub-key. */
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if(key !is AbstractContextKey<*,*>) {
            return if (ContinuationInterceptor == key) EmptyCoroutineContext else this
        }
        // Removal needs both the sub-key relation and a successful cast. Otherwise the context is
        // returned unchanged.
        return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
    }
}
