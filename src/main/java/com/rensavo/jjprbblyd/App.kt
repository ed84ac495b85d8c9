package com.rensavo.jjprbblyd

import android.app.Application
import appkit.util.core.SessionManager

/**
 * The application: keeps the application context that Prefs, ToastUtils and the other helpers use.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(SessionManager)
    }

    companion object {
        lateinit var instance: App
    }
}
