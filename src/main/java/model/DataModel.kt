package model

/** Marks a data class that is sent as an event or kept as data. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DataModel
