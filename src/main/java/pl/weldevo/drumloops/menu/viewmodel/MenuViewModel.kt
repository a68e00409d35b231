/*
 * Hands the repository's settings LiveData to the menu and saves changed settings through the
 * repository in a coroutine tied to this ViewModel.
 */
package pl.weldevo.drumloops.menu.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import pl.weldevo.drumloops.menu.settings.ISettingsRepo
import pl.weldevo.drumloops.menu.settings.SettingsModel

class MenuViewModel(private val settingsRepo: ISettingsRepo) : ViewModel(), IMenuViewModel {

    override val settingsModel = settingsRepo.getSettings()

    override fun changeKeepOnScreen(settings: SettingsModel) {
        // The launch is cancelled when the ViewModel is cleared, so a save still pending then may
        // not complete.
        viewModelScope.launch {
            settingsRepo.updateSettings(settings)
        }
    }
}
