/*
 * Persists SpeedRecord entries as one Gson JSON string in Prefs, newest first; addRecord reads the
 * whole list, prepends and rewrites it.
 */
package app.speed.history

import appkit.util.core.Prefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SpeedHistoryManager {

    fun addRecord(bean: SpeedRecord) {
        val newBeanList = getHistory()
        // At most 20 records are kept, newest first
        if (newBeanList.size >= 20) {
            // At 20 entries the oldest, at the end, is dropped, so the list stays at 20.
            newBeanList.removeAt(newBeanList.size - 1)
            newBeanList.add(0, bean)
        } else {
            newBeanList.add(0, bean)
        }
        Prefs.put("net_speed_history_list", Gson().toJson(newBeanList))
    }

    fun clearHistory() {
        // An empty string makes getHistory return an empty list.
        Prefs.put("net_speed_history_list", "")
    }

    fun getHistory(): MutableList<SpeedRecord> {
        val jsonData = Prefs.getString("net_speed_history_list")
        if (jsonData.isNullOrEmpty()) {
            return arrayListOf()
        }
        val itemType = object : TypeToken<List<SpeedRecord>>() {}.type
        return Gson().fromJson(jsonData, itemType) ?: arrayListOf()
    }
}
