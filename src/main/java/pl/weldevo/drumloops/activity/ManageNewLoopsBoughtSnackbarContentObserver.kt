package pl.weldevo.drumloops.activity

import android.content.res.TypedArray
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import h.d.b.e.x.o_2
import h.d.b.e.x.p

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.LoopsFragment

class ManageNewLoopsBoughtSnackbarContentObserver(private val owner: ManageNewLoopsBoughtSnackbarObserver) : Observer<Boolean> {

    override fun onChanged(numberOfNewLoops: Boolean) {
        // Only true acts; false leaves both the snackbar and the new-loops info untouched.
        if (numberOfNewLoops) {
            val iterator = owner.activity.findViewById<ConstraintLayout>(R.id.content)
            val text = owner.activity.getString(R.string.added_new_loops)

            val duration = Snackbar.LENGTH_LONG
            // Walks up the view tree to find a parent that can host the snackbar
            var group: ViewGroup? = null
            var ping: View? = iterator
            // A CoordinatorLayout or the android.R.id.content frame ends the walk at once. Any
            // other FrameLayout is kept as a fallback while the walk climbs on to the root.
            loop@ do {

                when (ping) {
                    is CoordinatorLayout -> {
                        group = ping
                        break@loop
                    }
                    is FrameLayout    -> {
                        if (ping.id == android.R.id.content) {
                            group = ping
                            break@loop
                        }
                        group = ping
                    }
                }
                if (ping != null) {
                    val parent = ping.parent
                    ping = if (parent is View) parent as View else null
                }
            } while(ping != null)
            // Reached when neither the start view nor any ancestor is a CoordinatorLayout or
            // FrameLayout.
            if (group == null) {
                throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            }
            val context = group.context
            val inflater = LayoutInflater.from(context)
            // getResourceId returns -1 for an attribute the theme leaves unset.
            val a: TypedArray = context.obtainStyledAttributes(Snackbar.t)
            val snackbarStyleResId = a.getResourceId(0, -1)
            val snackbarButtonStyleResId = a.getResourceId(1, -1)
            // TypedArray must be recycled once both values are read.
            a.recycle()
            // The Material layout is used only when both styles resolve; otherwise the design
            // layout is inflated.
            val content = inflater.inflate(if (snackbarStyleResId != -1 && snackbarButtonStyleResId != -1
            ) R.layout.mtrl_layout_snackbar_include else R.layout.design_layout_snackbar_include, group, false)
            val snackbar = Snackbar(context, group, content as SnackbarContentLayout, content)
            val contentView: View = (snackbar.c.getChildAt(0) as SnackbarContentLayout).messageView
            (contentView as TextView).text = text
            snackbar.e = duration

            // Tapping the action opens loopsFragment with LoopsFragment.getBundle(true).
            val clickListener = View.OnClickListener { owner.activity.navController.d(R.id.loopsFragment, LoopsFragment.getBundle(true), null) }
            val actionStr = snackbar.b_3.getText(R.string.show_me)
            val action: TextView = (snackbar.c.getChildAt(0) as SnackbarContentLayout).actionView
            // The action button shows only for a non-empty label; otherwise it is hidden and its
            // listener cleared.
            if (!TextUtils.isEmpty(actionStr)) {
                snackbar.s = true
                action.visibility = View.VISIBLE
                action.text = actionStr
                action.setOnClickListener(o_2(snackbar, clickListener))
            } else {
                action.visibility = View.GONE
                action.setOnClickListener(null)
                snackbar.s = false
            }

            // Hands the snackbar over to the snackbar manager, which shows it or queues it as the next one
            val manager = p.b()
            val shownDuration = snackbar.i()
            val callback = snackbar.n
            // Every read and write of manager state here happens while holding manager.a.
            synchronized(manager.a) {
                if (manager.c(callback)) {
                    val current = manager.c
                    current.b = shownDuration
                    manager.b.removeCallbacksAndMessages(current)
                    manager.g(manager.c)
                } else {
                    if (manager.d(callback)) {
                        manager.d.b = shownDuration
                    } else {
                        manager.d = p.c_2(shownDuration, callback)
                    }
                    val current = manager.c
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null
                        manager.h()
                    }
                }
            }

            // Runs after the snackbar is handed over, and only on true.
            owner.activity.setupNewLoopsInfoVisibility(true)
        }
    }
}
