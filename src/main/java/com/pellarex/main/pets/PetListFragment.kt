/*
 * Shows a paged list of pets from a remote service, switching between two categories through a
 * pair of tabs. queryPetList reads an access key from Prefs and, if it is missing, fetches it
 * through KeyInfro first. It then launches a main-thread coroutine that calls the ApiClient
 * service, merges the returned rows into pets and hands them to the adapter. The tab clicks,
 * pull-to-refresh and load-more all drive the same request by first changing the shared page,
 * category and loadJob fields. A tapped row opens PetDetailActivity once the ad callback runs.
 */
package com.pellarex.main.pets

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ad.banner.AdBannerLoader
import appcore.api.client.ApiClient
import com.common.util.NetworkUtil
import appkit.util.core.Prefs
import common.ui.helper.StatusBarHelper
import appcore.util.common.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jj.battery.oddspeed.R
import com.petdata.model.PetData
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.app.ui.base.BaseFragment

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PetListFragment : BaseFragment(), OnLoadMoreListener, OnRefreshListener {

    /**
     * Created in initView. The click listener and the response handler dereference it with !!, so
     * initView has to run before any query.
     */
    private var adapter: PetAdapter? = null
    /**
     * Holds the merged rows shown by the adapter. It is reassigned, not only mutated, on a
     * first-page replace and after each dedupe.
     */
    private var pets: MutableList<PetData> = mutableListOf()
    /**
     * The page to request next. A fresh load also advances it and fetches the following page.
     */
    private var page = 1
    private var pageSize = 10
    private var category = 1   // 1=猫咪，0=犬种
    /**
     * Holds only the most recently launched request, because every queryPetList call overwrites
     * it. Tab switches and onDestroyView cancel through it.
     */
    private var loadJob: Job? = null

    override fun getLayoutId(): Int = 2131492937

    override fun initView() {
        // This flag is set back to false in onResume.
        Prefs.put("ispet_na", true)
        StatusBarHelper.applyTopPadding(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_title))
        adapter = PetAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_pet_list)?.adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rl_cat_tab).setOnClickListener {
            // Tapping the tab that is already selected returns early, so it triggers no reload.
            if (requireView().findViewById<RelativeLayout>(R.id.rl_cat_tab).isSelected) return@setOnClickListener
            clearTabSelection()
            
            // Cancel the other category's request and reset the paging before the query, so the
            // first response replaces the other category's rows.
            loadJob?.cancel()
            page = 1
            category = 1
            queryPetList(true)
            requireView().findViewById<ImageView>(R.id.iv_cat_tab).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_cat_tab).setSelected(true)
            requireView().findViewById<TextView>(R.id.tv_cat_tab).setTextColor(resources.getColor(2131099698))
            requireView().findViewById<TextView>(R.id.tv_cat_tab).setTypeface(null, Typeface.BOLD)

        }

        requireView().findViewById<RelativeLayout>(R.id.rl_dog_tab).setOnClickListener {
            // Mirrors the cat tab handler with category 0.
            if (requireView().findViewById<RelativeLayout>(R.id.rl_dog_tab).isSelected) return@setOnClickListener

            clearTabSelection()
            loadJob?.cancel()
            page = 1
            category = 0
            queryPetList(true)
            requireView().findViewById<ImageView>(R.id.iv_dog_tab).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_dog_tab).setSelected(true)
            requireView().findViewById<TextView>(R.id.tv_dog_tab).setTextColor(resources.getColor(2131099698))
            requireView().findViewById<TextView>(R.id.tv_dog_tab).setTypeface(null, Typeface.BOLD)
        }

        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter1: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position is checked against the adapter's current data. The row's name is
                // read only when the ad callback runs, and it is passed as the "petName" extra.
                if (position < adapter!!.data.size) {
                    AdBannerLoader.runAfterDetailAd(requireActivity()) {
                        startActivity(
                            Intent(requireActivity(), PetDetailActivity::class.java).putExtra("petName",adapter!!.data[position].name)
                        )
                    }

                }
            }
        })

    }

    override fun initData() {
        // Starts on the cat tab with page 1. No clearTabSelection call is needed because nothing
        // is selected yet.
        page = 1
        category = 1
        requireView().findViewById<ImageView>(R.id.iv_cat_tab).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rl_cat_tab).setSelected(true)
        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTextColor(resources.getColor(2131099698))
        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTypeface(null, Typeface.BOLD)

        queryPetList(true)
    }

    /**
     * Resets both tabs to their unselected look. Each tab handler then styles only its own tab.
     */
    private fun clearTabSelection() {
        requireView().findViewById<RelativeLayout>(R.id.rl_cat_tab).setSelected(false)
        requireView().findViewById<RelativeLayout>(R.id.rl_dog_tab).setSelected(false)
        requireView().findViewById<ImageView>(R.id.iv_cat_tab).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_dog_tab).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TextView>(R.id.tv_dog_tab).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTextColor(resources.getColor(2131099695))
        requireView().findViewById<TextView>(R.id.tv_dog_tab).setTextColor(resources.getColor(2131099695))
    }

    private fun fetchAccount() {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_KEY", object : AccountCallBack {
            // queryPetList returns early while the key is missing and relies on this callback to
            // store it and restart a fresh load.
            override fun jishuInfro(account: String) {
                //   Key接口请求成功
                Prefs.put("jisu_ak", account)
                queryPetList(true)
            }
        })
    }

    private fun queryPetList(loadAgain: Boolean) {
        // The toast does not return, so the request below is still attempted.
        if(!NetworkUtil.isNetworkAvailable()){
            ToastUtils.showToast("当前网络错误，请检查网络")
        }
        val jisuAk = Prefs.getString("jisu_ak")
        // A null or empty key defers the whole query until fetchAccount's callback calls back in.
        if (jisuAk.isNullOrEmpty()) {
            fetchAccount()
            return
        }

        // Running on the main dispatcher lets the handler update the adapter and refresh layout
        // directly. The scope is not tied to the fragment, which is why onDestroyView cancels the
        // job.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = ApiClient(5).getService()
                val data = api.queryPetList(jisuAk, category, page, pageSize)
                // A non-zero status or a null result leaves the list and paging untouched.
                if (data.status == 0 &&data.result != null) {
                    // Rows are replaced only when the server reports page 1 and this is a fresh
                    // load. Every other response is appended.
                    if (data.result!!.page==1&&loadAgain){
                        pets.clear()
                        pets = data.result!!.list as MutableList<PetData>
                        adapter!!.setList(pets)
                    }else{
                        pets.addAll(data.result!!.list)
                        // distinctBy keeps the first row for each name. For example, pages with
                        // names A,B and then B,C end up as A,B,C.
                        pets = pets.distinctBy { it.name } as MutableList<PetData>
                        adapter!!.setList(pets)
                    }

                    // For example, at page 2 with total 15 or 20, 2 * 10 >= total turns load-more
                    // off.
                    if (page*pageSize>=data.result!!.total){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    }
                    // For example, after a refresh shows page 1, page becomes 2 and page 2 is
                    // appended by a call with loadAgain false, which ends the chain.
                    if (loadAgain){
                        page++
                        queryPetList(false)
                    }

                }


            } catch (e: Exception) {
                // A failed request warns; a cancelled one (tab switch, view gone) stays silent.
                if (e !is CancellationException) ToastUtils.showToast("当前网络错误，请检查网络")
            }
        }

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        AdBannerLoader.runAfterAd(requireActivity()) {
            // With loadAgain true, this fetches the advanced page and then the one after it.
            page++
            queryPetList(true)
            // Called right after the request is launched, not when its response arrives.
            refreshLayout.finishLoadMore()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        AdBannerLoader.runAfterAd(requireActivity()) {
            // Resetting to 1 makes the response replace the current rows instead of appending to
            // them.
            page = 1
            queryPetList(true)
            refreshLayout.finishRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The response handler calls requireView(), which throws once the view is gone.
        loadJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag that initView set. It is written only while it is still true.
        if (Prefs.getBoolean("ispet_na")){
            Prefs.put("ispet_na",false)
        }
    }
}
