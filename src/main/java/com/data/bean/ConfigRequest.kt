/*
 * Body of the config request; Gson leaves null fields out of the JSON.
 */
package com.data.bean

class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
