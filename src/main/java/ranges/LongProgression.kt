/*
 * Long counterpart of the char progression. It checks the step, derives last through the
 * long-specific ProgressionUtil call, and iterates from first to last by step.
 */
package ranges

import progression.ProgressionUtil

public open class LongProgression
    internal constructor
    (
    start: Long,
    endInclusive: Long,
    step: Long,
) : Iterable<Long> {
    // Long.MIN_VALUE is rejected because negating it overflows back to itself. Both checks run
    // before last is computed.
    init {
        if (step == 0L)
            throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE)
            throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Long = start

    /**
     * The last element in the progression.
     */
    public val last: Long = ProgressionUtil.getLongProgressionLastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    public val step: Long = step

    override fun iterator(): kotlin.collections.LongIterator =
        LongProgressionIterator(first, last, step)

    public companion object {
    }
}
