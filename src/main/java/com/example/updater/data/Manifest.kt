package com.example.updater.data

import kotlinx.serialization.Serializable

/**
 * Defaults let input that lacks any of these fields still decode.
 */
@Serializable
data class Manifest(
    val notice: String = "",
    // Hash of the Settings password.
    val settingsPasswordHash: String = "",
    val apps: List<RemoteApp> = emptyList(),
)
