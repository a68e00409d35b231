/*
 * Checks the ads, analytics and promotion features of MainActivity only from the outside. It reads
 * the InterstitialAd counter and the analytics object held by mainViewModel. It also reads
 * back-stack entries and their arguments, audio buffers reported by Robolectric's AudioTrack
 * shadow, and activities started on the application's shadow. Every test gets a freshly launched
 * activity from the field initialisers. The click helper idles after each click so that navigation
 * and posted work finish before the next assertion.
 */
package pl.weldevo.drumloops.activity

import android.content.Intent
import android.media.AudioTrack
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.utils.moreapps.MoreAppsLoader

/**
 * Interstitial, analytics, promoted apps and the toolbar's promo and new-loops buttons in MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AdsAndPromoTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity is launched while the test instance is being built, before the test method
     * runs.
     */
    private val activity = AppUnderTest.launch().get()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        AppUnderTest.idle()
    }

    /**
     * The !! fails the test with a NullPointerException when the back stack is empty.
     */
    private fun destination() = activity.navController.currentBackStackEntry!!

    @Test
    fun filtersFromTheLoopsToolbarShowAnInterstitialAtMostOnceAMinuteAndScreensAreLogged() {
        val analytics = activity.mainViewModel.getFirebaseAnalytics()
        // events holds name and parameter pairs in logging order, and screens holds screen names.
        // The first event must be app-open, and the latest screen must be the loops screen.
        assertEquals(FirebaseAnalytics.Event.APP_OPEN, analytics.events.first().first)
        assertEquals("LoopsFragment", analytics.screens.last())
        // Only the increase over this reading is asserted, so the starting count does not matter.
        val shown = InterstitialAd.shown

        click(R.id.rightToolbarButton)
        assertEquals(R.id.filtersFragment, destination().destination.id)
        assertEquals(shown + 1, InterstitialAd.shown)
        assertEquals("Filters Fragment", analytics.screens.last())
        // Going back and reopening the filters happens well within a minute, so the counter must
        // still be shown + 1 afterwards.
        click(R.id.leftToolbarButton)
        click(R.id.rightToolbarButton)
        assertEquals(R.id.filtersFragment, destination().destination.id)
        assertEquals(shown + 1, InterstitialAd.shown)
    }

    @Test
    fun promotedAppPlaysItsSoundOpensItsStorePageAndStopsOnClose() {
        val promoted = MoreAppsLoader().getMoreAppsFromJson(app).first()
        val player = GlobalContext.get().get<ILoopsPlayer>()
        val pager = activity.findViewById<ViewPager>(R.id.promotedAdsViewPagerToolbar)
        assertTrue(pager.isShown)
        // The pager must hold two pages. Clicking its first child opens the dialog tagged
        // promoteAds.
        assertEquals(2, pager.adapter!!.count)
        pager.getChildAt(0).performClick()
        AppUnderTest.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("promoteAds") as DialogFragment

        val written = ArrayList<Pair<AudioTrack, ByteArray>>()
        // The listener collects every buffer written to any AudioTrack. It is removed right after
        // the play click, and single() then demands exactly one write.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track, data, _ -> written += track to data }
        ShadowAudioTrack.addAudioDataListener(listener)
        dialog.requireView().findViewById<View>(R.id.promoteAdPlayButton).performClick()
        ShadowAudioTrack.removeAudioDataListener(listener)
        val (track, data) = written.single()
        // The sound asset has the icon's path with .wav in place of .png. The written buffer is
        // compared with the last data.size bytes of that file, so any bytes not written must come
        // from its start.
        val wav = app.assets.open(promoted.iconPath.replace(".png", ".wav")).readBytes()
        assertArrayEquals(wav.copyOfRange(wav.size - data.size, wav.size), data)
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.playState)

        dialog.requireView().findViewById<View>(R.id.promoteAdStoreButton).performClick()
        // nextStartedActivity takes the next intent started through the application. Here that
        // must be a view intent for the promoted app's URL.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to promoted.appUrl, store.action to store.dataString)
        // Closing stops the player (a new state), which stops the sound.
        val playing = player.loopPlayerStateEvents.value
        dialog.dialog!!.cancel()
        AppUnderTest.idle()
        assertNotSame(playing, player.loopPlayerStateEvents.value)
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.playState)
    }

    @Test
    fun promoButtonOpensTheShopOnSaleAndNewLoopsButtonTheLatestLoops() {
        // The shop was never opened, so its first-open sale runs.
        click(R.id.promoToolbarButton)
        assertEquals(R.id.shopFragment, destination().destination.id)
        assertTrue(destination().arguments!!.getBoolean("goToSaleKey"))

        // With the basic1 pack delivered as owned, the new-loops button opens the loops screen
        // with isLatestLoopsBought set.
        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.basic1")
        click(R.id.newLoopsToolbarButton)
        assertEquals(R.id.loopsFragment, destination().destination.id)
        assertTrue(destination().arguments!!.getBoolean("isLatestLoopsBought"))
    }
}
