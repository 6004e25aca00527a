package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.AppInfoFragment
import org.json.JSONObject

/**
 * Rebuilds the AB config section of the info tab from each posted value.
 */
class AbBinder(
    private val fragment: AppInfoFragment,
    private val section: ExpandableCard<JSONObject>
) : Observer<JSONObject> {
    /**
     * AB config goes through bindJsonSection, while CommonParamBinder uses bindTextSection.
     */
    override fun onChanged(value: JSONObject) {
        AppInfoFragment.bindJsonSection(fragment, section, value)
    }
}
