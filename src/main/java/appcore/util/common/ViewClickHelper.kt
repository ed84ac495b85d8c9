/*
 * Wraps setOnClickListener so callers pass a plain callback; each bind replaces the view's earlier
 * click listener.
 */
package appcore.util.common

import android.view.View

/**
 * Binds click handlers to views.
 */
object ViewClickHelper {

    interface Listener {
        fun onClick()
    }

    fun bind(view: View, listener: Listener) {
        view.setOnClickListener { listener.onClick() }
    }

    /**
     * The handler gets the view as its own type, so no cast is needed.
     */
    fun <T : View> bindCheck(view: T, handler: (T) -> Unit) {
        view.setOnClickListener { handler(view) }
    }
}
