/*
 * The ad access the core relies on: Ads hands out the rewarded and interstitial handles, and shows
 * or hides the banner inside a container the caller supplies.
 */
package core.library.api.ads

import android.view.ViewGroup

interface Ads {

    fun rewarded(): RewardedAds

    fun interstitial(): InterstitialAds

    fun showBanner(container: ViewGroup)

    fun hideBanner(container: ViewGroup)
}

/**
 * isLoaded(): a rewarded video is loaded; show(onClosed): shows it, onClosed(true) when the user
 * earned the reward.
 */
interface RewardedAds {

    fun isLoaded(): Boolean

    fun show(onClosed: (Boolean) -> Unit)
}

/**
 * showIfDue(force, onClosed): shows an interstitial when one is loaded (always with force,
 * otherwise when its interval has passed), then runs onClosed.
 */
interface InterstitialAds {

    fun showIfDue(force: Boolean, onClosed: () -> Unit)
}
