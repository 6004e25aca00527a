/*
 * Builds in-app dialogs that are added as views to a FrameLayout root kept in the companion, not
 * shown as separate windows. Each DialogView inflates the dialog frame from the current activity
 * and wraps it in a DialogBoxAnimator. It records that animator in the shared dialogs list and
 * lets its binder inflate its content. show() then attaches the frame to the root and counts it.
 * The factory builds confirm, JSON and event-detail dialogs, and returns null while no activity is
 * registered. rootLayout and activityRef are weak references shared by every dialog.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference
import java.util.LinkedList
import org.json.JSONObject

class DialogView(bindView: DialogBinder) {

    /**
     * Created with the value of dialogCount at construction. show() increments the count
     * afterwards, so the first dialog's panel receives 0.
     */
    internal val panel: DialogBoxAnimator
    val binder: DialogBinder
    @SuppressLint("InflateParams")
    private val view : View

    init {
        binder = bindView
        // activityRef must be set before construction or the !! throws. The factory methods check
        // this before building.
        val inflater = LayoutInflater.from(activityRef!!.get())
        view = inflater.inflate(R.layout.dialog, null)
        panel = DialogBoxAnimator(this, dialogCount)
        // Every animator is appended here when it is constructed, before show() is called.
        dialogs.add(panel)
        // The binder's own layout is inflated with the panel's layout params; the animator moves
        // it into the panel when the dialog is first shown.
        binder.view = inflater.inflate(binder.layoutRes, panel.contentView, false)
    }

    fun getView(): View = view

    fun getBounds(): Rect {
        return binder.getBounds()
    }

    fun show() {
        // Detaching first lets show() be called again on the same dialog. ViewGroup.addView throws
        // for a child that still has a parent.
        val par = view.parent
        if (par is ViewGroup) {
            par.removeView(view)
        }
        // If the root layout is unset or collected, the view is not attached, but the count still
        // increases.
        rootLayout?.get()?.addView(view)
        dialogCount++
        val rootView = panel.rootView
        rootView.isFocusableInTouchMode = true
        rootView.isFocusable = true
        rootView.requestFocus()
    }

    fun hide() {
        panel.dismiss()
    }

    class DialogViewFactory {

        /**
         * Returns how far the root's visible bottom lies beyond the screen height plus the status
         * bar. For example, bottom 2400, screen 2280 and bar 60 give 60. Returns 0 when either
         * reference is unset. Both referents must still be alive.
         */
        fun getStatusBarOffset(): Int {
            if (activityRef == null || rootLayout == null) {
                return 0
            }
            val activity = activityRef!!.get()!!
            val resources: Resources = activity.resources
            val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight: Int = resources.getDimensionPixelSize(resourceId) // 获取状态栏高度的像素值
            val rectangle = Rect()
            val rootFrame = rootLayout!!.get()!!
            rootFrame.getGlobalVisibleRect(rectangle)
            val screenHeight = activityRef!!.get()!!.resources.displayMetrics.heightPixels
            val diff = rectangle.bottom - screenHeight - statusBarHeight
            return diff
        }

        /**
         * 0 when no root is registered. It is also 0 before the root has been measured.
         */
        fun getRootHeight(): Int {
            val layout = rootLayout ?: return 0
            return layout.get()!!.measuredHeight
        }

        /**
         * Builds a ConfirmDialogContent and shows it at once. Returns null while no activity is
         * registered.
         */
        fun createWithListeners(
            title: String,
            content: String,
            confirmText: String? = null,
            cancelText: String? = null,
            confirmListener: View.OnClickListener? = null,
            cancelListener: View.OnClickListener? = null,
            neutralText: String? = null,
            neutralListener: View.OnClickListener? = null,
        ): DialogView? {
            if (activityRef == null) {
                return null
            }
            val binder = ConfirmDialogContent(title, content, confirmText, cancelText, confirmListener, cancelListener, neutralText, neutralListener)
            val view = DialogView(binder)
            view.show()
            return view
        }

        /**
         * Returns null if no activity is registered or obj is null. Otherwise the dialog is shown
         * immediately.
         */
        fun createFromJson(obj: JSONObject?): DialogView? {
            if (activityRef == null) {
                return null
            }
            if (obj == null) {
                return null
            }
            val binder = JsonViewItem(obj)
            val view = DialogView(binder)
            view.show()
            return view
        }

        fun getActivityRef(): WeakReference<Activity>? {
            return activityRef
        }

        /**
         * Opens an event's detail panel; null before an activity is registered.
         */
        fun show(appId: String, event: DevToolsEvent): DialogView? {
            if (activityRef == null) {
                return null
            }
            val view = DialogView(EventJsonPanel(appId, event))
            view.show()
            return view
        }

    }

    companion object {
        @JvmStatic
        @SuppressLint("StaticFieldLeak")
        var rootLayout : WeakReference<FrameLayout>? = null

        var activityRef : WeakReference<Activity>? = null

        /**
         * The current activity, which a new dialog inflates from; null while none is resumed.
         */
        val host: Activity?
            get() = activityRef?.get()

        /**
         * Counts show() calls. Each new panel receives the value at its construction.
         */
        @Volatile
        var dialogCount : Int = 0

        /**
         * DialogView's init appends each animator here in creation order.
         */
        internal var dialogs : LinkedList<DialogBoxAnimator> = LinkedList()

        @JvmStatic
        val factory = DialogViewFactory()
    }
}
