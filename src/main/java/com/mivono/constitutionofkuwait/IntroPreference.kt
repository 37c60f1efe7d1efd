package com.mivono.constitutionofkuwait

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Whether the intro pager is still to be shown, stored as a String: "true" until the intro was
 * finished once after a first start.
 */
object IntroPreference {
    private const val introKey = "user_first_time"

    fun read(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(introKey, "true")!!
    }

    fun save(context: Context, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(introKey, value).apply()
    }
}
