/*
 * Function object that returns the LocalBillingDb instance for the repo's application each time it
 * is invoked.
 */
package app.billing

import pl.weldevo.gms.payments.LocalBillingDb

class LocalBillingDbProvider(private val repo: PaymentsRepo) : () -> LocalBillingDb {

    override fun invoke(): LocalBillingDb {
        return LocalBillingDb.getInstance(repo.application)
    }
}
