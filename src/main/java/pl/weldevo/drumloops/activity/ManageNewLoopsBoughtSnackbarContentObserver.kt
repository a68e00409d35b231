/*
 * Handles the answer to whether a purchased SKU belongs to the shop. For true, it shows a long
 * snackbar announcing the added loops, with a show-me action that opens the loops fragment using
 * LoopsFragment.getBundle(true). It then turns on the activity's new-loops info. False does
 * nothing.
 */
package pl.weldevo.drumloops.activity

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.LoopsFragment

class ManageNewLoopsBoughtSnackbarContentObserver(private val owner: ManageNewLoopsBoughtSnackbarObserver) : Observer<Boolean> {

    override fun onChanged(isShopSku: Boolean) {
        if (isShopSku) {
            val contentLayout = owner.activity.findViewById<ConstraintLayout>(R.id.content)
            val text = owner.activity.getString(R.string.added_new_loops)

            val clickListener = View.OnClickListener { owner.activity.navController.navigate(R.id.loopsFragment, LoopsFragment.getBundle(true), null) }

            // Hands the snackbar over to the snackbar manager, which shows it or queues it as the next one
            Snackbar.make(contentLayout, text, Snackbar.LENGTH_LONG).setAction(R.string.show_me, clickListener).show()

            // This runs right after show(), whether or not the user ever taps the action.
            owner.activity.setupNewLoopsInfoVisibility(true)
        }
    }
}
