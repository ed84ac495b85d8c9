package appkit.login.core

import appkit.util.core.Prefs

object LoginFlags {

    /** Stores the logged-in flag that LoginSession.isLoggedIn reads. */
    fun setFlag(loggedIn: Boolean) = Prefs.put("is_login", loggedIn)
}
