/*
 * Reads the installed app's version name, or empty text when none is set.
 */
package appcore.util.common

import com.rensavo.jjprbblyd.App

object AppUtils {

    fun getVersionName(): String =
        App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName ?: ""
}
