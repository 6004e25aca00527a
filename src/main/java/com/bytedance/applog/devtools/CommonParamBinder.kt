package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.AppInfoFragment
import org.json.JSONObject

/**
 * Rebuilds the common params section of the info tab from each posted value.
 */
class CommonParamBinder(
    private val fragment: AppInfoFragment,
    private val section: ExpandableCard<JSONObject>
) : Observer<JSONObject> {
    override fun onChanged(value: JSONObject) {
        // Common params go through bindTextSection, while AbBinder's AB config uses
        // bindJsonSection.
        AppInfoFragment.bindTextSection(fragment, section, value)
    }
}
