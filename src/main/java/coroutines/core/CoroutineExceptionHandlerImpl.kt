package coroutines.core

import kotlin.coroutines.CoroutineContext

/** Fallback for an exception no handler in the context took: the current thread's uncaught-exception handler. */
internal fun handleCoroutineExceptionImpl(context: CoroutineContext, exception: Throwable) {
    val currentThread = Thread.currentThread()
    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, exception)
}
