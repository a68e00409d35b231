package pl.weldevo.drumloops.utils

import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialogs.
 */
open class CustomDialogFragment : DialogFragment()
