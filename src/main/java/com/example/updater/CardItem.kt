/*
 * Models a list entry as either one app's status or a named group of several apps.
 */
package com.example.updater

import com.example.updater.data.AppStatus

sealed interface CardItem {
    data class Single(val app: AppStatus) : CardItem
    data class Bundle(val name: String, val apps: List<AppStatus>) : CardItem
}
