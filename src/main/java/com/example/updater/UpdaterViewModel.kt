/*
 * Drives an app-update screen that loads app statuses from a remote manifest and downloads,
 * installs, reinstalls or removes packages, publishing everything through one UiState flow.
 * refresh fetches statuses for the stored manifest URL. installUpdate downloads an APK, or reuses
 * a cached one, then either installs it or uninstalls first when the remote entry requires a
 * reinstall. Results arrive later through InstallEvents, whose collector clears the working mark,
 * chains the install after a pending uninstall, retries once on signature or incompatibility
 * failures, and starts the next queued bundle item only after a success.
 */
package com.example.updater

import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.updater.data.AppStatus
import com.example.updater.data.UpdateRepository
import com.example.updater.install.ApkInstaller
import com.example.updater.install.InstallEvents
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpdaterViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = UpdateRepository(app)
    private val installer = ApkInstaller(app)
    private val settings = Settings(app)

    /**
     * Cached APKs, reused by downloadFor and by the collector when installing after an uninstall;
     * entries are only added or overwritten here.
     */
    private val downloaded = mutableMapOf<String, File>() // packageName -> apk file
    /**
     * Packages whose successful uninstall should be followed by installing their cached APK.
     */
    private val pendingAfterUninstall = mutableSetOf<String>()
    /**
     * Packages already given one uninstall-and-reinstall retry; cleared on success, so a later
     * failure for that package can retry once more.
     */
    private val autoRetried = mutableSetOf<String>()
    /**
     * Remaining bundle items; cleared on any reported failure, which stops the rest of the bundle.
     */
    private val bundleQueue = ArrayDeque<AppStatus>()

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private fun str(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    init {
        val dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        _state.update { it.copy(isDeviceOwner = dpm.isDeviceOwnerApp(app.packageName), manifestUrl = settings.manifestUrl,
            dismissedNotice = settings.dismissedNotice, modeBannerDismissed = settings.modeBannerDismissed,
            settingsPasswordHash = settings.settingsPasswordHash) }

        viewModelScope.launch {
            InstallEvents.flow.collect { ev ->
                val pkg = ev.packageName ?: return@collect
                _state.update { it.copy(working = it.working - pkg) }
                when {
                    // Uninstall finished for a package waiting to be reinstalled.
                    ev.success && ev.op == "uninstall" && pendingAfterUninstall.remove(pkg) -> {
                        downloaded[pkg]?.let { startInstall(pkg, it) }
                    }
                    ev.success && ev.op == "uninstall" -> {
                        _state.update { it.copy(snackbar = str(R.string.snack_uninstalled)) }
                        refresh()
                    }
                    ev.success -> {
                        autoRetried.remove(pkg)
                        _state.update { it.copy(snackbar = str(R.string.snack_updated)) }
                        refresh()
                        processNextInBundle()
                    }
                    ev.message.contains("INCOMPATIBLE", true) || ev.message.contains("signature", true) -> {
                        val apk = downloaded[pkg]
                        // add returns false once the package has retried, so a second signature
                        // failure for it falls to the error branch.
                        if (apk != null && autoRetried.add(pkg)) {
                            _state.update { it.copy(snackbar = str(R.string.snack_replacing)) }
                            pendingAfterUninstall.add(pkg)
                            installer.uninstall(pkg)
                        } else {
                            bundleQueue.clear()
                            _state.update { it.copy(snackbar = str(R.string.snack_failed, ev.message)) }
                        }
                    }
                    else -> {
                        bundleQueue.clear()
                        _state.update { it.copy(snackbar = str(R.string.snack_failed, ev.message)) }
                    }
                }
            }
        }
        refresh()
    }

    fun setManifestUrl(url: String) {
        settings.manifestUrl = url
        _state.update { it.copy(manifestUrl = settings.manifestUrl) }
        refresh()
    }

    fun dismissNotice() {
        val n = _state.value.notice
        settings.dismissedNotice = n
        _state.update { it.copy(dismissedNotice = n) }
    }

    fun dismissModeBanner() {
        settings.modeBannerDismissed = true
        _state.update { it.copy(modeBannerDismissed = true) }
    }

    fun toggleHidden() {
        // The new value is read before the update so the snackbar text matches the flag that was
        // set.
        val now = !_state.value.showHidden
        _state.update { it.copy(showHidden = now, snackbar = str(if (now) R.string.hidden_shown else R.string.hidden_off)) }
    }

    fun refresh() {
        val url = _state.value.manifestUrl
        // A blank URL empties the list without any network call.
        if (url.isBlank()) {
            _state.update { it.copy(loading = false, error = null, apps = emptyList()) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            try {
                val result = repo.fetchStatuses(url)
                // The manifest's password hash is persisted as well as shown, so it is available
                // from settings on the next start.
                settings.settingsPasswordHash = result.settingsPasswordHash
                _state.update { it.copy(loading = false, apps = result.apps, notice = result.notice,
                    settingsPasswordHash = result.settingsPasswordHash) }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = e.message ?: "Failed to load") }
            }
        }
    }

    fun installUpdate(status: AppStatus) {
        val pkg = status.remote.packageName
        viewModelScope.launch {
            try {
                val apk = downloadFor(status)
                // The install does not happen here; the collector starts it when the uninstall
                // success event for this package arrives.
                if (status.isInstalled && status.remote.requiresReinstall) {
                    pendingAfterUninstall.add(pkg)
                    installer.uninstall(pkg)
                } else {
                    startInstall(pkg, apk)
                }
            } catch (e: Exception) {
                // Covers download and path-check failures, which never reach the installer, so the
                // working mark is cleared here.
                _state.update { it.copy(working = it.working - pkg, snackbar = e.message ?: "Error") }
            }
        }
    }

    fun uninstall(status: AppStatus) {
        val pkg = status.remote.packageName
        _state.update { it.copy(working = it.working + pkg) }
        try {
            installer.uninstall(pkg)
        } catch (e: Exception) {
            _state.update { it.copy(working = it.working - pkg, snackbar = e.message ?: "Uninstall error") }
        }
    }

    fun installBundle(apps: List<AppStatus>) {
        bundleQueue.clear()
        // Only entries with an update are queued; an empty result makes processNextInBundle return
        // at once.
        bundleQueue.addAll(apps.filter { it.updateAvailable })
        processNextInBundle()
    }

    private fun processNextInBundle() {
        val next = bundleQueue.removeFirstOrNull() ?: return
        installUpdate(next)
    }

    private suspend fun downloadFor(status: AppStatus): File {
        val pkg = status.remote.packageName
        // A cached APK is reused only if its file still exists, skipping the progress entry and
        // download.
        downloaded[pkg]?.let { if (it.exists()) return it }
        _state.update { it.copy(working = it.working + pkg, progress = it.progress + (pkg to 0f)) }
        val dir = getApplication<Application>().cacheDir
        val out = File(dir, "$pkg.apk")
        // Rejects package names that resolve outside cacheDir, such as one containing "../",
        // before any file is written.
        if (out.canonicalFile.parentFile != dir.canonicalFile) {
            throw IllegalArgumentException("Invalid package name: $pkg")
        }
        // The sha256 from the manifest goes to the download, and each progress value replaces this
        // package's entry in the progress map.
        repo.download(status.remote.apkUrl, out, status.remote.sha256) { p ->
            _state.update { it.copy(progress = it.progress + (pkg to p)) }
        }
        downloaded[pkg] = out
        return out
    }

    private fun startInstall(pkg: String, apk: File) {
        // The working mark is cleared either by the install event collector or by the catch below.
        _state.update { it.copy(working = it.working + pkg) }
        try {
            installer.install(apk, pkg)
        } catch (e: Exception) {
            _state.update { it.copy(working = it.working - pkg, snackbar = e.message ?: "Install error") }
        }
    }

    /**
     * Called after the UI shows the message so it is not shown again.
     */
    fun snackbarShown() = _state.update { it.copy(snackbar = null) }
}
