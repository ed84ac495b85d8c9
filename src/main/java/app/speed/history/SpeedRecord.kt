/*
 * Serializable record of one speed test, every field a string.
 */
package app.speed.history

import java.io.Serializable

class SpeedRecord : Serializable {
    var wifiName = ""
    var deviceName = ""
    var downSpeed = ""
    var upSpeed = ""
    var nds = ""
    var createTime = ""
}
