/*
 * Tracks activities through the lifecycle callbacks: each created one is added and is removed when
 * destroyed, so logout finishes whatever is still open.
 */
package appkit.util.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the open activities (registered by App) so that logout can finish them all. */
object SessionManager : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    fun getInstance() = this

    fun logout() {
        // Iterates a copy, so removals from onActivityDestroyed cannot disturb the loop.
        activities.toList().forEach { it.finish() }
        // Later destroy callbacks for these activities then remove nothing.
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
