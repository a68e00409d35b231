/*
 * Declares how settings are observed as LiveData and saved back from a coroutine.
 */
package pl.weldevo.drumloops.menu.settings

import androidx.lifecycle.LiveData

interface ISettingsRepo {
    fun getSettings(): LiveData<SettingsModel>
    suspend fun updateSettings(settings: SettingsModel)

}
