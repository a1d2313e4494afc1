// Stand-in for the IDE platform: runs a coroutine to its end on the calling thread under a progress indicator
// (cancelled when the indicator is).
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> indicatorRunBlockingCancellable(indicator: ProgressIndicator, action: suspend CoroutineScope.() -> T): T {
  indicator.checkCanceled()
  return runBlocking(block = action)
}
