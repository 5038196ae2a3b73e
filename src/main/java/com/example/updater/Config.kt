/*
 * Holds fixed constants: the default manifest address, a contact number with its chat link, and
 * the HTTP user agent.
 */
package com.example.updater

object Config {
    const val DEFAULT_MANIFEST_URL = "https://updates.vendor.example/manifest.json"
    const val WHATSAPP_DISPLAY = "+1 555 010 0000"
    const val WHATSAPP_URL = "https://wa.me/15550100000"
    const val USER_AGENT = "Mozilla/5.0 (Linux; Android 13) AppUpdate/1.0"
}
