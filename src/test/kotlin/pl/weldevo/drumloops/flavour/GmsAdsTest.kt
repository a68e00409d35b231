package pl.weldevo.drumloops.flavour

import android.app.Activity
import android.os.Looper
import core.library.api.app.Store
import core.library.base.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GmsAdsTest {

    @Test
    fun rewardedAdLoadsAndReportsTheReward() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val appConfig = AppConfig("banner", "interstitial", "rewarded", Store.GOOGLE_PLAY, ArrayList(), false)
        val rewarded = GmsAds(activity, appConfig).rewarded()
        assertFalse(rewarded.h())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rewarded.h())
        var result: Boolean? = null
        rewarded.e { result = it }
        assertEquals(true, result)
    }
}
