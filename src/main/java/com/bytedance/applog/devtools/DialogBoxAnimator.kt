/*
 * Animates one dialog's box: the content slides up from the bottom of the root while the backdrop
 * fades in, and on dismiss it slides back down while the backdrop fades out. Construction sets the
 * padding and a hidden start position, then posts the first slide. The root's callback attaches
 * and binds the binder's view on show and turns back presses into dismiss. isShowing gates
 * backdrop taps and back presses, and dismiss updates the shared dialog list only after its 300 ms
 * animations.
 */
package com.bytedance.applog.devtools

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator

import com.bytedance.applog.devtools.ui.component.DialogContentView
import com.bytedance.applog.devtools.ui.component.DialogRootView

internal class DialogBoxAnimator(
    private val dialog: DialogView,
    index: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    val rootView: DialogRootView = dialog.getView().findViewById(R.id.box_root)
    val contentView: DialogContentView = dialog.getView().findViewById(R.id.content)
    private var isShowing: Boolean = false

    init {
        setBackgroundAlpha(rootView, 0f)
        // A deeper stack index passes a larger value, e.g. index 2 gives 60.
        contentView.setTopLess(index * 30)
        // A backdrop tap dismisses only a showing dialog whose binder allows it.
        rootView.setOnClickListener { if (isShowing && dialog.binder.shouldDismissOnTouchOutside()) dismiss() }
        // Starts from the content's own padding, and each side of the dialog's bounds that is zero
        // or more replaces it, e.g. bounds (-1, 40, -1, 0) change only top to 40 and bottom to 0.
        val padding = Rect(
            contentView.paddingLeft,
            contentView.paddingTop,
            contentView.paddingRight,
            contentView.paddingBottom
        )
        dialog.getBounds()?.let { rect ->
            if (rect.left >= 0) padding.left = rect.left
            if (rect.top >= 0) padding.top = rect.top
            if (rect.right >= 0) padding.right = rect.right
            if (rect.bottom >= 0) padding.bottom = rect.bottom
        }
        val bottomInset = DialogView.factory.getStatusBarOffset()
        // A positive offset is added to the bottom, e.g. 16 plus 48 gives 64.
        if (bottomInset > 0) {
            contentView.setPadding(padding.left, padding.top, padding.right, padding.bottom + bottomInset)
        } else {
            contentView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        }
        rootView.setListener(object : DialogCallback {
            override fun onBackPressed(): Boolean {
                // Returning false leaves the back press unconsumed once the dialog is no longer
                // showing.
                if (!isShowing) {
                    return false
                }
                dismiss()
                return true
            }

            override fun onDismiss() {
            }

            override fun onShow() {
                isShowing = true
                rootView.visibility = View.VISIBLE
                val binder: DialogBinder = dialog.binder
                val parent: ViewGroup = contentView
                val child: View? = binder.view
                // A view can have only one parent, so it is detached from any other parent first,
                // and bind runs only when the view is attached here, not on every show.
                if (child != null && child.parent !== parent) {
                    if (child.parent != null) {
                        (child.parent as ViewGroup).removeView(child)
                    }
                    binder.bind(dialog, binder.view!!)
                    parent.addView(child)
                }
                val contentHiddenY: Float = DialogView.factory.getRootHeight().toFloat()
                contentView.y = contentHiddenY
                contentView.post(BoxSlideRunnable(this@DialogBoxAnimator, contentHiddenY))
            }
        })
        positionBox()
    }

    private fun setBackgroundAlpha(view: View, f: Float) {
        // mutate keeps this alpha change from reaching other views that share the drawable's
        // state; f 0.5 gives alpha 127.
        view.background.mutate().alpha = (f * 255).toInt()
    }

    fun positionBox() {
        val contentHiddenY: Float = DialogView.factory.getRootHeight().toFloat()
        contentView.y = contentHiddenY
        contentView.post(BoxSlideRunnable(this@DialogBoxAnimator, contentHiddenY))
    }

    override fun onGlobalLayout() {
        // Keeps the box bottom-aligned on each layout, e.g. root height 2000 and content height
        // 600 give y 1400.
        contentView.y = DialogView.factory.getRootHeight().toFloat() - contentView.height
    }

    fun dismiss() {
        // Cleared first, so back presses and backdrop taps during the slide-out do nothing.
        isShowing = false
        ObjectAnimator.ofFloat(contentView, "y", contentView.y, rootView.height.toFloat())
            .apply {
                duration = 300
                start()
            }
        ValueAnimator.ofFloat(1f, 0f)
            .apply {
                duration = 300
                addUpdateListener {
                    val f: Float = it.animatedValue as Float
                    setBackgroundAlpha(rootView, f)
                    if (f == 0f) {
                        rootView.visibility = View.GONE
                    }
                }
                start()
            }
        // The delay matches the 300 ms animations, so the view is removed only once the box is
        // off-screen.
        Handler(Looper.getMainLooper()).postDelayed({
            DialogView.dialogCount--
            val parent = dialog.getView().parent
            if (parent != null && parent is ViewGroup) {
                parent.removeView(dialog.getView())
            } else {
                val layoutRef = DialogView.rootLayout ?: return@postDelayed
                layoutRef.get()!!.removeView(dialog.getView())
            }
            // The index is read before any removal, and focus goes to the entry just before this
            // one in dialogs, if there is one.
            val indexOfView: Int = DialogView.dialogs.indexOf(dialog.panel)
            if (indexOfView > 0) {
                val previousRoot = DialogView.dialogs[indexOfView - 1].rootView
                previousRoot.setFocusableInTouchMode(true)
                previousRoot.setFocusable(true)
                previousRoot.requestFocus()
            }
            // Panels whose binder returns false from shouldRemove stay in dialogs.
            if (dialog.binder.shouldRemove() && indexOfView >= 0) {
                DialogView.dialogs.removeAt(indexOfView)
            }
        }, 300
        )
        // Stops onGlobalLayout from resetting y while the dismiss animation moves it.
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        contentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
        dialog.binder.onDismissed()
    }

    class BoxSlideRunnable(
        private val box: DialogBoxAnimator,
        private val targetY: Float
    ): Runnable{

        class BackgroundAlphaListener(
            private val runnable: BoxSlideRunnable
        ) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                runnable.box.setBackgroundAlpha(runnable.box.rootView, animator.animatedValue as Float)
            }
        }

        override fun run() {
            // Subtracting the height puts the content's bottom at targetY, e.g. 2000 - 600 = 1400,
            // using the height at run time rather than at post time.
            val startY : Float = targetY - box.contentView.height
            ObjectAnimator.ofFloat(box.contentView, "y", box.contentView.y, startY)
                .apply {
                    duration = 300
                    // Auto-cancel stops an earlier y animation on the same view, so repeated
                    // slides don't fight.
                    setAutoCancel(true)
                    interpolator = DecelerateInterpolator(2f)
                    start()
                }

            ValueAnimator.ofFloat(0f, 1f)
                .apply {
                    duration = 300
                    addUpdateListener(BackgroundAlphaListener(this@BoxSlideRunnable))
                    start()
                }
            // From here on, layouts keep the box bottom-aligned until dismiss removes the
            // listener.
            box.contentView.viewTreeObserver.addOnGlobalLayoutListener(box)
        }
    }
}
