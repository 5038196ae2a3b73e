/*
 * Pairs a remote app with its installed version code to tell whether installing or updating is
 * needed.
 */
package com.example.updater.data

data class AppStatus(
    val remote: RemoteApp,
    val installedVersionCode: Long?,   // null = not installed
) {
    val isInstalled: Boolean get() = installedVersionCode != null
    /**
     * True when not installed or older, e.g. installed 3 and remote 5; equal codes give false.
     */
    val updateAvailable: Boolean
        get() = installedVersionCode == null || installedVersionCode < remote.versionCode
}
