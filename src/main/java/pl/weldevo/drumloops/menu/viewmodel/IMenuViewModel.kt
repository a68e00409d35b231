/*
 * Preferences contract: stored settings to observe, and a call that stores changed ones.
 */
package pl.weldevo.drumloops.menu.viewmodel

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.menu.settings.SettingsModel

interface IMenuViewModel {
    val settingsModel: LiveData<SettingsModel>

    fun changeKeepOnScreen(settings: SettingsModel)
}
