/*
 * Shows a label and text row with a copy button, and ties an optional LiveData observer to the
 * view's window attachment: bind stores the pair, attaching registers it with observeForever and
 * detaching removes it.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

@SuppressLint("ViewConstructor")
class LiveDataInfoView<T>(
  context: Context,
  labelValue: String,
  textValue: String = ""
) : FrameLayout(context) {
  val labelView: TextView
  val textView: TextView
  var observer: Observer<T>? = null
  var liveData: LiveData<T>? = null

  init {
    inflate(context, R.layout.text_info_item, this)
    labelView = findViewById(R.id.label)
    labelView.text = labelValue
    textView = findViewById(R.id.text)

    // The copy button gets the constructor's textValue, not text set later through setText.
    findViewById<ImageView>(R.id.copy_btn).setOnClickListener(CopyClickListener(context, textValue, labelValue))
  }

  /**
   * Takes effect at the next attach, so call it before the view is attached.
   */
  fun bind(liveData: LiveData<T>?, observer: Observer<T>) {
    this.liveData = liveData
    this.observer = observer
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    observer?.also { obs ->
      liveData?.observeForever(obs)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    observer?.also { obs ->
      liveData?.removeObserver(obs)
    }
  }

  fun setText(text: String) {
    textView.text = text
  }
}
