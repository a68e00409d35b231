package core.library.api.ads

import android.view.ViewGroup

interface Ads {

    fun rewarded(): RewardedAds

    fun interstitial(): InterstitialAds

    fun showBanner(container: ViewGroup)

    fun hideBanner(container: ViewGroup)
}

/**
 * h(): a rewarded video is loaded; e(onClosed): shows it, onClosed(true) when the user earned the
 * reward.
 */
interface RewardedAds {

    fun h(): Boolean

    fun e(onClosed: (Boolean) -> Unit)
}

/**
 * l(force, onClosed): shows an interstitial when one is loaded (always with force, otherwise when
 * its interval has passed), then runs onClosed.
 */
interface InterstitialAds {

    fun l(force: Boolean, onClosed: () -> Unit)
}
