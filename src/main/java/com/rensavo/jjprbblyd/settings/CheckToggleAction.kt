/*
 * Flips the iv_check button's selected state on the settings screen and records the result in
 * LoginSession.
 */
package com.rensavo.jjprbblyd.settings

import android.widget.ImageButton
import appkit.login.core.LoginSession
import com.jj.battery.oddspeed.R

class CheckToggleAction(private val handler: CheckToggleHandler) : () -> Unit {
    override fun invoke() {
        val checkButton = handler.activity.findViewById<ImageButton>(R.id.iv_check)
        val isSelected = checkButton.isSelected
        handler.activity.findViewById<ImageButton>(R.id.iv_check).isSelected = !isSelected
        // Reads the state after flipping, so a button that was unselected yields setAgreed(true).
        LoginSession.getInstance().setAgreed(handler.activity.findViewById<ImageButton>(R.id.iv_check).isSelected)
    }
}
