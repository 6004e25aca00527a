package com.bytedance.applog.devtools

object CompareUtils {
    object LongCompare {
        fun compare(x: Long, y: Long): Int {
            return java.lang.Long.compare(x, y)
        }
    }
}
