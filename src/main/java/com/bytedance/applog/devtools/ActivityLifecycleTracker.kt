/*
 * Keeps the devtools floating entry and dialog anchors attached to whichever activity is in the
 * foreground. On resume it starts an OrientationTracker and points DialogView at the activity and
 * its decor view. When floatingButtonVisible is set, it also moves the single overlay kept by
 * OverlayHost's holder into that activity's content frame and reattaches the badge observer. On
 * pause it reverses this: it disables the tracker, detaches the overlay only if the paused
 * activity is the one recorded in anchorId, and drops the DialogView references. The holder's
 * overlay, contentRef and anchorId are shared state that pause and resume must keep consistent.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference

/**
 * Registered for activity callbacks; only pause and resume do work, the other callbacks are empty.
 */
internal class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var orientationListener: OrientationTracker? = null
    private var overlayObserver: OverlayObserver? = null

    override fun onActivityPaused(activity: Activity) {
        orientationListener?.disable()
        orientationListener = null

        if (AppLogDevTools.floatingButtonVisible) {
            val holder = OverlayHost.holder.getInstance()
            val anchorId = holder.anchorId
            // The overlay belongs to the activity whose hashCode was stored on resume, so a pause
            // from any other activity leaves it in place.
            if (anchorId != null && anchorId == activity.hashCode() && holder.overlay != null) {
                // Removal prefers the frame remembered on resume; if that weak reference is gone,
                // the frame is looked up again and the view is removed only while still attached.
                if (holder.contentRef?.get() != null) {
                    holder.contentRef?.get()?.removeView(holder.overlay)
                } else {
                    val contentLayout = holder.findContentFrame(activity)
                    if (holder.overlay != null && contentLayout != null && ViewCompat.isAttachedToWindow(holder.overlay!!)) {
                        contentLayout.removeView(holder.overlay)
                    }
                }
                // All three fields are cleared together so the next resume starts with no overlay.
                holder.contentRef = null
                holder.anchorId = null
                holder.overlay = null
            }
        }

        // The dialog anchors are cleared on every pause, even when the floating button is hidden.
        DialogView.activityRef?.clear()
        DialogView.activityRef = null
        DialogView.rootLayout = null
    }

    override fun onActivityResumed(activity: Activity) {
        // A fresh tracker is made per resume; the previous one was disabled and dropped in
        // onActivityPaused.
        OrientationTracker(activity).also {
            orientationListener = it
        }.enable()

        DialogView.activityRef = WeakReference(activity)
        // Both references are weak, so holding them does not keep a finished activity alive.
        DialogView.rootLayout = WeakReference(activity.window.decorView as FrameLayout)

        if (AppLogDevTools.floatingButtonVisible) {
            val holder = OverlayHost.holder.getInstance()

            // Removes an overlay left over when the last pause did not match anchorId, so only one
            // entry view exists at a time.
            if (holder.overlay != null && holder.contentRef != null) {
                holder.contentRef?.get()?.removeView(holder.overlay)
                holder.overlay = null
                holder.contentRef = null
            }

            // The anchor is set before the frame lookup so the matching pause can find it even if
            // no frame is found.
            holder.anchorId = activity.hashCode()
            holder.findContentFrame(activity)?.also { frameLayout ->
                val entry = DraggableEntryView(activity.application, null)
                val p = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // START or BOTTOM places the entry in the lower leading corner of the content
                // frame.
                p.gravity = Gravity.START or Gravity.BOTTOM
                // Margins are in pixels: 20 on the start side and 500 above the bottom edge.
                p.setMargins(20, p.topMargin, p.rightMargin, 500)
                entry.layoutParams = p
                holder.overlay = entry
                holder.contentRef = WeakReference(frameLayout)
                frameLayout.addView(holder.overlay)
                // The observer of the earlier entry is replaced, so one observer feeds the badge.
                val filteredEvents = EventListViewModel.instanceHolder.getInstance().filteredEvents
                overlayObserver?.let { filteredEvents.removeObserver(it) }
                // observeForever has no lifecycle owner, so the observer stays until
                // removeObserver; keeping it in overlayObserver is what allows the next resume to
                // remove it.
                filteredEvents.observeForever(OverlayObserver(holder).also { overlayObserver = it })
            }

            // The listener goes to the holder's entry; with no content frame there is none to take it.
            OverlayHost.holder.getInstance().overlay?.setViewListener(FloatingButtonListener())
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
