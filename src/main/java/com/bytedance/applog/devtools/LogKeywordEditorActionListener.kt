package com.bytedance.applog.devtools

import android.widget.TextView

/**
 * The keyword is applied while typing (LogKeywordTextWatcher), so the action key only closes the
 * keyboard, as KeywordEditorListener does.
 */
object LogKeywordEditorActionListener : TextView.OnEditorActionListener by KeywordEditorListener
