/*
 * Click listener that passes the activity and a new UpdateCheckAction to
 * AdBannerLoader.unregisterDialog on each click.
 */
package com.rensavo.jjprbblyd.settings

import app.ad.banner.AdBannerLoader
import appcore.util.common.ViewClickHelper

class UpdateCheckListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        AdBannerLoader.unregisterDialog(activity, UpdateCheckAction(this))
    }
}
