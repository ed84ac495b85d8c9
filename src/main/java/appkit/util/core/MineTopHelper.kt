package appkit.util.core

import android.app.Activity
import android.view.View
import com.jj.battery.oddspeed.R
import common.ui.helper.StatusBarHelper

/** The top block of the settings screen: below the status bar, its pro row shown for pro users. */
object MineTopHelper {

    fun bind(activity: Activity, top: View) {
        StatusBarHelper.applyTopPadding(activity, top)
        StatusBarHelper.setStatusBarMode(activity, true)
    }

    fun refresh(activity: Activity, isPro: Boolean) {
        activity.findViewById<View>(R.id.rl_pro).visibility = if (isPro) View.VISIBLE else View.GONE
    }
}
