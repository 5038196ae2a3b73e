/*
 * Persists the updater's preferences in one private SharedPreferences file. Each property reads
 * straight from the file on every get and writes with apply() on every set, so there is no cached
 * copy to keep in sync.
 */
package com.example.updater

import android.content.Context
import android.content.SharedPreferences

/** Simple key/value persistence for the updater settings. */
class Settings(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("kasko_update", Context.MODE_PRIVATE)

    /**
     * Falls back to the default URL when the key is absent or getString yields null. The setter
     * trims the value, so input made only of spaces is stored as an empty string, not the default.
     */
    var manifestUrl: String
        get() = prefs.getString(KEY_URL, DEFAULT_URL) ?: DEFAULT_URL
        set(value) = prefs.edit().putString(KEY_URL, value.trim()).apply()

    /** The notice the user dismissed. */
    var dismissedNotice: String
        get() = prefs.getString(KEY_DISMISSED, "") ?: ""
        set(value) = prefs.edit().putString(KEY_DISMISSED, value).apply()

    /** Whether the mode banner was dismissed. */
    var modeBannerDismissed: Boolean
        get() = prefs.getBoolean(KEY_MODE_DISMISSED, false)
        set(value) = prefs.edit().putBoolean(KEY_MODE_DISMISSED, value).apply()

    /** Hash of the local settings password ("" = not set). */
    var settingsPasswordHash: String
        get() = prefs.getString(KEY_PWHASH, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PWHASH, value).apply()

    /**
     * Key names are the stored identifiers; renaming one orphans values already saved under the
     * old key.
     */
    companion object {
        private const val KEY_URL = "manifest_url"
        private const val KEY_DISMISSED = "dismissed_notice"
        private const val KEY_MODE_DISMISSED = "mode_banner_dismissed"
        private const val KEY_PWHASH = "settings_password_hash"
        private const val DEFAULT_URL = Config.DEFAULT_MANIFEST_URL
    }
}
