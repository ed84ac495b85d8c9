package app.datetime.picker

import java.io.Serializable

/**
 * One reminder: type 1 none, 2 on time, 3..8 the fixed lead times, 9 custom. value counts in unit
 * (1 minutes, 2 hours, 3 days); the fixed types carry their minutes.
 */
data class RemindItem(val type: Int, val value: Int, val unit: Int = 1) : Serializable {

    /** The lead time in minutes. */
    val minutes: Int
        get() = value * when (unit) { 1 -> 1; 2 -> 60; 3 -> 1440; else -> 0 }
}
