/*
 * On creation the activity hands its window to Compose and shows UpdateChecker styled by
 * KaskoTheme.
 */
package com.example.updater

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KaskoTheme { UpdateChecker() } }
    }
}
