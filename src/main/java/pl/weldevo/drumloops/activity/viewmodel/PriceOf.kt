package pl.weldevo.drumloops.activity.viewmodel

import core.library.api.payments.SkuDetailsModel

/**
 * The price in currency units, e.g. 4990000 micros gives 4.99; null without details.
 */
fun priceOf(details: SkuDetailsModel?): Double? = details?.let { it.priceMicros / 1_000_000.0 }
