package pl.weldevo.drumloops.menu

import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.weldevo.drumloops.promotedads.PromoteAdsPagerAdapter
import pl.weldevo.drumloops.utils.moreapps.MoreAppsLoader

@RunWith(RobolectricTestRunner::class)
class PromoteAdsPagerAdapterTest {

    @Test
    fun showsAPagePerAppAndATapCallsBackWithIconAndUrl() {
        val context = RuntimeEnvironment.getApplication()
        val apps = MoreAppsLoader().getMoreAppsFromJson(context)
        var tapped: Pair<String, String>? = null
        val adapter = PromoteAdsPagerAdapter(context, apps) { icon, url -> tapped = icon to url }
        val container = FrameLayout(context)

        assertEquals(2, adapter.count)
        (adapter.instantiateItem(container, 1) as View).performClick()

        assertEquals(1, container.childCount)
        assertEquals(apps[1].iconPath to apps[1].appUrl, tapped)
        context.assets.open(apps[1].iconPath.substringBeforeLast('.') + ".wav").close()
    }
}
