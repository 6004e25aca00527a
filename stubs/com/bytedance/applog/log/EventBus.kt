// Stand-in for the analytics SDK's event bus (the SDK is not served): named topics, each with its
// subscribers, called in the order they listened.
package com.bytedance.applog.log

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

class EventBus {
    interface Subscription {
        fun sub(obj: Any?)
    }

    private val topics = ConcurrentHashMap<String, CopyOnWriteArrayList<Subscription>>()

    fun listen(name: String, subscription: Subscription) {
        topics.getOrPut(name) { CopyOnWriteArrayList() }.add(subscription)
    }

    fun post(name: String, payload: Any?) {
        topics[name]?.forEach { it.sub(payload) }
    }

    class Holder(private val bus: EventBus) {
        fun get(): EventBus = bus
    }

    companion object {
        @JvmField
        val global = Holder(EventBus())
    }
}
