package com.example.updater

import android.app.Application
import android.content.pm.PackageInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Serves a manifest on 127.0.0.1 and starts MainActivity on it, as its user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val files = mutableMapOf<String, ByteArray>()
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests += ex.requestURI.path + " " + ex.requestHeaders.getFirst("User-Agent")
            val body = files[ex.requestURI.path]
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    @After fun stopServer() = server.stop(0)

    fun entry(pkg: String, version: Int, extra: String = ""): String {
        files["/$pkg.apk"] = pkg.toByteArray()
        return """{"packageName":"$pkg","versionCode":$version,"apkUrl":"$url/$pkg.apk"$extra}"""
    }

    fun manifest(vararg apps: String, extra: String = "") {
        files["/m.json"] = """{"apps":[${apps.joinToString(",")}]$extra}""".toByteArray()
    }

    fun installed(pkg: String, version: Int) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; longVersionCode = version.toLong() })

    fun launch(manifestUrl: String? = "$url/m.json") {
        // Lifecycle keeps the first Application in a static factory; each test has a new one.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        manifestUrl?.let { Settings(app).manifestUrl = it }
        ActivityScenario.launch(MainActivity::class.java)
    }

    fun sha(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    fun node(text: String) = rule.onNodeWithText(text, true)
    fun until(check: () -> Boolean) = rule.waitUntil(5_000) { rule.waitForIdle(); check() }
    fun waitFor(text: String, substring: Boolean = true) =
        until { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    fun click(id: Int) = str(id).let { waitFor(it, substring = false); rule.onNodeWithText(it).performClick() }
    fun see(id: Int, vararg args: Any) = waitFor(str(id, *args))
    fun tap(description: Int) = rule.onAllNodesWithContentDescription(str(description))[0].performClick()
    fun type(text: String) = rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(text) // a dialog's field, or search
}
