package com.bytedance.applog.devtools

import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The keyword is applied while typing (NetworkPathTextWatcher), so the action key only closes the
 * keyboard.
 */
object KeywordEditorListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // If no InputMethodManager is found, the keyboard is left alone and only focus is cleared.
        ContextCompat.getSystemService(v.context, InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(v.windowToken, 0)
        v.clearFocus()
        // Returning true consumes the action, so the default editor action does not run.
        return true
    }
}
