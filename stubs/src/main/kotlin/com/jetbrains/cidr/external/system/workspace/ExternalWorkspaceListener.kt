// Stand-in for the C-family engine: told when an external workspace finished an update.
package com.jetbrains.cidr.external.system.workspace

import com.intellij.util.messages.Topic

interface ExternalWorkspaceListener {
  fun updateFinished(workspace: ExternalWorkspace)

  companion object {
    @JvmField
    val TOPIC: Topic<ExternalWorkspaceListener> = Topic.create("external workspace", ExternalWorkspaceListener::class.java)
  }
}
