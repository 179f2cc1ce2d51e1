package ranges

import progression.ProgressionUtil

public open class IntProgression
    internal constructor
    (
    start: Int,
    endInclusive: Int,
    step: Int,
) : Iterable<Int> {
    init {
        if (step == 0)
            throw IllegalArgumentException("Step must be non-zero.")
        // Int.MIN_VALUE is rejected because -Int.MIN_VALUE overflows to itself, which would break
        // any code that flips the step's sign.
        if (step == Int.MIN_VALUE)
            throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Int = start

    /**
     * The last element in the progression.
     */
    public val last: Int = ProgressionUtil.getProgressionLastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    public val step: Int = step

    // The iterator stops at the computed last element, which may fall short of endInclusive when
    // the step skips it.
    override fun iterator(): kotlin.collections.IntIterator =
        IntProgressionIterator(first, last, step)

    /**
     * Checks if the progression is empty.
     *
     * Progression with a positive step is empty if its first element is greater than the last element.
     * Progression with a negative step is empty if its first element is less than the last element.
     */
    public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
    
    // All empty progressions are equal. Otherwise, 1..9 step 3 equals 1..8 step 3, because both
    // have last 7.
    public override fun equals(other: Any?): Boolean =
        other is IntProgression && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last && step == other.step)

    // -1 for every empty progression matches equals treating all empty ones as equal.
    public override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (31 * first + last) + step)

    // A negative step prints as downTo with its magnitude, e.g. 10, 1, -2 gives "10 downTo 2 step
    // 2".
    public override fun toString(): String = if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"

    public companion object {
        /**
         * Creates IntProgression within the specified bounds of a closed range.
         *
         * The progression starts with the [rangeStart] value and goes toward the [rangeEnd] value not excluding it, with the specified [step].
         * In order to go backwards the [step] must be negative.
         *
         * [step] must be greater than `Int.MIN_VALUE` and not equal to zero.
         */
        public fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)
    }
}
