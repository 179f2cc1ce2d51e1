package coroutines.internal

/** A JVM system property, or null when it is unset or cannot be read. */
internal fun systemProp(propertyName: String): String? =
    try {
        System.getProperty(propertyName)
    } catch (e: SecurityException) {
        null
    }
