/*
 * Forwards permission results to an HActivity listener. A denial passes !all as the second
 * argument, and a grant is reported only when all permissions were granted.
 */
package com.privador.library.ui.base

import permission.PermissionCallback

class PermissionRequestCallback(
    private val listener: HActivity.PermissionResultListener?,
    private val requestCode: Int,
) : PermissionCallback {

    override fun onDenied(permissions: MutableList<String>, all: Boolean) {
        super.onDenied(permissions, all)
        listener?.onPermissionDenied(requestCode, !all)
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            listener?.onPermissionGranted(requestCode)
        }
    }

}
