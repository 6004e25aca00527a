package com.bytedance.applog.devtools

/**
 * Where an event is on its way to the server. Declaration order is used: the events tab's local
 * status menu filters by ordinal (0, 1, 2, 4, 5), and EventListObserver counts every event at or
 * after DB_SAVED (other than UPLOADED) as stored.
 */
enum class EventStatus {
    PENDING_CREATE,
    COLLECTED,
    PENDING_UPLOAD,
    DB_SAVED,
    UPLOADED,
    UPLOAD_FAILED,
    PENDING_POST
}
