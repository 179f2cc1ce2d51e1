package coroutines.core

/** The job-side types JobNode stands on, with only the members it uses. */
public interface Job

public interface DisposableHandle {
    public fun dispose()
}

public open class LinkedListNode

public class NodeList : LinkedListNode()

public interface Incomplete {
    public fun isActive(): Boolean
    public val list: NodeList?
}

/** A job that keeps the nodes attached to it; a disposed node leaves the list. */
public open class JobSupport : Job {
    internal val nodes = mutableListOf<JobNode<*>>()

    internal fun removeNode(node: JobNode<*>) {
        nodes.remove(node)
    }
}
