/*
 * An Observer adapter that passes every emitted value, null included, to the wrapped function.
 */
package pl.weldevo.drumloops.activity

import androidx.lifecycle.Observer

class MainActivityLambdaObserver(private val function: (t: Any?) -> Unit) : Observer<Any> {

    override fun onChanged(t: Any?) {
        function(t)
    }
}
