package callback.core

/** The update check that SettingsActivity keeps while it runs. */
typealias SettingsListener = kotlinx.coroutines.Job
