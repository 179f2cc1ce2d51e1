package ranges

/**
 * A range of values of type `Int`.
 */
public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), kotlin.ranges.ClosedRange<Int> {
    override val start: Int get() = first
    override val endInclusive: Int get() = last

    /**
     * The step is always 1, so first > last alone decides emptiness.
     */
    override fun isEmpty(): Boolean = first > last


    /**
     * Checks whether the specified [value] belongs to the range.
     */
    override operator fun contains(value: Int): Boolean = first <= value && value <= last

     /**
      * This matches only another IntRange, so an IntProgression with equal bounds and step 1 is
      * not equal.
      */
     override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    public companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
