package com.data.bean

/** One config value held by the backend under its key; status 1 means in force. */
class ConfigData {
    var configValue: String? = null
    var status: Int = 0
}
