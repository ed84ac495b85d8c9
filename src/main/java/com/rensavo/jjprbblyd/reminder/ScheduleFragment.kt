/*
 * Lists stored schedules grouped by date, and shows an empty-state layout instead when the
 * repository returns none. initView registers the fragment with EventBus, sets up the list adapter
 * and both add buttons, and sets a preference flag that onResume reads to show the banner once;
 * onDestroy unregisters. Every resume or reload runs loadSchedules, which sorts items by parsed
 * date and passes groupByDate's result to the adapter. Main-thread events either reschedule alarms
 * for every stored item or look up one schedule by id and may open a dialog for it.
 */
package com.rensavo.jjprbblyd.reminder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.schedule.core.model.ScheduleRemindEvent
import app.ad.banner.AdBannerLoader
import appkit.util.core.Prefs
import appcore.util.common.ViewClickHelper
import common.schedule.core.model.CustomDateDialog
import app.datetime.picker.ScheduleItem
import app.datetime.picker.ScheduleRepository
import app.datetime.picker.ScheduleSettings
import com.jj.battery.oddspeed.R
import com.app.ui.base.BaseFragment
import common.schedule.core.model.DateGroup
import java.text.SimpleDateFormat

class ScheduleFragment : BaseFragment() {
    /**
     * Null until initView creates it, so the safe call in loadSchedules skips the list update
     * before then.
     */
    private var adapter: ScheduleAdapter? = null
    /**
     * Starts at 0, and the top-right add button passes its current value to AddScheduleActivity.
     */
    private var type: Int = 0
    private var schedules: ArrayList<ScheduleItem> = ArrayList<ScheduleItem>()

    override fun reload() {
        reloadSchedules()
    }

    fun loadSchedules() {
        // Both branches below call requireView, so this must run only while the fragment's view
        // exists.
        schedules = ScheduleRepository.loadAll()
        if (schedules.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE

            // Comparing parsed dates gives chronological order; a date text that does not match
            // dateFormat makes parse throw ParseException here.
            schedules.sortWith { a, b ->
                dateFormat.parse(a.date).compareTo(dateFormat.parse(b.date))
            }

            // Since the list is already sorted, the groups come out in ascending date order.
            adapter?.setList(groupByDate(schedules))
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    // Builds one group per distinct date, in the order the dates first appear
    fun groupByDate(list: ArrayList<ScheduleItem>): List<DateGroup> {
        val groups = mutableListOf<DateGroup>()

        val dates = mutableListOf<String>()
        for (item in list) {
            dates.add(item.date)
        }

        // distinct keeps the first occurrence of each date, so group order follows list order.
        val distinctDates = dates.distinct()

        for (date in distinctDates) {
            groups.add(DateGroup(date, mutableListOf<ScheduleItem>()))
        }

        // Each group scans the whole list, and items keep their sorted order within a group; for
        // dates A, B, A this yields group A with two items and group B with one.
        for (i in 0..groups.size - 1) {
            for (j in 0..list.size - 1) {
                if (list[j].date == groups[i].date) {
                    groups.get(i).schedules.add(list[j])
                }
            }
        }

        return groups
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_schedule
    }

    override fun initView() {
        // Set to true on each view setup, so the next onResume shows the banner and then clears
        // the flag.
        Prefs.put("isFirstSchedu", true)
        requireView().findViewById<RelativeLayout>(R.id.rl_schedule_top).let {
            ScheduleSettings.bindTopBar(
                requireActivity(),
                it
            )
        }
        // EventBus rejects a second registration of the same subscriber, so initView must not run
        // again before onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        adapter = ScheduleAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = adapter

        requireView().findViewById<ImageView>(R.id.tv_right_title).let {
            ViewClickHelper.bind(it, object : ViewClickHelper.Listener {
                override fun onClick() {
                    // The add screen opens only from the callback handed to showInterstitial.
                    AdBannerLoader.showInterstitial(requireActivity()) {
                        AddScheduleActivity.Launcher.start(
                            requireActivity(),
                            type,
                            ScheduleSettings.createSchedule()
                        )
                    }
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).let {
            ViewClickHelper.bind(it, object : ViewClickHelper.Listener {
                override fun onClick() {
                    AdBannerLoader.showInterstitial(requireActivity()) {
                        // Unlike the top-right button, the empty-state button passes type 0
                        // directly.
                        AddScheduleActivity.Launcher.start(
                            requireActivity(),
                            0,
                            ScheduleSettings.createSchedule()
                        )
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    fun scheduleAllAlarms() {
        for (item in ScheduleRepository.loadAll()) {
            ScheduleSettings.scheduleAlarm(item)
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public fun onEvent(fromMsg: String) {
        // Only the exact text addSchedule is handled, and any other string is ignored.
        when (fromMsg) {
            "addSchedule" -> {
                if (!requireActivity().isFinishing) {
                    scheduleAllAlarms()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up schedules added while AddScheduleActivity was in
        // front.
        reloadSchedules()

        // The banner is shown only once after the view has been set up
        if (!Prefs.getBoolean("isFirstSchedu")) {

        } else {
            Prefs.put("isFirstSchedu", false)

            AdBannerLoader.show(
                requireActivity(),
                requireView().findViewById<FrameLayout>(R.id.fl_container)
            )
        }
    }

    /**
     * loadSchedules uses this pattern to parse each stored date for sorting, so stored date text
     * must match it exactly.
     */
    var dateFormat = SimpleDateFormat("yyyy年MM月dd日")

    public fun reloadSchedules() {
        loadSchedules()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public fun onEvent(fromMsg: ScheduleRemindEvent) {
        // Only the Schedule_remind action is handled.
        when (fromMsg.action) {
            "Schedule_remind" -> {
                if (!requireActivity().isFinishing) {
                    val schedule = ScheduleRepository.findById(fromMsg.scheduleId)
                    // If findById returns null for the event's id, nothing happens.
                    if (schedule != null) {
                        // No dialog for a single reminder of type 1 or for a finished schedule
                        if (schedule.remindList?.size == 1 &&
                            schedule.remindList!![0].type == 1
                        ) {

                        } else {
                            if (schedule.isFinished()) {

                            } else {
                                val remindDialog = CustomDateDialog(requireActivity(), schedule)
                                remindDialog.show()
                            }
                        }
                    }
                }
            }
        }
    }
}
