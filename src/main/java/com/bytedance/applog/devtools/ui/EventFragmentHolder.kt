package com.bytedance.applog.devtools.ui

/**
 * Gives an observer created inside EventFragment a way back to the fragment, for
 * EventChangeObserver.
 */
open class EventFragmentHolder(val fragment: EventFragment)
