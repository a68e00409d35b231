package pl.weldevo.drumloops.shop

import android.app.Activity
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import app.billing.PaymentsRepo
import core.library.api.app.Store
import core.library.api.payments.Payments
import core.library.base.config.AppConfig
import core.library.base.main.CoreMainActivity
import core.library.base.main.CoreViewModelFactory
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.flavour.AdsGdprConsent
import pl.weldevo.drumloops.flavour.GmsAds

/**
 * Hosts the navigation graph from the shop on, with the app's payments; purchases started are
 * recorded in bought.
 */
class ShopHostActivity : CoreMainActivity() {

    val bought = mutableListOf<String>()
    val navController get() = (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

    override fun getViewModelFactory() = object : CoreViewModelFactory(this) {
        override val appConfig = AppConfig("", "", "", Store.GOOGLE_PLAY, arrayListOf(), true)
        override val ads = GmsAds(coreMainActivity, appConfig)
        override val gdprConsent = AdsGdprConsent()
        private val repo = PaymentsRepo(coreMainActivity, SKUS, emptyList(), emptyList())
        override val payments: Payments = object : Payments by repo {
            override fun makePurchase(activity: Activity, sku: String) {
                bought += sku
                repo.makePurchase(activity, sku)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        val host = NavHostFragment()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, host)
            .setPrimaryNavigationFragment(host).commitNow()
        navController.graph = navController.navInflater.inflate(R.navigation.nav_graph)
            .apply { startDestination = R.id.shopFragment }
    }

    companion object {
        val SKUS = listOf("giga", "giga.info", "giga.firstopen", "mega1", "mega2", "basic1", "basic2", "basic3", "basic4")
            .map { "pl.weldevo.drumloops.$it" }
    }
}
