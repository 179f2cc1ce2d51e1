package coroutines.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    // Invoke an exception handler from the context if present
    try {
        // The return inside let skips the fallback below, so a handler in the context replaces
        // default handling entirely.
        context[CoroutineExceptionHandler]?.let {
            it.handleException(context, exception)
            return
        }
    } catch (t: Throwable) {
        // Wrap an exception thrown by the handler and attach the original exception as suppressed
        handleCoroutineExceptionImpl(context, combineExceptions(exception, t))
        return
    }
    // No handler in the context: fall back to the default handling
    handleCoroutineExceptionImpl(context, exception)
}

internal fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
    // Same instance means the handler rethrew the original; returning it avoids self-suppression,
    // which addSuppressed rejects.
    if (originalException === thrownException) return originalException
    // The handler's failure becomes the cause and the original exception is attached as
    // suppressed.
    val exception = RuntimeException("Exception while trying to handle coroutine exception", thrownException)
    exception.addSuppressed(originalException)
    return exception
}
