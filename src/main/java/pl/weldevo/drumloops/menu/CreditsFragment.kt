/*
 * Static screen; Fragment inflates the layout passed to its constructor.
 */
package pl.weldevo.drumloops.menu

import androidx.fragment.app.Fragment
import pl.weldevo.drumloops.R

class CreditsFragment : Fragment(R.layout.fragment_credits)
