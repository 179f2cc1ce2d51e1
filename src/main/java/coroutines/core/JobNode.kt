/*
 * Base for job list nodes: always active, owns no list, and dispose removes the node from its job.
 */
package coroutines.core

public abstract class JobNode<out J : Job>(
        @JvmField val job: J
) : LinkedListNode(), Incomplete, DisposableHandle {
    final override val list: NodeList? get() = null
    final override fun isActive(): Boolean = true
    final override fun dispose() = (job as JobSupport).removeNode(this)
}
