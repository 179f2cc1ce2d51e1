/*
 * Base dialog fragment that inflates a subclass layout, clears the window background and title
 * divider, and sizes the window on start. Callers use showDialog, which finds a FragmentManager
 * and passes it to show. show marks the dialog as shown and commits an add. A lazily made timer
 * and a view cache are released in onDestroy and onDestroyView.
 */
package com.privador.library.ui.base

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import me.ActivityHolder
import com.privador.library.ui.dialog.loading.leakcanary.DialogFragment
import util.DelayTimer
import app.util.DensityUtil

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Cleared in onDestroyView, since the cached views belong to the destroyed view hierarchy.
     */
    protected val viewCache: MutableMap<Int, View> = mutableMapOf()
    private var delayTimer: DelayTimer? = null

    override fun onStart() {
        super.onStart()
        // A dimAmount of 0 leaves the content behind the dialog undimmed.
        if (isTransparentBackground()) {
            dialog?.window?.let { window ->
                window.attributes = window.attributes?.apply { dimAmount = 0f }
            }
        }
        // Runs after super.onStart, which shows the dialog, so the layout set here applies to the
        // shown window.
        setDialogSize()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // getIdentifier returns 0 when no such id exists, so divider is then null and nothing
            // changes; any other failure is only printed.
            val dividerId = resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = dialog?.findViewById<View>(dividerId)
            divider?.setBackgroundColor(0x00000000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Skips a second add of an attached fragment, and a commit after state is saved, which
        // would throw IllegalStateException.
        if (isAdded || manager.isStateSaved) {
            return
        }

        try {
            // Sets the private flags that the androidx base show sets before committing, so
            // dismiss handling treats the dialog as shown; if reflection fails the base show runs
            // instead.
            val dismissedField = androidx.fragment.app.DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissedField.isAccessible = true
            dismissedField.set(this, false)

            val shownByMeField = androidx.fragment.app.DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMeField.isAccessible = true
            shownByMeField.set(this, true)

            manager.beginTransaction()?.apply {
                add(this@BaseDialogFragment, tag)
                commit()
            }
        } catch (e: Throwable) {
            super.show(manager, tag)
        }
    }

    open fun isTransparentBackground(): Boolean = false

    /**
     * The default is full width and a height of 376 passed through DensityUtil.dp2px; subclasses
     * override both.
     */
    open fun setDialogSize() {
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            DensityUtil.dp2px(376f)
        )
    }

    fun showDialog(activityContext: Context?, tag: String?) {
        val context = activityContext ?: return
        // A destroyed FragmentActivity, or a current activity that is not an AppCompatActivity,
        // ends the call without showing anything.
        val fragmentManager = if (context is FragmentActivity) {
            if (context.isDestroyed) return
            context.supportFragmentManager
        } else {
            (ActivityHolder.getInstance().currentActivity() as? AppCompatActivity)?.supportFragmentManager ?: return
        }
        show(fragmentManager, tag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int

    open fun clearCache() {
        viewCache.clear()
    }

    fun delayTime(delay: Long, onCall: () -> Unit) {
        // One timer is created on first use and reused by later calls; onDestroy cancels it.
        delayTimer = delayTimer ?: DelayTimer()
        delayTimer?.schedule(delay, this) { onCall() }
    }

    fun cancelDelay() {
        delayTimer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelDelay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
