package com.rensavo.jjprbblyd.settings

import android.widget.ImageButton
import appkit.login.core.LoginSession
import com.jj.battery.oddspeed.R

class CheckToggleAction(private val activity: CheckToggleHandler) : () -> Unit {
    /**
     * Flips iv_check, then saves the button's new state, so the stored flag matches the button
     * after each click.
     */
    override fun invoke() {
        val share_check = activity.activity.findViewById<ImageButton>(R.id.iv_check)
        val isSelected = share_check.isSelected
        activity.activity.findViewById<ImageButton>(R.id.iv_check).isSelected = !isSelected
        LoginSession.getInstance().setAgreed(activity.activity.findViewById<ImageButton>(R.id.iv_check).isSelected)
    }
}
