/*
 * Once the fragment's view exists, shows the app title and the about text from string resources in
 * one text view, each followed by three line breaks.
 */
package pl.weldevo.drumloops.menu

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import pl.weldevo.drumloops.R

class AboutUsFragment : Fragment(R.layout.fragment_about_us) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val aboutUsTextView = requireView().findViewById<TextView>(R.id.aboutUsTextView)

        var string = resources.getString(R.string.about_us_app_title) + "\n\n\n"

        string += resources.getString(R.string.about_us_text) + "\n\n\n"


        aboutUsTextView.text = string
    }


}
