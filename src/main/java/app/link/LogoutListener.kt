package app.link

/** The event dispatched on the app event hub when the user logs out. */
class LogoutListener
