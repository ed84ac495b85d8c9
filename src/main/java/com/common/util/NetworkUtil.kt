package com.common.util

import android.content.Context
import android.net.ConnectivityManager
import com.rensavo.jjprbblyd.App

object NetworkUtil {

    /** True when the system reports a connected active network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
