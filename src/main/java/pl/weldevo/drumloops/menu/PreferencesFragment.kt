/*
 * Settings screen that mirrors the stored keep-screen-on flag in a switch, writes the user's
 * toggles back through the view model, and opens the about and credits screens.
 */
package pl.weldevo.drumloops.menu

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.menu.settings.SettingsModel
import pl.weldevo.drumloops.menu.viewmodel.IMenuViewModel
import pl.weldevo.drumloops.menu.viewmodel.MenuViewModel

class PreferencesFragment : Fragment(R.layout.fragment_preferences) {

    private val menuViewModel: IMenuViewModel by viewModel<MenuViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val keepScreenOnSwitch = view.findViewById<SwitchCompat>(R.id.keepScreenOnSwitch)
        menuViewModel.settingsModel.observe(viewLifecycleOwner) {
            // Until settings are first stored there is no row, so the defaults apply.
            val settings = it ?: SettingsModel()
            // Detaching the listener while the stored value is applied keeps that programmatic
            // change from being written back as a new toggle.
            keepScreenOnSwitch.setOnCheckedChangeListener(null)
            keepScreenOnSwitch.isChecked = settings.keepOnScreen
            // The listener copies the settings of this emission, so the other stored fields go
            // back unchanged.
            keepScreenOnSwitch.setOnCheckedChangeListener { _, isChecked ->
                menuViewModel.changeKeepOnScreen(settings.copy(keepOnScreen = isChecked))
            }
        }
        view.findViewById<View>(R.id.aboutUsPreference).setOnClickListener {
            findNavController().navigate(R.id.action_menuFragment_to_aboutUsFragment)
        }
        view.findViewById<View>(R.id.creditsPreference).setOnClickListener {
            findNavController().navigate(R.id.action_menuFragment_to_creditsFragment)
        }
    }

    companion object {
        private const val PREMIUM_ON = "premiumOn"

        /**
         * The flag travels as a fragment argument under PREMIUM_ON.
         */
        fun newInstance(premiumOn: Boolean): Fragment = PreferencesFragment().apply {
            arguments = bundleOf(PREMIUM_ON to premiumOn)
        }
    }
}
