/*
 * Fills the dialog_confirm layout with a title, a message and up to three buttons when the dialog
 * binds it. OK and cancel each run their optional listener and then dismiss the panel, and a null
 * label leaves the layout's own text. The third button is shown only when neutralText is given.
 */
package com.bytedance.applog.devtools

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class ConfirmDialogContent(
    private val title: String,
    private val content: String,
    private val confirmText: String?,
    private val cancelText: String?,
    private val confirmListener: View.OnClickListener?,
    private val cancelListener: View.OnClickListener?,
    private val neutralText: String?,
    private val neutralListener: View.OnClickListener?
) : DialogBinder(R.layout.dialog_confirm) {

    override fun bind(dialog: DialogView, view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.title)
        val tvContent = view.findViewById<TextView>(R.id.content)
        val btnOk = view.findViewById<Button>(R.id.btn_ok)
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        val btnOther = view.findViewById<Button>(R.id.btn_other)
        tvTitle.text = title
        tvContent.text = content
        if (confirmText != null) {
            btnOk.text = confirmText
        }
        if (cancelText != null) {
            btnCancel.text = cancelText
        }
        // The panel is dismissed even when no confirm listener was given.
        btnOk.setOnClickListener { v: View? ->
            if (confirmListener != null) {
                confirmListener.onClick(v)
            }
            dialog.panel.dismiss()
        }
        btnCancel.setOnClickListener { v: View? ->
            if (cancelListener != null) {
                cancelListener.onClick(v)
            }
            dialog.panel.dismiss()
        }
        if (neutralText != null) {
            btnOther.text = neutralText
            btnOther.visibility = View.VISIBLE
            if (neutralListener != null) {
                // Unlike OK and cancel, this click is not followed by dismiss, so the dialog stays
                // open unless neutralListener closes it.
                btnOther.setOnClickListener(neutralListener)
            }
        }
    }
}
