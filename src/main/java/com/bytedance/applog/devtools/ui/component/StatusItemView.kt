/*
 * Draws one step of a status checklist: a badge showing a number or an icon, a connector line to
 * the next step, a title and a list of detail rows. Layout attributes set the title, the number
 * and whether the step is last, and a last step never shows a connector. Callers switch the step
 * with showRunning, showDetails and showStatus. Each of these clears the detail rows before adding
 * its own, so repeated calls replace the rows rather than append to them.
 */
package com.bytedance.applog.devtools.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.applog.devtools.LoadingView
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.StatusCheckItemView

@SuppressLint("ViewConstructor")
class StatusItemView(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {
    private val stepLayout: RelativeLayout
    private val stepNumberView: TextView
    private val completeIconView: ImageView
    private val dotLineView: View
    private val completeLineView: View
    private val titleView: TextView
    private val detailLayout: LinearLayout
    /**
     * Set once from attributes. When true, no method makes either connector line visible.
     */
    private var lastStep = false

    init {
        inflate(context, R.layout.fragment_status_item, this)
        stepLayout = this.findViewById(R.id.step_view)
        stepNumberView = this.findViewById(R.id.step_number)
        completeIconView = this.findViewById(R.id.complete_icon)
        dotLineView = this.findViewById(R.id.dot_line)
        completeLineView = this.findViewById(R.id.complete_line)
        titleView = this.findViewById(R.id.title)
        detailLayout = this.findViewById(R.id.detail)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DevTools)
        val title = typedArray.getString(R.styleable.DevTools_title)
        titleView.text = title
        // Defaults to 1 when the attribute is absent.
        val stepNum = typedArray.getInteger(R.styleable.DevTools_step, 1)
        stepNumberView.setText(stepNum.toString())
        //是最后一项时，就不画竖线
        lastStep = typedArray.getBoolean(R.styleable.DevTools_is_last, false)
        typedArray.recycle()
        if (lastStep) {
            dotLineView.visibility = GONE
        } else {
            dotLineView.visibility = VISIBLE
        }
        // The solid line appears only after showStatus. Until then a step that is not last shows
        // the dotted line.
        completeLineView.visibility = GONE
    }

    /**
     * Each value's two-character prefix picks its row color: W: for warning, E: for error, L: for
     * gray. Any other value is shown whole in the default text color. The badge starts in the
     * completed style, and every W: or E: entry overwrites the badge and line colors, so the last
     * such entry in map order decides. With a LinkedHashMap of a=W:x then b=E:y, the step ends in
     * the error style.
     */
    fun showStatus(detail: Map<String, String>) {
        stepLayout.setBackgroundResource(R.drawable.status_nav_bg_complete)
        stepNumberView.visibility = GONE
        completeIconView.visibility = VISIBLE
        // Connector changes are skipped for the last step, so no line ever appears below it.
        if (!lastStep) {
            dotLineView.visibility = GONE
            completeLineView.visibility = VISIBLE
            completeLineView.setBackgroundColor(Color.parseColor("#1664FF"))
        }
        detailLayout.removeAllViews()
        completeIconView.setImageResource(R.drawable.status_nav_complete_icon)

        for ((key, value) in detail) {
            if (value.startsWith("W:")) {
                //warning
                detailLayout.addView(
                    StatusCheckItemView(context, key, value.substring(2)
                            , Color.parseColor("#FF7D00"))
                )
                stepLayout.setBackgroundResource(R.drawable.status_nav_warning_icon)
                // Hiding both the number and the icon leaves only the warning drawable on the
                // badge.
                completeIconView.visibility = GONE
                stepNumberView.visibility = GONE
                completeLineView.setBackgroundColor(Color.parseColor("#FF7D00"))
            } else if (value.startsWith("E:")) {
                //error
                detailLayout.addView(
                    StatusCheckItemView(
                        context,
                        key, value.substring(2),
                        Color.parseColor("#F53F3F")
                    )
                )
                stepLayout.setBackgroundResource(R.drawable.status_nav_error_icon)
                completeIconView.visibility = GONE
                stepNumberView.visibility = GONE
                completeLineView.setBackgroundColor(Color.parseColor("#F53F3F"))
            } else if (value.startsWith("L:")) {
                //L: 前缀，以灰色显示
                detailLayout.addView(
                    StatusCheckItemView(
                        context,
                        key, value.substring(2),
                        Color.parseColor("#C9CDD4")
                    )
                )
            } else {
                detailLayout.addView(
                    StatusCheckItemView(context,
                        key, value,
                        Color.parseColor("#1D2129")))
            }
        }
    }

    /**
     * Restores the numbered, dotted-line look so a step can be rerun after showStatus. It also
     * replaces any detail rows with a single loading view.
     */
    fun showRunning() {
        //显示检测中的加载状态
        stepLayout.setBackgroundResource(R.drawable.status_nav_bg_running)
        stepNumberView.visibility = VISIBLE
        stepNumberView.setTextColor(Color.parseColor("#FFFFFFFF"))
        // An earlier result's icon and line give way to the step number and dotted line.
        completeIconView.visibility = GONE
        completeLineView.visibility = GONE
        if (!lastStep) dotLineView.visibility = VISIBLE
        detailLayout.removeAllViews()
        val loadingView = LoadingView(context, "检测中...")
        detailLayout.addView(loadingView)
    }

    //以灰色显示各项detail，值去掉前两位前缀
    fun showDetails(detail: Map<String, String>) {
        // Takes the badge and line styling from showRunning, then clears the loading view it
        // added, so the step looks running but shows gray rows instead of a spinner. Every value
        // needs at least two characters, because substring(2) throws on shorter ones, and the
        // first two characters are dropped whatever they are.
        showRunning()
        detailLayout.removeAllViews()
        for ((key, value) in detail) {
            detailLayout.addView(
                StatusCheckItemView(context, key, value.substring(2),
                    Color.parseColor("#C9CDD4")))
        }
    }
}
