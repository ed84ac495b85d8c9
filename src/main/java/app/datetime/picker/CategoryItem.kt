package app.datetime.picker

/** A schedule category: id is the index in the reminder_categories array. */
data class CategoryItem(val id: Int, val name: String)
