package com.example.updater

import androidx.compose.ui.semantics.ProgressBarRangeInfo.Companion.Indeterminate
import androidx.compose.ui.test.*
import org.junit.Test

/** The start (README): saves -Durl as the server setting, opens MainActivity, prints its screen. */
class StartApp : AppTest() {
    @Test fun start() {
        launch(System.getProperty("url"))
        until { rule.onAllNodes(hasProgressBarRangeInfo(Indeterminate)).fetchSemanticsNodes().isEmpty() }
        println(rule.onRoot(useUnmergedTree = true).printToString())
    }
}
