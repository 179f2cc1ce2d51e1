/*
 * Holds a char progression as first, last and step. It rejects unusable steps, derives last from
 * the char codes through ProgressionUtil, and iterates from first to last by step.
 */
package ranges

import progression.ProgressionUtil

public open class CharProgression
    internal constructor
    (
    start: Char,
    endInclusive: Char,
    step: Int,
) : Iterable<Char> {
    // Runs before the property initializers below, so last is never computed from a zero step or
    // one that cannot be negated.
    init {
        if (step == 0)
            throw IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE)
            throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Char = start

    /**
     * The last element in the progression.
     */
    public val last: Char = ProgressionUtil.getProgressionLastElement(start.code, endInclusive.code, step).toChar()

    /**
     * The step of the progression.
     */
    public val step: Int = step

    override fun iterator(): kotlin.collections.CharIterator =
        CharProgressionIterator(first, last, step)

    public companion object {
    }
}
