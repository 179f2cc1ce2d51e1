package permission

interface PermissionCallback {
    /** all: every requested permission was granted. */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** all: every denied permission may still be asked again (none was denied for good). */
    fun onDenied(permissions: MutableList<String>, all: Boolean) {}
}
