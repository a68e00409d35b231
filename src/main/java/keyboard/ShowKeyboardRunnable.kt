/*
 * Focus is requested first because the input method shows the keyboard only for the view that has
 * focus; SHOW_IMPLICIT marks the request as not made directly by the user.
 */
package keyboard

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Focuses the field and shows the keyboard for it.
 */
class ShowKeyboardRunnable(private val editText: EditText) : Runnable {

    override fun run() {
        editText.requestFocus()
        val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
