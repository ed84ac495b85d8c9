/*
 * Runs PetListFragment in a bare FragmentActivity against a BackendServer started for each test,
 * whose url goes into Prefs under api_base_url before the fragment exists. The fragment first
 * stores a key as jisu_ak, then pages cats or dogs into PetAdapter. The tests read that adapter's
 * data and SmartRefreshLayout's private load-more flag to follow paging. Answers arrive
 * asynchronously, so waitFor alternates looper idling with real sleeps. CATS and DOGS are the
 * totals the server is expected to hold.
 */
package com.pellarex.main.pets

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import appkit.util.core.Prefs
import backend.BackendServer
import com.jj.battery.oddspeed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PetListFragmentTest {

    private lateinit var server: BackendServer
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: PetListFragment

    private val rows get() = (view<RecyclerView>(R.id.rv_pet_list).adapter as PetAdapter).data
    private val refresh get() = view<SmartRefreshLayout>(R.id.refreshLayout)
    /**
     * Reflection reads the private mEnableLoadMore flag; it is expected off once a tab's last page
     * is in.
     */
    private val loadMoreOn get() = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }.getBoolean(refresh)

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    @Before
    fun setUp() {
        server = BackendServer.start()
        Prefs.put("api_base_url", server.url)
    }

    @After
    fun tearDown() = server.stop()

    private fun start() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = PetListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /** Idles the main looper until cond holds (bounded), then a little longer for a chained page. */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(cond())
        repeat(20) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
    }

    @Test
    fun fetchesKeyThenLoadsCatsAndDogTabSwitches() {
        start()
        waitFor { rows.size == 20 }
        assertFalse(Prefs.getString("jisu_ak").isNullOrEmpty())
        // Cats are the default tab, and with 25 cats a first page of 20 leaves load-more on.
        assertTrue(rows.all { it.category == 1 } && loadMoreOn)
        view<View>(R.id.rl_dog_tab).performClick()
        waitFor { rows.isNotEmpty() && rows.all { it.category == 0 } }
        assertEquals(DOGS, rows.size)
        // All 12 dogs arrive at once, so load-more is off.
        assertFalse(loadMoreOn)
        // Back to cats and, once the cat answer waits on the main thread, to dogs again.
        view<View>(R.id.rl_cat_tab).performClick()
        shadowOf(getMainLooper()).idle()
        // Waits until work is queued on the main looper, meaning the cat answer has come back but
        // not yet been applied, then switches to dogs.
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        view<View>(R.id.rl_dog_tab).performClick()
        waitFor { rows.size == DOGS && rows.all { it.category == 0 } }
        // Every row must be a dog, so the late cat answer must not have been mixed into the dog
        // list.
        assertEquals(List(DOGS) { 0 }, rows.map { it.category })
    }

    @Test
    fun tappedPetOpensItsDetail() {
        start()
        waitFor { rows.size == 20 }
        val rv = view<RecyclerView>(R.id.rv_pet_list)
        // RecyclerView makes no view holders until measured and laid out, so a fixed 1080 by 1920
        // pass comes before position 1 is looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val pet = rows[1]
        assertEquals(pet.name, intent.getStringExtra("petName"))
        // The detail screen is built only from the captured intent and must show the tapped pet's
        // name and description.
        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        assertEquals(pet.name, detail.findViewById<TextView>(R.id.pets_tv_name).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.pets_tv_info).text.contains(pet.description))
    }

    @Test
    fun loadMoreRefreshAndRefetchedPageKeepNamesUnique() {
        start()
        waitFor { rows.size == 20 }
        // Load-more adds the remaining 5 cats, reaching 25, after which load-more is off.
        fragment.onLoadMore(refresh)
        waitFor { rows.size == CATS }
        assertFalse(loadMoreOn)
        // Refresh goes back to the first 20 and turns load-more on again.
        fragment.onRefresh(refresh)
        waitFor { rows.size == 20 }
        assertTrue(loadMoreOn)
        // Back one page: load-more fetches page 2 again (adds nothing) and then page 3.
        PetListFragment::class.java.getDeclaredField("page").apply { isAccessible = true }.setInt(fragment, 1)
        fragment.onLoadMore(refresh)
        waitFor { rows.size >= CATS }
        assertEquals(CATS, rows.map { it.name }.distinct().size)
        assertEquals(CATS, rows.size)
    }

    @Test
    fun offlineWarnsButStillLoadsAndSelectedTabIgnoresTaps() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the fragment toasts its warning at start, yet the list still
        // loads.
        shadowOf(cm).setActiveNetworkInfo(null)
        start()
        assertEquals("当前网络错误，请检查网络", ShadowToast.getTextOfLatestToast())
        waitFor { rows.size == 20 }
        val toasts = ShadowToast.shownToastCount()
        // Tapping the already selected cat tab must do nothing, not even show another toast.
        view<View>(R.id.rl_cat_tab).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    companion object {
        const val CATS = 25
        const val DOGS = 12
    }
}
