/*
 * Robolectric tests of the shop. They cover the first-start promo with its sale prices, pack lists
 * with loop preview and filters, buy buttons that start a billing flow for each pack's SKU, and
 * how owned SKUs change what the shop shows. Each test gets a new activity from the field
 * initialisers and moves between tabs by clicking the click-thief navigator views. It uses
 * waitUntil to wait for prices, lists and navigation that arrive asynchronously. Each purchase
 * flow is ended through leaveBillingFlow, ownership is set with AppUnderTest.queryPurchases, and
 * the result is read back through the repository.
 */
package pl.weldevo.drumloops.shop

import android.app.PendingIntent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.AppUnderTest.waitUntil
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.shop.dialog.ShopPromoDialog

/** The shop in MainActivity, on the catalogue the app imports at start. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repo: IRepository = get(IRepository::class.java)
    /**
     * JUnit creates a new test instance for each test method, so every test starts with a freshly
     * launched activity.
     */
    private val activity = AppUnderTest.launch().get()

    /**
     * A missing view or text gives the string "null" rather than throwing, so a wrong screen fails
     * on the comparison.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text.toString()
    private fun view(id: Int) = activity.findViewById<View>(id)
    private val list get() = activity.findViewById<RecyclerView>(R.id.list)
    private fun at(destination: Int) = activity.navController.currentDestination?.id == destination

    /** The shop tab, with its prices loaded. */
    private fun openShop() {
        view(R.id.shopClickThiefNavigator).performClick()
        // Prices appear only after the SKU details load. findViewById on packsShop returns the
        // first price view it finds, so this waits for the first pack's price to start with a
        // dollar sign.
        waitUntil { view(R.id.packsShop)?.findViewById<TextView>(R.id.priceItemShop)?.text?.startsWith("$") == true }
    }

    private fun openPack(index: Int) {
        (view(R.id.packsShop) as ViewGroup).getChildAt(index).performClick()
        // Waits until the pack's list is inflated, has an adapter and has laid out its first row,
        // which callers then tap or count.
        waitUntil { view(R.id.list) != null && list.adapter != null && list.findViewHolderForAdapterPosition(0) != null }
    }

    /** What the store's payment screen does here: the user leaves it without paying. */
    private fun leaveBillingFlow(): String {
        var intent = shadowOf(activity).nextStartedActivity
        // The billing intent may be started from the activity or from the application; the also
        // block stores the application's intent in intent when one is found.
        waitUntil { intent != null || shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(ProxyBillingActivity::class.java.name, intent.component!!.className)
        // Creating ProxyBillingActivity from that intent runs the flow, which ends without a
        // purchase.
        Robolectric.buildActivity(ProxyBillingActivity::class.java, intent).create()
        // The product id is read from the intent saved inside the BUY_INTENT PendingIntent; !!
        // fails the test if it is absent.
        return shadowOf(intent.getParcelableExtra<PendingIntent>("BUY_INTENT")).savedIntent.getStringExtra("productId")!!
    }

    private fun packNames() = (view(R.id.packsShop) as ViewGroup).let { packs ->
        (0 until packs.childCount).map { packs.getChildAt(it).findViewById<TextView>(R.id.packNameItemShop).text.toString() }
    }

    @Test
    fun firstStartPromoOpensTheSaleShopWithPacksAndPricesAndRecordsFirstOpen() {
        assertNull(repo.getShopFirstOpen())
        assertEquals(View.VISIBLE, view(R.id.promoToolbarButton).visibility)
        activity.supportFragmentManager.fragments.filterIsInstance<ShopPromoDialog>().single()
            .requireView().findViewById<View>(R.id.goToShopPromoDialog).performClick()
        waitUntil { view(R.id.packsShop)?.findViewById<TextView>(R.id.priceItemShop)?.text?.startsWith("$") == true }
        assertTrue(repo.getShopFirstOpen()!!.checkIsFirstOpenSaleTime())
        val packs = view(R.id.packsShop) as ViewGroup
        val prices = (0 until packs.childCount).map { packs.getChildAt(it).findViewById<TextView>(R.id.priceItemShop).text.toString() }
        assertEquals(listOf("Giga Pack", "Rock Mega Pack", "Funk Mega Pack", "Rock Basic Pack 1", "Rock Basic Pack 2",
            "Funk Basic Pack 1", "Funk Basic Pack 2") to listOf("$2.99", "$3.99", "$3.99", "$1.99", "$1.99", "$1.99", "$1.99"),
            packNames() to prices)
        assertEquals(View.VISIBLE, packs.getChildAt(0).findViewById<View>(R.id.saleItemShop).visibility)
        // The sale icon animates on the arrangements screen, not in the shop.
        assertNull(view(R.id.promoToolbarButton).animation)
        view(R.id.arrangementClickThiefNavigator).performClick()
        waitUntil { at(R.id.arrListFragment) }
        assertTrue(view(R.id.promoToolbarButton).isShown && view(R.id.promoToolbarButton).animation != null)
    }

    @Test
    fun packLoopPreviewsAndStopsWhenLeaving() {
        openShop()
        // Index 3 is Rock Basic Pack 1 in the order the first test checks, and that pack holds a
        // single loop.
        openPack(3)
        assertTrue(at(R.id.shopLoopsListFragment))
        assertEquals("Rock Basic Pack 1", text(R.id.packNameTitle))
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutToRotateItemLoopRecycler).performClick()
        val player: ILoopsPlayer = get(ILoopsPlayer::class.java)
        assertEquals(true, player.loopPlayerStateEvents.value?.isPlaying)
        // The holder is briefly absent while the list rebinds it.
        waitUntil { (list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.layoutToRotateItemLoopRecycler)?.rotation ?: 0f) > 0f }
        view(R.id.leftToolbarButton).performClick()
        waitUntil { at(R.id.shopFragment) }
        assertEquals(false, player.loopPlayerStateEvents.value?.isPlaying)
    }

    @Test
    fun shopFiltersShowNOfMCloseResetsAndEmptyResultShowsNoResult() {
        // The filter is stored before the shop opens, so the Giga Pack list starts filtered: 2 of
        // its 4 loops meet the 100 bpm minimum.
        runBlocking { repo.updateShopFilters { minBpm = 100 } }
        openShop()
        openPack(0)
        assertEquals("Filters on: 2 of 4 loops", text(R.id.filtersInfo))
        assertEquals(View.VISIBLE, view(R.id.filtersInfoButton).visibility)
        assertEquals(2, list.adapter!!.itemCount)
        view(R.id.filtersClose).performClick()
        // Closing the filters clears them: the info button hides and all 4 loops come back.
        waitUntil { view(R.id.filtersInfoButton).visibility == View.GONE && list.adapter!!.itemCount == 4 }
        // A minimum of 200 leaves no loop, so the list turns invisible and the no-result icon
        // shows.
        runBlocking { repo.updateShopFilters { minBpm = 200 } }
        waitUntil { view(R.id.noResultIcon).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list.visibility)
    }

    @Test
    fun eachBuyIsForItsPackSkuAndAPackBoughtLeavesTheShownShop() {
        openShop()
        openPack(0)
        assertEquals("giga" to "Buy for $2.99", text(R.id.packTypeTitle) to text(R.id.buyButton))
        view(R.id.buyButton).performClick()
        assertEquals("pl.weldevo.drumloops.giga.firstopen", leaveBillingFlow())
        waitUntil { at(R.id.shopFragment) }
        // No SKU is passed, so nothing is owned and the Giga Pack stays unbought.
        AppUnderTest.queryPurchases(activity)
        assertFalse(repo.getGigaPack(1).isBought)
        openPack(1)
        view(R.id.buyButton).performClick()
        assertEquals("pl.weldevo.drumloops.mega1", leaveBillingFlow())
        waitUntil { at(R.id.shopFragment) }

        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.mega1")
        // Owning mega1 removes the three Rock packs: the 7 packs minus Rock Mega Pack and Rock
        // Basic Packs 1 and 2 leave these 4.
        waitUntil { packNames() == listOf("Giga Pack", "Funk Mega Pack", "Funk Basic Pack 1", "Funk Basic Pack 2") }
    }

    @Test
    fun everyBasicPackBoughtBuysItsPacksAndTheShopOffersPremiumThenShowsItBought() {
        // Owning every basic pack SKU is enough for the repository to mark the Giga Pack and both
        // Mega Packs bought, and the shop tab then opens on the premium offer.
        AppUnderTest.queryPurchases(activity, *repo.allBasicPacks().map { it.sku }.toTypedArray())
        assertTrue(repo.getGigaPack(1).isBought && repo.getMegaPack(1)!!.isBought && repo.getMegaPack(2)!!.isBought)
        view(R.id.shopClickThiefNavigator).performClick()
        waitUntil { at(R.id.shopPremiumFragment) && text(R.id.buyPremiumShop).contains("$5.99") }
        view(R.id.buyPremiumShop).performClick()
        assertEquals("pl.weldevo.drumloops.premium", leaveBillingFlow())

        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.premium")
        // Leaving for the loop tab and coming back reopens the shop, which then shows the
        // premium-bought screen.
        view(R.id.loopClickThiefNavigator).performClick()
        AppUnderTest.idle()
        view(R.id.shopClickThiefNavigator).performClick()
        waitUntil { at(R.id.shopPremiumBoughtFragment) }
    }
}
