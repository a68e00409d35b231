package pl.weldevo.drumloops.activity

import g.p.n0
import g.p.r0

import pl.weldevo.drumloops.loops.SharedNativeAdsViewModel

class MainActivitySharedNativeAdsViewModelProvider(
        private val thisViewModel: r0,
        private val qualifier: n.a.c.m.a?,
        private val parameters: (() -> Any?)?
) : Function0<n0> {
    /**
     * Resolves SharedNativeAdsViewModel on each call; qualifier and parameters pass through
     * unchanged and may be null.
     */
    override fun invoke(): n0 = j.a.a.a.a.G(
            thisViewModel,
            SharedNativeAdsViewModel::class,
            qualifier,
            parameters
    )
}
