package com.example.updater.install

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.content.pm.PackageInstaller.SessionParams
import java.io.File

/** Installs and uninstalls through PackageInstaller; results arrive at [InstallReceiver]. */
class ApkInstaller(private val context: Context) {
    private val packageInstaller get() = context.packageManager.packageInstaller

    fun install(apk: File, packageName: String) {
        val id = packageInstaller.createSession(SessionParams(SessionParams.MODE_FULL_INSTALL).apply { setAppPackageName(packageName) })
        packageInstaller.openSession(id).use { session ->
            apk.inputStream().use { input ->
                session.openWrite("base.apk", 0, apk.length()).use { out ->
                    input.copyTo(out)
                    session.fsync(out)
                }
            }
            session.commit(statusReceiver("install", packageName, id))
        }
    }

    fun uninstall(packageName: String) =
        packageInstaller.uninstall(packageName, statusReceiver("uninstall", packageName, packageName.hashCode()))

    private fun statusReceiver(op: String, packageName: String, requestCode: Int): IntentSender {
        val intent = Intent(context, InstallReceiver::class.java)
            .putExtra(InstallReceiver.EXTRA_OP, op)
            .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName)
        // Mutable, so that PackageInstaller can add the status to it.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        return PendingIntent.getBroadcast(context, requestCode, intent, flags).intentSender
    }
}
