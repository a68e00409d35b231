/*
 * Implements GdprConsent with a constant answer; nothing is read or stored.
 */
package pl.weldevo.drumloops.flavour

import core.library.api.consent.GdprConsent

/**
 * The app asks for no consent, so personalised ads are never allowed; both ad networks get plain
 * requests.
 */
class AdsGdprConsent : GdprConsent {

    override fun isPersonalizedAdsAllowed() = false
}
