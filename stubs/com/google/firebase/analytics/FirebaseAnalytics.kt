// Stand-in for Firebase Analytics (not served by the registries reachable here):
// records the events and screen names it is given, in process.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    val events = mutableListOf<Pair<String, Bundle?>>()
    val screens = mutableListOf<String?>()

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        screens.add(screenName)
    }

    object Param {
        const val PAYMENT_TYPE = "payment_type"
        const val ITEM_NAME = "item_name"
        const val ITEM_ID = "item_id"
        const val QUANTITY = "quantity"
        const val SUCCESS = "success"
        const val CONTENT_TYPE = "content_type"
        const val VALUE = "value"
    }

    object Event {
        const val ADD_PAYMENT_INFO = "add_payment_info"
        const val VIEW_ITEM = "view_item"
        const val APP_OPEN = "app_open"
        const val PURCHASE = "purchase"
        const val LEVEL_UP = "level_up"
    }

    companion object {
        /**
         * Returns a new instance on every call, so each keeps its own lists, whereas Firebase
         * returns one shared instance.
         */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
