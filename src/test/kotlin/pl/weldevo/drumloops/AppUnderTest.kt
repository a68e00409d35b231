package pl.weldevo.drumloops

import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import app.billing.PaymentsRepo
import com.android.billingclient.api.BillingClientImpl
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import pl.weldevo.drumloops.activity.MainActivity
import pl.weldevo.drumloops.player.PlayerService
import java.util.concurrent.TimeUnit

/** Starts the app as a user does and lets its time run on. */
object AppUnderTest {

    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Frames come only as the test moves the clock, so endless animations (marquee, sale
        // icon) don't keep the looper busy forever.
        ShadowChoreographer.setPaused(true)
        // What the system hands a bound client: the service's name and binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), Binder())
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // 30 steps of 100 ms of main-looper time.
        idle(3000)
        return controller
    }

    fun idle(millis: Long = 500) {
        // Only whole 100 ms steps run: 500 gives 5, 250 gives 2, and anything under 100 gives
        // none.
        repeat((millis / 100).toInt()) {
            // Short real sleeps let background threads finish work the looper waits on.
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    /** The store grants these SKUs, then the app queries its purchases as it does on each start. */
    fun queryPurchases(activity: MainActivity, vararg granted: String) {
        granted.forEach { BillingClientImpl.grantPurchase(activity.application, it) }
        // The cast expects the view model's payments to be a PaymentsRepo; runBlocking waits until
        // the query returns.
        runBlocking { (activity.getCoreMainVM().payments as PaymentsRepo).queryPurchases() }
        idle(1500)
    }

    /** Moves the main clock on until the condition holds; Room and the players work on their own threads. */
    fun waitUntil(condition: () -> Boolean) {
        // At most 1000 rounds of 20 ms looper time and a 10 ms sleep before failing.
        repeat(1000) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }
}
