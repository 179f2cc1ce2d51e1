package com.privador.library.ui.dialog.loading.leakcanary

/** The app's dialog fragment base, over AndroidX's. */
abstract class DialogFragment : androidx.fragment.app.DialogFragment()
