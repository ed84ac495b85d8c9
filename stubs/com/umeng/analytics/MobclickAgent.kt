package com.umeng.analytics

import android.content.Context
import android.util.Log

/**
 * Stand-in for the analytics SDK: events are only logged on this machine.
 */
object MobclickAgent {

    fun onEvent(context: Context, eventId: String) {
        Log.d("MobclickAgent", eventId)
    }
}
