// Stand-in for the IDE platform (the AppCode product's plug-in layer): the project's root disposable; what is tied
// to it (message-bus connections, queues) lives as long as the project.
package com.jetbrains.cidr.plugin

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

class AppCodeDisposableRoot : Disposable.Default {
  companion object {
    private val roots = WeakHashMap<Project, AppCodeDisposableRoot>()

    @JvmStatic
    fun getInstance(project: Project): AppCodeDisposableRoot = synchronized(roots) { roots.getOrPut(project) { AppCodeDisposableRoot() } }
  }
}
