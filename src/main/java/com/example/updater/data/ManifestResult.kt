package com.example.updater.data

/**
 * Unlike Manifest there are no defaults, and each app carries its installed version.
 */
data class ManifestResult(
    val notice: String,
    // Hash of the Settings password.
    val settingsPasswordHash: String,
    val apps: List<AppStatus>,
)
