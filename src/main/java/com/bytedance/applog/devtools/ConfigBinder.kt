package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.AppInfoFragment
import org.json.JSONObject

/**
 * Rebuilds the init config section of the info tab from each posted value.
 */
class ConfigBinder(
    private val fragment: AppInfoFragment,
    private val section: ExpandableCard<JSONObject>
) : Observer<JSONObject> {
    override fun onChanged(value: JSONObject) {
        // Init config goes through bindConfigSection, unlike the AB and common params sections.
        AppInfoFragment.bindConfigSection(fragment, section, value)
    }
}
