/*
 * Stores an openings counter and an open flag in private shared preferences. From the fifth
 * counted opening on, it shows a three-button dialog at every opening. Each button passes 0, 1 or
 * 2, together with this manager, to RateUsAction.
 */
package com.app.core.rateus

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AlertDialog

import pl.weldevo.drumloops.R

/**
 * Counts the openings of the app and asks for a rating when enough have passed. The prompt stays
 * on until the user rates or refuses; "later" starts the count again.
 */
class RateUsManager(@JvmField val activity: Activity) {

    fun getPreferences(): SharedPreferences =
            activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Counts this opening and shows the prompt when it is due.
     */
    fun countOpeningAndShowIfDue() {
        val preferences = getPreferences()
        // The flag defaults to true, so openings are counted until false is stored; after that
        // nothing is counted or shown.
        if (!preferences.getBoolean(KEY_IS_RATE_US_OPEN, true)) return
        // For example, a stored 4 becomes 5 and meets OPENINGS_BEFORE_PROMPT, so the dialog shows;
        // every later opening shows it too while the flag stays true.
        val openings = preferences.getInt(KEY_NUMBER_OF_OPENINGS, 0) + 1
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putInt(KEY_NUMBER_OF_OPENINGS, openings).apply()
        if (openings >= OPENINGS_BEFORE_PROMPT) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_us_title)
                    .setMessage(R.string.rate_us_message)
                    .setPositiveButton(R.string.rate_us_rate) { _, _ -> RateUsAction(0, this).invoke() }
                    .setNegativeButton(R.string.rate_us_no_thanks) { _, _ -> RateUsAction(1, this).invoke() }
                    .setNeutralButton(R.string.rate_us_later) { _, _ -> RateUsAction(2, this).invoke() }
                    .show()
        }
    }

    companion object {
        const val PREFERENCES_NAME = "rate_us"
        const val KEY_IS_RATE_US_OPEN = "KEY_IS_RATE_US_OPEN"
        const val KEY_NUMBER_OF_OPENINGS = "KEY_NUMBER_OF_OPENINGS"
        const val OPENINGS_BEFORE_PROMPT = 5
    }
}
