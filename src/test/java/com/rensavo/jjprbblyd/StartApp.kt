/*
 * For three seconds of real time it alternates advancing the main looper by 100 ms with 50 ms
 * sleeps, so both posted work and background responses can land before the view tree is printed.
 * The server is stopped in finally even when launching the activity throws.
 */
package com.rensavo.jjprbblyd

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appkit.util.core.Prefs
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: runs the app in its host here (Robolectric) against the backend
 * stand-in, launches MainActivity and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = BackendServer.start()
        try {
            Prefs.put("api_base_url", server.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            println("Backend stand-in at ${server.url}")
            println("MainActivity shows:")
            print(activity.window.decorView, 0)
        } finally {
            server.stop()
        }
    }

    private fun print(view: View, depth: Int) {
        // A view that is not VISIBLE is left out together with all its children.
        if (view.visibility != View.VISIBLE) return
        // Ids of zero or below, or ones with no resource entry, print without a #name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
