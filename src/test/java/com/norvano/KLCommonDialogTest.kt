/*
 * Robolectric tests of KLCommonDialog shown in a real activity. They check that the builder's
 * texts reach the layout, that spannable content gets link spans, and that each button reports to
 * the DialogClick listener and dismisses the dialog. show() wires a listener that appends to
 * clicks, commits the fragment and idles the main looper, so the dialog's view exists before any
 * lookup.
 */
package com.norvano

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.bytedance.applog.devtools.R
import com.norvano.ui.dialog.KLCommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KLCommonDialogTest {

    /**
     * The test uses the platform android.app fragmentManager, not a support-library one.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clicks = mutableListOf<String>()

    private fun show(dialog: KLCommonDialog): KLCommonDialog {
        dialog.setDialogClick(object : KLCommonDialog.DialogClick {
            override fun onCancelClick() { clicks += "cancel" }
            override fun onOkClick() { clicks += "ok" }
        }).show(activity.fragmentManager, "common")
        // executePendingTransactions makes showing, and later dismissal, take effect before the
        // next line runs.
        activity.fragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun KLCommonDialog.text(id: Int) = view!!.findViewById<TextView>(id)

    @Test
    fun dialogShowsTitleLinksAndButtonTextsAndReportsOk() {
        val dialog = show(KLCommonDialog.Builder().setTitle("Notice")
            .setSpannableContent("Agree: Terms. Policy. Thanks").setCancelText("No").setSubmitText("Yes"))
        assertEquals(listOf("Notice", "No", "Yes"),
            listOf(R.id.kl_title_tv, R.id.kl_cancel_tv, R.id.kl_submit_tv).map { dialog.text(it).text.toString() })

        val tip = dialog.text(R.id.kl_tip_tv)
        val content = tip.text as Spanned
        // The spans are sorted by start, so their order follows the text.
        val links = content.getSpans(0, content.length, ClickableSpan::class.java).sortedBy { content.getSpanStart(it) }
        // There are two linked ranges: the first includes its trailing period and the second does
        // not.
        assertEquals(listOf("Terms.", "Policy"), links.map { content.substring(content.getSpanStart(it), content.getSpanEnd(it)) })
        for (style in listOf(UnderlineSpan::class.java, ForegroundColorSpan::class.java)) {
            // Each link range must also carry an underline and a text colour that start at the
            // same position.
            assertEquals(links.map { content.getSpanStart(it) }, content.getSpans(0, content.length, style).map { content.getSpanStart(it) }.sorted())
        }
        links.forEach { it.onClick(tip) }
        val opened = List(2) { shadowOf(activity).nextStartedActivity }.reversed()
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), opened.map { it.action })
        // Each link opens an ACTION_VIEW intent whose URL ends in its own page.
        assertEquals(listOf("mxyh.html", "mxys.html"), opened.map { it.data!!.lastPathSegment })

        dialog.text(R.id.kl_submit_tv).performClick()
        activity.fragmentManager.executePendingTransactions()
        assertEquals(listOf("ok"), clicks)
        // After reporting ok, the dialog must be removed from the fragment manager.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun plainContentKeepsTheLayoutTextsAndCancelReportsCancel() {
        val dialog = show(KLCommonDialog.Builder().setContent("Plain text"))
        // With no setCancelText or setSubmitText, the layout's default button texts (Cancel and
        // OK) stay.
        assertEquals(listOf("Plain text", "取消", "确定"),
            listOf(R.id.kl_tip_tv, R.id.kl_cancel_tv, R.id.kl_submit_tv).map { dialog.text(it).text.toString() })
        dialog.text(R.id.kl_cancel_tv).performClick()
        activity.fragmentManager.executePendingTransactions()
        assertEquals(listOf("cancel"), clicks)
        assertFalse(dialog.isAdded)
    }
}
