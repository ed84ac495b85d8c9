package com.rensavo.jjprbblyd

import android.app.Application
import app.di.module.modules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * The application: keeps the application context that Prefs, ToastUtils and the other helpers use.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Koin is global to the JVM: under tests a new App may come while the last start stands.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(this@App)
                modules(modules)
            }
        }
    }

    companion object {
        lateinit var instance: App
    }
}
