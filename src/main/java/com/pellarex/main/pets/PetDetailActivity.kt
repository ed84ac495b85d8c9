package com.pellarex.main.pets

import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R

/** Shows the pet named by the "petName" extra, as the list loaded it. */
class PetDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.pets_activity_detail

    override fun initView() {
        val pet = PetAdapter.shown[intent.getStringExtra("petName")] ?: return finish()
        findViewById<TextView>(R.id.pets_tv_name).text = pet.name
        findViewById<TextView>(R.id.pets_tv_info).text =
            "产地：${pet.origin}\n寿命：${pet.lifespan}\n性格：${pet.character}\n\n${pet.description}"
    }
}
