package common.helper.util

import android.app.Activity
import android.view.View

object LayoutAnimator {

    /** Slides the view down into place while it fades in. */
    fun animateIn(activity: Activity, view: View) {
        view.alpha = 0f
        view.translationY = -activity.resources.displayMetrics.heightPixels / 8f
        view.animate().alpha(1f).translationY(0f).setDuration(500).start()
    }

    /** Grows the scan area into place while it fades in. */
    fun animateScan(activity: Activity, view: View) {
        view.alpha = 0f
        view.scaleX = 0.8f
        view.scaleY = 0.8f
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(600).start()
    }
}
