/*
 * Immutable snapshot of the updater screen, holding per-app progress and in-flight work keyed by
 * string ids plus the persisted settings mirrored for display.
 */
package com.example.updater

import com.example.updater.data.AppStatus

data class UiState(
    val loading: Boolean = false,
    val error: String? = null,
    val apps: List<AppStatus> = emptyList(),
    val notice: String = "",
    val dismissedNotice: String = "",          // notice already dismissed
    val modeBannerDismissed: Boolean = false,  // mode banner closed
    val settingsPasswordHash: String = "",     // "" = settings password not set
    val showHidden: Boolean = false,           // show hidden apps
    val isDeviceOwner: Boolean = false,
    val manifestUrl: String = "",
    val progress: Map<String, Float> = emptyMap(),
    val working: Set<String> = emptySet(),
    val snackbar: String? = null
) {
    /**
     * Setup is required whenever no manifest URL is held; a URL of only spaces also counts as
     * blank.
     */
    val needsSetup: Boolean get() = manifestUrl.isBlank()
}
