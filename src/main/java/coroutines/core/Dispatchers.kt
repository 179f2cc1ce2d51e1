package coroutines.core

import kotlinx.coroutines.CoroutineDispatcher

/** The dispatchers of this package: Default is the one DefaultDispatcher chooses. */
public object Dispatchers {
    public val Default: CoroutineDispatcher = DefaultDispatcher
}
