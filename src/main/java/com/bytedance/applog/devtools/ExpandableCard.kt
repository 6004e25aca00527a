/*
 * A collapsible card view: tapping the title shows or hides a content area and rotates the arrow
 * to 90 or 0 degrees. Children added through addView are redirected into that content area. The
 * first child added after construction or clearContent replaces whatever was shown there, such as
 * the placeholder. A LiveData source given to observe is subscribed only while the card is
 * attached to a window, and the copy button copies text from the CopyTextSource set through
 * setListener.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

@SuppressLint("ViewConstructor", "Recycle")
class ExpandableCard<T>(context: Context, title: String) : FrameLayout(context) {

    /**
     * False while the content area holds nothing added by callers; the next addView clears the
     * area first.
     */
    private var contentAttached = false
    private val copyButton: ImageView
    private val divider: View
    private val titleLayout: LinearLayout
    private val arrow: ImageView
    private var listener: CopyTextSource? = null
    private val contentLayout: LinearLayout
    private var observer: Observer<T>? = null
    private var liveData: LiveData<T>? = null

    init {
        inflate(context, R.layout.config_card, this)

        val titleTv = findViewById<TextView>(R.id.title)
        copyButton = findViewById(R.id.copy_btn)
        divider = findViewById(R.id.divider)
        titleLayout = findViewById(R.id.l_title)
        arrow = findViewById(R.id.arrow)

        titleTv.text = title

        contentLayout = findViewById(R.id.content)

        // Collapsing is handled here; expanding goes through expand() so it can also be triggered
        // from outside.
        titleLayout.setOnClickListener {
            if (contentLayout.visibility == View.VISIBLE) {
                divider.visibility = View.GONE
                contentLayout.visibility = View.GONE
                arrow.animate().rotation(0f)
            } else {
                expand()
            }
        }
        copyButton.setOnClickListener {
            // Nothing is copied when the listener is missing or returns null or empty text.
            listener?.copyText()?.run {
                if (isNotEmpty()) {
                    ClassUtils.copyToClipboard(context, this, "内容已复制~")
                }
            }
        }
    }

    fun clearContent() {
        contentAttached = false
        contentLayout.removeAllViews()
        contentLayout.addView(PlaceholderView(context))
    }

    fun addInfoItem(label: String): InfoItemView {
        val view = InfoItemView(context, label)
        addView(view)
        return view
    }

    /**
     * Only stores the pair; the subscription starts at the next onAttachedToWindow, so calling
     * this on a card that is already attached has no effect until it is reattached.
     */
    fun observe(liveData: LiveData<T>?, observer: Observer<T>) {
        this.liveData = liveData
        this.observer = observer
    }

    fun expand() {
        divider.visibility = View.VISIBLE
        contentLayout.visibility = View.VISIBLE
        arrow.animate().rotation(90f)
    }

    override fun addView(child: View) {
        if (!contentAttached) {
            contentLayout.removeAllViews()
            contentAttached = true
        }
        contentLayout.addView(child)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observer?.run {
            // observeForever has no lifecycle owner, so the matching removeObserver on detach is
            // what stops updates.
            liveData?.observeForever(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        observer?.run {
            liveData?.removeObserver(this)
        }
    }

    /**
     * Clears only the content area and leaves the title row and divider in place.
     */
    override fun removeAllViews() {
        contentLayout.removeAllViews()
    }

    fun setListener(listener: CopyTextSource) {
        this.listener = listener
        // Only here is the copy button made visible.
        copyButton.visibility = View.VISIBLE
    }
}
