package ranges

/**
 * A range of values of type `Long`.
 */
public class LongRange(start: Long, endInclusive: Long) : LongProgression(start, endInclusive, 1) {

    public fun isEmpty(): Boolean = first > last

     override fun equals(other: Any?): Boolean =
        other is LongRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Each Long's high 32 bits are XORed into its low bits before combining; all empty ranges hash
     * to -1.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else ((31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt())

    override fun toString(): String = "$first..$last"

    public companion object {
        /** An empty range of values of type Long. */
        public val EMPTY: LongRange = LongRange(1, 0)
    }
}
