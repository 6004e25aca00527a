/*
 * Floating entry button that follows drags inside its parent and, on release, animates to a fixed
 * padding from the nearer side edge. On touch-down it records start positions and bounds, on move
 * it shifts and clamps the view, and on release it starts EdgeSnapAnimator and reports short
 * presses as taps. The animator reposts itself on the main looper until the move completes. Bounds
 * are refreshed on each touch-down and after configuration changes. A y saved on entering
 * landscape is restored by the next snap made outside landscape.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView

class DraggableEntryView : FrameLayout {

    private var badge: TextView? = null
    private var snapper: EdgeSnapAnimator? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.entry, this)
        badge = findViewById(R.id.badge)
        setBadge(0)
        snapper = EdgeSnapAnimator()
        // Dragging never places the view's top above the status bar height.
        topLimit = ClassUtils.getStatusBarHeight(context)
        isClickable = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (parent == null) return
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Entering landscape keeps the current y, so a later non-landscape snap can put the view
        // back there.
        if (landscape) savedY = y
        val parentView = parent as ViewGroup?
        parentView!!.post({
            updateBounds(
                this
            )
            snapTo(atLeftEdge, landscape)
        })
    }

    private inner class EdgeSnapAnimator : Runnable {
        var handler: Handler? = Handler(
            Looper.getMainLooper()
        )
        var targetX = 0f
        var targetY = 0f
        var startTime: Long = 0

        override fun run() {
            // Stops once the view's root has no parent, so a detached view ends its animation.
            if (rootView == null || rootView.parent == null) return
            val progress =
                Math.min(1f, (System.currentTimeMillis() - startTime) / ANIMATION_DURATION.toFloat())
            moveBy(
                this@DraggableEntryView,
                (targetX - x) * progress,
                (targetY - y) * progress
            )
            if (progress < 1) {
                handler!!.post(this)
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                viewStartX = getX()
                viewStartY = getY()
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
                touchDownTime = System.currentTimeMillis()
                if (parent != null) {
                    val parentView = parent as ViewGroup?
                    maxX = parentView!!.width - width
                    maxY = parentView.height
                }
                // Cancels a snap still in flight so it does not fight the drag.
                snapper!!.handler!!.removeCallbacks(snapper)
            }
            MotionEvent.ACTION_MOVE -> {
                // X follows the finger with no clamp. Y is held between topLimit and maxY minus
                // the view height.
                val dstX = viewStartX + event.rawX - touchDownRawX
                var dstY = viewStartY + event.rawY - touchDownRawY
                setX(dstX)
                if (dstY < topLimit) dstY = topLimit.toFloat()
                setY(if (dstY > maxY - height) (maxY - height).toFloat() else dstY)
            }
            MotionEvent.ACTION_UP -> {
                // Clearing savedY makes a manual drag override any y saved for rotation.
                savedY = 0f
                snapTo(isAtLeftEdge, false)
                // A tap is any press released within 150 ms of touch-down, however far it moved;
                // the view still snaps first.
                if (System.currentTimeMillis() - touchDownTime < CLICK_DURATION) {
                    if (viewListener != null) viewListener!!.onTap(this)

                }
            }
        }
        // The event is always consumed, so this view keeps receiving the rest of the gesture.
        return true
    }


    val isAtLeftEdge: Boolean
        get() {
            // Compares x with half of maxX using integer division, and caches the side for
            // rotation. Example: parent 1080 px, view 120 px gives maxX 960; x 300 is below 480,
            // so the view is on the left.
            atLeftEdge = (x < maxX / 2)
            return atLeftEdge
        }

    fun snapTo(left: Boolean, landscape: Boolean) {
        // Targets sit 20 px in from either side. y comes from savedY only outside landscape and
        // only when one was saved, and is clamped to 0 through maxY minus the view height.
        val dstX = if (left) HORIZONTAL_PADDING.toFloat() else (maxX - HORIZONTAL_PADDING).toFloat()
        var dstY: Float = getY()
        if (!landscape && savedY != 0f) {
            dstY = savedY
            savedY = 0f
        }
        val animator = snapper!!
        animator.targetX = dstX
        animator.targetY = Math.min(Math.max(0f, dstY), (maxY - this.height).toFloat())
        animator.startTime = System.currentTimeMillis()
        animator.handler!!.post(animator)
    }


    fun setBadge(count: Int) {
        if (badge != null) {
            // A count of zero or less hides the badge, but its text is still updated.
            badge!!.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
            badge!!.setText(count.toString())
        }
    }


    fun setViewListener(listener: EntryTapListener) {
        viewListener = listener
    }

    companion object {

        private const val ANIMATION_DURATION = 400
        private const val CLICK_DURATION = 150
        private const val HORIZONTAL_PADDING = 20


        /**
         * Static form of the touch-down bounds update, used after configuration changes; it does
         * nothing while the view has no parent.
         */
        fun updateBounds(dv: DraggableEntryView?) {
            val parent: ViewParent? = dv!!.parent
            if (parent != null) {
                val parentView = parent as ViewGroup?
                dv.maxX = parentView!!.width - dv.width
                dv.maxY = parentView.height
            }
        }

        fun moveBy(dv: DraggableEntryView?, dx: Float, dy: Float) {
            val dstX: Float = dv!!.getX() + dx
            val dstY: Float = dv.getY() + dy
            dv.x = dstX
            dv.y = dstY
        }
    }

    private var viewListener: EntryTapListener? = null

    private var touchDownRawX = 0f
    private var touchDownRawY = 0f
    private var viewStartX = 0f
    private var viewStartY = 0f
    private var touchDownTime: Long = 0

    /**
     * Zero until the first touch-down or updateBounds call.
     */
    private var maxX = 0
    private var maxY = 0
    private var topLimit: Int
    private var atLeftEdge = true
    private var savedY = 0f
}
