package app.ad.banner

import android.app.Activity
import android.view.ViewGroup

/**
 * Stand-in for the ad service: no ad SDK is called. Banners leave their container empty and every
 * call that takes a block runs it at once.
 */
object AdBannerLoader {

    fun showBanner(activity: Activity, container: ViewGroup?, type: Int = 0) {
        container?.removeAllViews()
    }

    fun loadBanner(activity: Activity, container: ViewGroup?, type: Int = 0) = showBanner(activity, container, type)

    fun load(activity: Activity, container: ViewGroup?) = showBanner(activity, container)

    fun show(activity: Activity, container: ViewGroup?) = showBanner(activity, container)

    fun showAd(activity: Activity, block: () -> Unit) = block()

    fun showAdThen(activity: Activity, block: () -> Unit) = block()

    fun showAdThenRun(activity: Activity, block: () -> Unit) = block()

    fun runAfterAd(activity: Activity, block: () -> Unit) = block()

    fun runAfterDetailAd(activity: Activity, block: () -> Unit) = block()

    fun showInterstitial(activity: Activity, block: () -> Unit) = block()

    fun unregisterDialog(activity: Activity, block: () -> Unit) = block()
}
