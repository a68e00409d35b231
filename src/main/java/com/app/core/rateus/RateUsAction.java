/*
 * A zero-argument callback whose kind, fixed at construction, picks which RateUsManager preference
 * it rewrites, and whether it then opens the store page for the host activity's package.
 */
package com.app.core.rateus;

import core.library.utils.StorePage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RateUsAction extends Lambda<Object> implements Function0<Object> {
    public final int kind;
    /**
     * Every case casts this to RateUsManager, so any other object fails with ClassCastException.
     */
    public final Object host;

    public RateUsAction(int kind, Object host) {
        super(0);
        this.kind = kind;
        this.host = host;
    }
    // kind 0: close the dialog and open the store page, 1: close the dialog, 2: reset the openings counter
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                RateUsManager rateUs = (RateUsManager)host;
                // The flag is cleared before the store page opens.
                rateUs.getPreferences().edit().putBoolean(RateUsManager.KEY_IS_RATE_US_OPEN, false).apply();
                StorePage.open(rateUs.activity, rateUs.activity.getPackageName());
                return Unit.INSTANCE;
            case 1:
                ((RateUsManager)host).getPreferences().edit().putBoolean(RateUsManager.KEY_IS_RATE_US_OPEN, false).apply();
                return Unit.INSTANCE;
            case 2:
                ((RateUsManager)host).getPreferences().edit().putInt(RateUsManager.KEY_NUMBER_OF_OPENINGS, 0).apply();
                return Unit.INSTANCE;
        }
        // Any kind outside 0 to 2 reaches here, and throwing null raises NullPointerException.
        throw null;
    }
}
