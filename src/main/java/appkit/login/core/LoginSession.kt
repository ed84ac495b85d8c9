/*
 * Reads and writes the agreement and login flags in Prefs; an unset flag reads as false.
 */
package appkit.login.core

import appkit.util.core.Prefs

/** The stored agreement and login state. */
object LoginSession {

    fun getInstance() = this

    fun isAgreed(): Boolean = Prefs.getBoolean("is_agreed")

    fun setAgreed(agreed: Boolean) = Prefs.put("is_agreed", agreed)

    fun isLoggedIn(): Boolean = Prefs.getBoolean("is_login")
}
