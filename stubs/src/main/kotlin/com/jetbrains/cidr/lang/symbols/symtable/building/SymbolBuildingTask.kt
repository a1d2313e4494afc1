// Stand-in for the C-family engine: runs one symbol building job with its own progress indicator.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog

object SymbolBuildingTask {
  @JvmStatic
  fun runSymbolActivity(name: String, project: Project, activity: (OCBuildingActivityProgressIndicator) -> Unit) {
    val indicator = OCBuildingActivityProgressIndicator()
    indicator.start()
    val start = System.nanoTime()
    try {
      activity(indicator)
    }
    finally {
      indicator.stop()
      OCLog.LOG.debug("$name for ${project.name}: ${(System.nanoTime() - start) / 1_000_000} ms")
    }
  }
}
