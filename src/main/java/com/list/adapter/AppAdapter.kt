/*
 * Shows drawables as fixed-height image cells: setData swaps in the list and redraws,
 * onCreateViewHolder builds each cell in code without a layout file, and onBindViewHolder puts the
 * drawable at the cell's position into it.
 */
package com.list.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** A grid of app icons, one a cell. */
class AppAdapter(private val context: Context) : RecyclerView.Adapter<AppAdapter.Holder>() {

    /**
     * Empty until setData is called, so the grid has no cells at first.
     */
    private var icons: List<Drawable> = emptyList()

    /** Keeps the list itself: the caller adds to it and calls notifyDataSetChanged(). */
    fun setData(list: List<Drawable>) {
        icons = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val density = context.resources.displayMetrics.density
        val icon = ImageView(context)
        // The 52dp height is converted to pixels: at density 2.0 a cell is 104 px tall and as wide
        // as the grid.
        icon.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (52 * density).toInt())
        val pad = (6 * density).toInt()
        icon.setPadding(pad, pad, pad, pad)
        return Holder(icon)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.icon.setImageDrawable(icons[position])
    }

    override fun getItemCount() = icons.size

    class Holder(val icon: ImageView) : RecyclerView.ViewHolder(icon)
}
