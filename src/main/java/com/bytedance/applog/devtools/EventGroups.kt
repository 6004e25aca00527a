package com.bytedance.applog.devtools

/**
 * V3 event names that the SDK reports by itself, for the events tab's type filter: the preset
 * events, and the auto-track ones among them. Names are matched exactly.
 */
object EventGroups {
    val presetEvents: Set<String> = setOf("launch", "terminate", "bav2b_page", "bav2b_click")

    /**
     * A subset of presetEvents, so an auto-track event also counts as preset.
     */
    val autoTrackEvents: Set<String> = setOf("bav2b_page", "bav2b_click")
}
