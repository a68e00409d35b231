package pl.weldevo.drumloops.menu.settings

import androidx.lifecycle.LiveData

interface SettingsDao {

    val settings: LiveData<SettingsModel>

    /**
     * Suspending write of the whole model, so it must be called from a coroutine.
     */
    suspend fun insertOrUpdateSettings(settings: SettingsModel)

}
