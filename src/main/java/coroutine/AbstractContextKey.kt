package coroutine

import kotlin.coroutines.CoroutineContext

/**
 * A key for a sub-type of an element, as the standard library's AbstractCoroutineContextKey (whose
 * isSubKey/tryCast are internal there).
 */
public abstract class AbstractContextKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    private val topmostKey: CoroutineContext.Key<*> =
        if (baseKey is AbstractContextKey<*, *>) baseKey.topmostKey else baseKey

    internal fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)
    internal fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || topmostKey === key
}
