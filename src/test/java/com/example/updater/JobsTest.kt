package com.example.updater

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInstaller.*
import androidx.compose.ui.test.*
import com.example.updater.R.string
import com.example.updater.install.AdminReceiver
import com.example.updater.install.InstallReceiver
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class JobsTest : AppTest() {
    private val installer get() = app.packageManager.packageInstaller

    private fun result(pkg: String, status: Int, message: String = "") = Intent(app, InstallReceiver::class.java)
        .putExtra(EXTRA_PACKAGE_NAME, pkg).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_STATUS_MESSAGE, message)

    @Test fun setupAndPasswordedServerSettings() {
        manifest(entry("a.one", 1), extra = ""","settingsPasswordHash":"${sha("admin")}"""")
        launch("")
        click(string.setup_btn)
        type("$url/m.json")
        click(string.action_save)
        waitFor("a.one")
        tap(string.cd_menu)
        click(string.cd_settings)
        type("nope")
        click(string.action_unlock)
        see(string.server_wrong_password)
        type("admin")
        click(string.action_unlock)
        type("$url/none.json")
        click(string.action_save)
        waitFor(str(string.error_prefix) + "HTTP 404")
        assertEquals("$url/none.json", Settings(app).manifestUrl)
    }

    @Test fun cardsDetailsHiddenSearchAndNotice() {
        installed("a.old", 1)
        installed("b.same", 2)
        manifest(entry("a.old", 2, ""","versionName":"2.0","sizeBytes":2048,"releaseNotes":"Faster""""), entry("b.same", 2),
            entry("c.new", 1), entry("d.secret", 1, ""","hidden":true"""), extra = ""","notice":"Tonight"""")
        launch()
        listOf(str(string.version_label, 1), str(string.label_new, "2.0"), str(string.btn_update),
            str(string.chip_uptodate), str(string.not_installed), str(string.btn_install)).forEach(::waitFor)
        assertTrue("/m.json ${Config.USER_AGENT}" in requests)
        tap(string.cd_details)
        listOf(str(string.details_installed, "1"), str(string.details_available, "2.0 (2)"), "Faster").forEach(::waitFor)
        click(string.action_back)
        node("d.secret").assertDoesNotExist()
        node(str(string.app_name)).performTouchInput { longClick() }
        waitFor("d.secret")
        type("NEW")
        node("a.old").assertDoesNotExist()
        waitFor("c.new")
        type("zzz")
        see(string.no_results)
        tap(string.cd_dismiss)
        node("Tonight").assertDoesNotExist()
        manifest(extra = ""","notice":"Soon"""")
        tap(string.cd_refresh)
        see(string.no_apps)
        waitFor("Soon")
    }

    @Test fun installReportsAndReplacesOnSignatureClash() {
        installed("a.one", 1)
        manifest(entry("a.one", 2, ""","sha256":"${sha("a.one")}""""))
        launch()
        click(string.btn_update)
        see(string.snack_updated)
        app.sendBroadcast(result("a.one", STATUS_FAILURE_INCOMPATIBLE, "INSTALL_FAILED_UPDATE_INCOMPATIBLE"))
        see(string.snack_replacing)
        shadowOf(installer).getLastUninstalledStatusReceiver("a.one").sendIntent(app, 0, result("a.one", STATUS_SUCCESS), null, null)
        until { installer.allSessions.size == 2 }
        app.sendBroadcast(result("a.one", STATUS_FAILURE, "boom"))
        see(string.snack_failed, "boom")
    }

    @Test fun lockedDownloadWantsItsPasswordThenItsChecksum() {
        manifest(entry("a.one", 1, ""","downloadPasswordHash":"${sha("secret")}","sha256":"00""""))
        launch()
        click(string.btn_install)
        type("wrong")
        click(string.action_unlock)
        see(string.server_wrong_password)
        assertFalse(requests.any { "apk" in it })
        type("secret")
        click(string.action_unlock)
        waitFor("Checksum mismatch")
        assertFalse(File(app.cacheDir, "a.one.apk").exists())
    }

    @Test fun uninstallAndBundle() {
        installed("a.one", 1)
        manifest(entry("a.one", 1), entry("b.two", 1, ""","bundle":"Suite""""), entry("c.three", 1, ""","bundle":"Suite""""))
        launch()
        click(string.btn_uninstall)
        shadowOf(app.packageManager).deletePackage("a.one")
        shadowOf(installer).getLastUninstalledStatusReceiver("a.one").sendIntent(app, 0, result("a.one", STATUS_SUCCESS), null, null)
        see(string.snack_uninstalled)
        click(string.btn_install_all)
        until { installer.allSessions.map { it.appPackageName } == listOf("b.two", "c.three") }
    }

    @Test fun manualModeAndAbout() {
        manifest()
        launch()
        click(string.action_grant)
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        tap(string.cd_dismiss)
        node(str(string.mode_manual)).assertDoesNotExist()
        tap(string.cd_menu)
        click(string.cd_about)
        waitFor(Config.WHATSAPP_DISPLAY)
        click(string.about_whatsapp)
        assertEquals(Config.WHATSAPP_URL, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test fun deviceOwnerNeedsNoLeave() {
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(ComponentName(app, AdminReceiver::class.java))
        manifest()
        launch()
        see(string.mode_owner)
        node(str(string.perm_needed)).assertDoesNotExist()
    }
}
