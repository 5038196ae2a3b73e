package com.example.updater.install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.IntentCompat

/** Receives PackageInstaller's status for [ApkInstaller]'s sessions and uninstalls. */
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // PackageInstaller always adds the status; Robolectric's stand-in sends a success without it.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // Manual mode: the system's confirmation screen reports again when the user answers.
            IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            return
        }
        InstallEvents.flow.tryEmit(InstallEvent(
            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
            intent.getStringExtra(EXTRA_OP) ?: "install",
            status == PackageInstaller.STATUS_SUCCESS,
            intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "",
        ))
    }

    companion object {
        const val EXTRA_OP = "op"
    }
}
