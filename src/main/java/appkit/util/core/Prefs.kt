/*
 * One private preferences file, fetched on every access; writes use apply, so they are seen at
 * once in memory and saved in the background.
 */
package appkit.util.core

import android.content.Context
import android.content.SharedPreferences
import com.rensavo.jjprbblyd.App

/**
 * The app's stored settings, one SharedPreferences file.
 */
object Prefs {

    private val sp: SharedPreferences
        get() = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * A value stored by put(Int) is an int, and reading that key with getLong throws
     * ClassCastException.
     */
    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun getString(key: String): String? = sp.getString(key, null)

    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    fun contains(key: String): Boolean = sp.contains(key)

    /**
     * commit writes at once and returns whether it succeeded.
     */
    fun clear() = sp.edit().clear().commit()
}
