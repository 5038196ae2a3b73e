/*
 * Holds one app record that kotlinx.serialization can encode and decode.
 */
package com.example.updater.data

import kotlinx.serialization.Serializable

/**
 * Only packageName, versionCode and apkUrl lack defaults, so decoding fails without them; any
 * other missing field becomes empty, false or zero.
 */
@Serializable
data class RemoteApp(
    val packageName: String,
    val label: String = "",
    val versionCode: Long,
    val versionName: String = "",
    val apkUrl: String,
    val iconUrl: String = "",
    val bundle: String = "",
    val downloadPasswordHash: String = "",
    val hidden: Boolean = false,
    val sizeBytes: Long = 0,
    val sha256: String = "",
    val releaseNotes: String = "",
    val note: String = "",
    val requiresReinstall: Boolean = false
)
