/*
 * Defines a scope as anything that exposes one coroutine context.
 */
package coroutines.core

import kotlin.coroutines.CoroutineContext

public interface CoroutineScope {
    public val coroutineContext: CoroutineContext
}
