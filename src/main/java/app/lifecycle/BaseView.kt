package app.lifecycle

/** Marks a screen that a presenter is attached to. */
interface BaseView
