/*
 * A dialog fragment whose content is the dialog_annotation layout; all other dialog behaviour
 * comes from CustomDialogFragment.
 */
package pl.weldevo.drumloops.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.utils.CustomDialogFragment

class AnnotationDialog : CustomDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false keeps the container only for layout params; the fragment attaches the
        // returned view itself.
        return inflater.inflate(R.layout.dialog_annotation, container, false)
    }


}
