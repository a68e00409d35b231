package pl.weldevo.drumloops.activity

import g.p.n0
import g.p.r0

import pl.weldevo.drumloops.activity.viewmodel.MainViewModel

class MainActivityMainViewModelProvider(
        private val thisViewModel: r0,
        private val qualifier: n.a.c.m.a?,
        private val parameters: (() -> Any?)?
) : Function0<n0> {
    /**
     * Resolves MainViewModel on each call; qualifier and parameters pass through unchanged and may
     * be null.
     */
    override fun invoke(): n0 = j.a.a.a.a.G(
            thisViewModel,
            MainViewModel::class,
            qualifier,
            parameters
    )
}
