/*
 * Runs a dialog that reads a new loop name and hands it to a callback. newInstance sets the
 * callback and both names as instance fields before the view exists. onViewCreated then fills the
 * name labels, wires the close and save taps, recolours the divider on focus and posts a keyboard
 * runnable for the input field. On save, blank input shows a toast and leaves the dialog open;
 * otherwise the callback runs and the dialog dismisses.
 */
package pl.weldevo.drumloops.loops.loopInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import pl.weldevo.drumloops.activity.showToast

import keyboard.ShowKeyboardRunnable

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.utils.CustomDialogFragment

class ChangeItemName : CustomDialogFragment() {

    private var onEditClickListener: ((String) -> Unit)? = null
    private var currentLoopName = ""
    private var oldLoopName = ""

    companion object {
        /**
         * oldLoopName defaults to an empty string, which setTexts treats as having no previous
         * name and hides that row.
         */
        fun newInstance(
            onSaveChangeClick: (String) -> Unit,
            currentLoopName: String,
            oldLoopName: String = ""
        ): ChangeItemName {
            return ChangeItemName().apply {
                onEditClickListener = onSaveChangeClick
                this.oldLoopName = oldLoopName
                this.currentLoopName = currentLoopName
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_loop_name, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTexts()

        requireView().findViewById<TextView>(R.id.closeDialogTextView).setOnClickListener {
            dismiss()
        }
        setOnClick()


        // The colour is set on every focus change, whether focus is gained or lost.
        requireView().findViewById<EditText>(R.id.newLoopNameEditTextChangeName).onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            requireView().findViewById<View>(R.id.newLoopNameDividerChangeName).setBackgroundColor(
                resources.getColor(R.color.dialog_accent)
            )
        }
        // Posting defers the runnable until after onViewCreated returns and the view is attached.
        requireView().findViewById<EditText>(R.id.newLoopNameEditTextChangeName).post(
            ShowKeyboardRunnable(
                requireView().findViewById(
                    R.id.newLoopNameEditTextChangeName
                )

            )
        )
    }

    private fun setOnClick() {
        requireView().findViewById<TextView>(R.id.editLoopNameTextViewChangeName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val text =
                    requireView().findViewById<EditText>(R.id.newLoopNameEditTextChangeName).text.toString()

                // isNotBlank rejects empty and whitespace-only input, so "   " shows the toast.
                // Other text is passed untrimmed, so " Beat " reaches the callback as typed.
                if (text.isNotBlank()) {
                    onEditClickListener?.invoke(text)
                    // dismissAllowingStateLoss does not throw if the fragment's state has already
                    // been saved.
                    dismissAllowingStateLoss()
                } else {
                    // When the fragment is detached, context is null and the toast is skipped.
                    context?.let {
                        it.showToast(
                            getString(R.string.name_cant_be_empty)
                        )
                    }
                }
            }
        })
    }

    private fun setTexts() {
        requireView().findViewById<TextView>(R.id.oldLoopNameTextViewChangeName).text =
            currentLoopName
        // The previous name shows only when it is non-blank and differs: current "Rock 1" with old
        // "Rock 1" hides it, and old "Rock" shows "Rock".
        if (oldLoopName.isNotBlank() && oldLoopName != currentLoopName) {
            requireView().findViewById<TextView>(R.id.oldLoopNameTxtViewChangeName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.oldLoopNameTxtViewChangeName).text = oldLoopName
        } else {
            requireView().findViewById<TextView>(R.id.oldLoopNameTxtViewChangeName).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
