package com.example.updater.install

import kotlinx.coroutines.flow.MutableSharedFlow

/** A finished install or uninstall; [op] is "install" or "uninstall". */
data class InstallEvent(val packageName: String?, val op: String, val success: Boolean, val message: String)

/** Carries PackageInstaller's results from [InstallReceiver] to whoever collects [flow]. */
object InstallEvents {
    val flow = MutableSharedFlow<InstallEvent>(extraBufferCapacity = 16)
}
