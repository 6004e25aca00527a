package com.bytedance.applog.devtools

import android.widget.TextView

/**
 * The keyword is applied while typing (EventKeywordTextWatcher), so the action key only closes the
 * keyboard, as KeywordEditorListener does.
 */
object EventKeywordEditorActionListener : TextView.OnEditorActionListener by KeywordEditorListener
