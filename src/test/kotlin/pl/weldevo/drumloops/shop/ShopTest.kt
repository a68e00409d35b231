package pl.weldevo.drumloops.shop

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.viewmodel.MainViewModel
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.utils.JsonProvider

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repo: IRepository = get(IRepository::class.java)
    private lateinit var host: ShopHostActivity

    /** The shop catalogue imported by the app's own MainViewModel.checkForShopDBUpdates. */
    @Before
    fun importShop() {
        val json = JsonProvider()
        get<MainViewModel>(MainViewModel::class.java).checkForShopDBUpdates(json.getShopJsonVersion(app), json.getShop(app), json.getColors(app))
        waitFor { repo.getLastShopVersion() != null }
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun text(id: Int) = host.findViewById<TextView>(id).text.toString()
    private fun view(id: Int) = host.findViewById<View>(id)
    private val list get() = host.findViewById<RecyclerView>(R.id.list)

    /** The shop with its prices loaded. */
    private fun openShop() {
        host = Robolectric.buildActivity(ShopHostActivity::class.java).setup().get()
        waitFor { view(R.id.packsShop)?.findViewById<TextView>(R.id.priceItemShop)?.text?.startsWith("$") == true }
    }

    private fun openPack(index: Int) {
        (view(R.id.packsShop) as ViewGroup).getChildAt(index).performClick()
        waitFor { view(R.id.list) != null && list.adapter != null && list.findViewHolderForAdapterPosition(0) != null }
    }

    @Test
    fun shopListsPacksWithPricesAndRecordsFirstOpen() {
        assertNull(repo.getShopFirstOpen())
        openShop()
        assertTrue(repo.getShopFirstOpen()!!.checkIsFirstOpenSaleTime())
        val packs = view(R.id.packsShop) as ViewGroup
        val rows = (0 until packs.childCount).map {
            packs.getChildAt(it).findViewById<TextView>(R.id.packNameItemShop).text.toString() to
                    packs.getChildAt(it).findViewById<TextView>(R.id.priceItemShop).text.toString()
        }
        assertEquals(listOf("Giga Pack" to "$2.99", "Rock Mega Pack" to "$3.99", "Funk Mega Pack" to "$3.99",
            "Rock Basic Pack 1" to "$1.99", "Rock Basic Pack 2" to "$1.99", "Funk Basic Pack 1" to "$1.99",
            "Funk Basic Pack 2" to "$1.99"), rows)
    }

    @Test
    fun packLoopPreviewsAndStopsWhenLeaving() {
        openShop()
        openPack(3)
        assertEquals(R.id.shopLoopsListFragment, host.navController.currentDestination?.id)
        assertEquals("Rock Basic Pack 1", text(R.id.packNameTitle))
        assertEquals(1, list.adapter!!.itemCount)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        item.findViewById<View>(R.id.layoutToRotateItemLoopRecycler).performClick()
        val player: ILoopsPlayer = get(ILoopsPlayer::class.java)
        assertEquals(true, player.loopPlayerStateEvents.value?.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutToRotateItemLoopRecycler).rotation > 0f)
        host.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, player.loopPlayerStateEvents.value?.isPlaying)
    }

    @Test
    fun shopFiltersShowNOfMCloseResetsAndEmptyResultShowsNoResult() {
        runBlocking { repo.updateShopFilters { minBpm = 100 } }
        openShop()
        openPack(0)
        assertEquals("Filters on: 2 of 4 loops", text(R.id.filtersInfo))
        assertEquals(View.VISIBLE, view(R.id.filtersInfoButton).visibility)
        assertEquals(2, list.adapter!!.itemCount)
        view(R.id.filtersClose).performClick()
        waitFor { view(R.id.filtersInfoButton).visibility == View.GONE && list.adapter!!.itemCount == 4 }
        runBlocking { repo.updateShopFilters { minBpm = 200 } }
        waitFor { view(R.id.noResultIcon).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list.visibility)
    }

    @Test
    fun buyStartsPurchaseOfThePackSkuAndNothingIsBought() {
        openShop()
        openPack(0)
        assertEquals("Buy for $2.99", text(R.id.buyButton))
        view(R.id.buyButton).performClick()
        assertEquals(listOf("pl.weldevo.drumloops.giga.firstopen"), host.bought)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ProxyBillingActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ProxyBillingActivity::class.java, intent).create()
        waitFor { host.navController.currentDestination?.id == R.id.shopFragment }
        assertFalse(repo.getGigaPack(1).isBought)
    }
}
