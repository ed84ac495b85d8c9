package common.device.util

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.rensavo.jjprbblyd.App

class TemperatureManager private constructor() {

    /** The battery temperature in °C from the system's last battery status; 0 when there is none. */
    fun getTemperature(): Float {
        val status = App.instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return (status?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f
    }

    companion object {
        private val instance = TemperatureManager()

        fun getInstance() = instance
    }
}
