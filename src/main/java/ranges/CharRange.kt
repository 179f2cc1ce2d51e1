/*
 * Char range with a fixed step of one, whose equals and hashCode treat every empty range alike.
 */
package ranges

public class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive, +1) {

    public fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is CharRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Every empty range hashes to -1 to stay consistent with equals. With first 'a' and last 'c',
     * the hash is 31*97+99 = 3106.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first.code + last.code)

    override fun toString(): String = "$first..$last"

    public companion object {
        /**
         * An empty range of values of type Char.
         */
        public val EMPTY: CharRange = CharRange(1.toChar(), 0.toChar())
    }
}
