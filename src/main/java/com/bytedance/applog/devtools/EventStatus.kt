package com.bytedance.applog.devtools

/**
 * Where an event is on its way to the server. Declaration order is used: the events tab's local
 * status menu filters by ordinal (0, 1, 2, 4, 5; 3, packed, has no entry), and EventListObserver
 * counts every event at or after DB_SAVED (other than UPLOADED) as stored.
 */
enum class EventStatus {
    PENDING_CREATE,
    COLLECTED,
    PENDING_UPLOAD,
    /**
     * Ordinal 3; the local status menu has no entry for it.
     */
    PENDING_POST,
    UPLOADED,
    UPLOAD_FAILED;

    companion object {
        /** Saved to the SDK's database: the event waits there for upload. */
        val DB_SAVED = PENDING_UPLOAD
    }
}
