package com.drarezo.util

/**
 * Event
 */
class Event(var event: Int)
