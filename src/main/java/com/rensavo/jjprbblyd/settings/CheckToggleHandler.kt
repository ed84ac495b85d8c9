/*
 * Click handler for the check button that hands the activity and a fresh CheckToggleAction to
 * AdBannerLoader.unregisterDialog.
 */
package com.rensavo.jjprbblyd.settings

import android.widget.ImageButton
import app.ad.banner.AdBannerLoader

class CheckToggleHandler(val activity: SettingsActivity) : (ImageButton) -> Unit {

    fun onCheckClick(view: ImageButton) {
        AdBannerLoader.unregisterDialog(activity, CheckToggleAction(this))
    }

    override fun invoke(view: ImageButton) {
        onCheckClick(view)
    }

}
