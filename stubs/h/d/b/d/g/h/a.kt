// Stand-in for Play Billing's internal helper (Play Billing is not served by the registries
// reachable here): logging and reading a store answer's bundle.
package h.d.b.d.g.h

import android.os.Bundle
import android.util.Log

object a {

    fun a(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun b(tag: String, message: String) {
        Log.w(tag, message)
    }

    /** Response code of a store answer; ERROR (6) when there is none. */
    fun d(bundle: Bundle?, tag: String): Int = bundle?.getInt("RESPONSE_CODE") ?: 6

    fun e(bundle: Bundle?, tag: String): String = bundle?.getString("DEBUG_MESSAGE") ?: ""
}
