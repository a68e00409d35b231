/*
 * Checks MainActivity's navigation by reading the NavController's current destination after each
 * click. It also reads the toolbar's title, its visibility and the promoted-apps pager's
 * visibility. The first test follows the bottom tabs and then sends a purchase while another tab
 * is shown. The second test launches and destroys the activity once, then launches again with the
 * shop intent. It checks where the splash hands over and where back leads.
 */
package pl.weldevo.drumloops.activity

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.R

@RunWith(RobolectricTestRunner::class)
class NavigatorTest {

    @Test
    fun splashClosesToLoopsAndTabsLeadToArrangementsAndShop() {
        val activity = AppUnderTest.launch().get()
        // By the time launch returns, the splash has already handed over to the loops screen with
        // the toolbar visible.
        assertEquals(R.id.loopsFragment, activity.navController.currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbarActivity).visibility)

        activity.findViewById<View>(R.id.arrangementClickThiefNavigator).performClick()
        AppUnderTest.idle()
        assertEquals(R.id.arrListFragment, activity.navController.currentDestination?.id)
        assertEquals("Arrangements", activity.findViewById<TextView>(R.id.titleTxtViewToolbar).text.toString())

        activity.findViewById<View>(R.id.shopClickThiefNavigator).performClick()
        AppUnderTest.idle()
        assertEquals(R.id.shopFragment, activity.navController.currentDestination?.id)
        assertEquals("Shop", activity.findViewById<TextView>(R.id.titleTxtViewToolbar).text.toString())
        // Once the shop is left, a change of its packs leaves the other screen's toolbar alone.
        activity.findViewById<View>(R.id.arrangementClickThiefNavigator).performClick()
        AppUnderTest.idle()
        // The purchase arrives while the arrangements screen is shown, so the title read
        // afterwards must not come from the shop.
        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.basic1")
        assertEquals("Arrangements", activity.findViewById<TextView>(R.id.titleTxtViewToolbar).text.toString())
    }

    @Test
    fun aShopIntentAtLaunchOpensTheSaleShopOnceTheSplashCloses() {
        // A later start: the catalogues are stored, so nothing redraws the shop's toolbar after it opens.
        AppUnderTest.launch().destroy()
        // getIntent with "true" builds the intent that opens the shop. PurchaseFlowTest sends the
        // same intent through newIntent to an activity that is already running.
        val activity = AppUnderTest.launch(MainActivity.getIntent(RuntimeEnvironment.getApplication(), "true")).get()
        val entry = activity.navController.currentBackStackEntry!!
        assertEquals(R.id.shopFragment, entry.destination.id)
        assertTrue(entry.arguments!!.getBoolean("goToSaleKey"))
        // The promoted-apps pager is the loops screen's; the shop shows its title.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.promotedAdsViewPagerToolbar).visibility)
        assertTrue(activity.findViewById<View>(R.id.titleTxtViewToolbar).isShown)
        // Back from this shop returns to the loops screen, so the shop sits above loops on the
        // back stack rather than replacing it.
        activity.onBackPressed()
        AppUnderTest.idle()
        assertEquals(R.id.loopsFragment, activity.navController.currentDestination?.id)
    }
}
