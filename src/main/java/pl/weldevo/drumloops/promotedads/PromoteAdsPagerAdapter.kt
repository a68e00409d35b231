/*
 * Feeds a ViewPager with one inflated page per promoted app and uses each page view as its own
 * key.
 */
package pl.weldevo.drumloops.promotedads

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.utils.moreapps.MoreAppModel

/**
 * One page per promoted app; a tap hands the app's icon path and store URL to onClick.
 */
class PromoteAdsPagerAdapter(
    private val context: Context,
    private val apps: List<MoreAppModel>,
    private val onClick: (iconPath: String, appUrl: String) -> Unit
) : PagerAdapter() {

    override fun getCount() = apps.size

    /**
     * instantiateItem returns the page itself, so identity with the key decides.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val app = apps[position]
        // Inflated unattached because PagerAdapter leaves adding the page to the adapter.
        val page = LayoutInflater.from(context).inflate(R.layout.item_promoted_app, container, false)
        page.findViewById<ImageView>(R.id.promotedAppIcon)
            .setImageBitmap(context.assets.open(app.iconPath).use(BitmapFactory::decodeStream))
        page.setOnClickListener { onClick(app.iconPath, app.appUrl) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is the page view, so it is cast and removed directly.
        container.removeView(`object` as View)
    }
}
