/*
 * Keeps every schedule in one JSON string under a single Prefs key. Each change loads the whole
 * list, edits it and writes it all back. Categories come from a string array resource instead.
 */
package app.datetime.picker

import appkit.util.core.Prefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.battery.oddspeed.R
import com.rensavo.jjprbblyd.App

/** The stored schedules, a Gson JSON list in Prefs. */
object ScheduleRepository {

    private const val KEY = "schedule_list"

    fun loadAll(): ArrayList<ScheduleItem> {
        val json = Prefs.getString(KEY)
        // A missing or empty value yields an empty list.
        if (json.isNullOrEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<ScheduleItem>>() {}.type) ?: ArrayList()
    }

    /** Stores item, replacing the one with the same scheduleId. */
    fun add(item: ScheduleItem) {
        val list = loadAll()
        val i = list.indexOfFirst { it.scheduleId == item.scheduleId }
        // A replaced schedule keeps its place in the list.
        if (i >= 0) list[i] = item else list.add(item)
        Prefs.put(KEY, Gson().toJson(list))
    }

    fun delete(id: Int) {
        // Removes every entry with that id; an unknown id rewrites the list unchanged.
        Prefs.put(KEY, Gson().toJson(loadAll().filter { it.scheduleId != id }))
    }

    fun findById(id: Int): ScheduleItem? = loadAll().firstOrNull { it.scheduleId == id }

    /**
     * An id outside the array, such as the default -1, gives null.
     */
    fun getCategory(id: Int): CategoryItem? =
        App.instance.resources.getStringArray(R.array.reminder_categories).getOrNull(id)?.let { CategoryItem(id, it) }
}
