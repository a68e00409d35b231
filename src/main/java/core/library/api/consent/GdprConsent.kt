/*
 * Reports whether the user's consent allows personalized ads.
 */
package core.library.api.consent

interface GdprConsent {

    fun isPersonalizedAdsAllowed(): Boolean
}
