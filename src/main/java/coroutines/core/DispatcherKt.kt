/*
 * Chooses the default coroutine dispatcher from a system property and adds it to scope contexts
 * that have no interceptor.
 */
package coroutines.core

import coroutines.internal.systemProp
import coroutines.scheduling.DefaultScheduler
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

public val DefaultDispatcher: CoroutineDispatcher
    get() = if (useScheduler) DefaultScheduler else java.util.concurrent.ForkJoinPool.commonPool().asCoroutineDispatcher()

@JvmField
internal val useScheduler =
        when (val value = systemProp("kotlinx.coroutines.scheduler")) {
            // Read once at initialization: unset, empty or "on" enable the scheduler, "off"
            // disables it, and any other value throws.
            null, "", "on" -> true
            "off" -> false
            else -> error("System property 'kotlinx.coroutines.scheduler' has unrecognized value '$value'")
        }

internal fun CoroutineContext.getCoroutineName(): String? = null

public fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = coroutineContext + context
    // Keys in context override the scope's own; if no ContinuationInterceptor remains,
    // Dispatchers.Default is added. For example, a scope holding only a Job gains Default.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        combined + Dispatchers.Default else combined
}
