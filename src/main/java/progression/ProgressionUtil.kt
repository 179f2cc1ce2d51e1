package progression

/** The last element of a progression, as the Kotlin standard library computes it. */
object ProgressionUtil {
    // a mod b, always non-negative for b > 0
    private fun mod(a: Int, b: Int): Int = (a % b).let { if (it >= 0) it else it + b }
    private fun mod(a: Long, b: Long): Long = (a % b).let { if (it >= 0) it else it + b }

    // (a - b) mod c
    private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)
    private fun differenceModulo(a: Long, b: Long, c: Long): Long = mod(mod(a, c) - mod(b, c), c)

    @JvmStatic
    fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
        step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
        step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

    @JvmStatic
    fun getLongProgressionLastElement(start: Long, end: Long, step: Long): Long = when {
        step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
        step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}
