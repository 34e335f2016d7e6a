/*
 * Holds a mutable string event; toString renders it as EventSticky{event='…'}.
 */
package com.drarezo.util

class EventSticky(var event: String) {
    override fun toString(): String {
        return "EventSticky{" +
                "event='" + event + '\''.toString() +
                '}'.toString()
    }
}
