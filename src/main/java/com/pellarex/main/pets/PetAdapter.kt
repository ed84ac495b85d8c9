package com.pellarex.main.pets

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.battery.oddspeed.R
import com.petdata.model.PetData

/** One row per pet: its name, origin and character. */
class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.pets_item) {

    override fun setList(list: Collection<PetData>?) {
        list?.forEach { shown[it.name] = it }
        super.setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.pets_tv_name, item.name)
        holder.setText(R.id.pets_tv_info, "${item.origin} · ${item.character}")
    }

    companion object {
        /** Every pet the list has shown, by name, for PetDetailActivity. */
        val shown = HashMap<String, PetData>()
    }
}
